/*
 * Holds one user detail: type, value, name and an icon that defaults to -1.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class UserDetail {
    public String type;
    public String value;
    public String nome;
    public int icon=-1;
}
