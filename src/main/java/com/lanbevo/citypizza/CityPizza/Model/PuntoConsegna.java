/*
 * Holds a delivery point's id, name and price, defaulting to empty and zero.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class PuntoConsegna {

    public String id;
    public String nome="";
    public Double prezzo=0d;

}
