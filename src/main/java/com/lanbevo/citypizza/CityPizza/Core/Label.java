package com.lanbevo.citypizza.CityPizza.Core;

/**
 * A display text from the backend (getAllLabel): looked up by code in Utility.getLbl.
 */
public class Label {
    /**
     * The key passed to getLbl, e.g. HOME or ORDINA in MainActivity.
     */
    public String code;
    public String value;
}
