/*
 * Holds a zone's id, name and extra amount as plain public fields.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class Zona {

    public String id;
    public String nome;
    public double extra;
}
