package com.lanbevo.citypizza.CityPizza.Core;

import java.io.Serializable;

/**
 * A feature module enabled for a location; code is its name (e.g. COINPREMI), read by CityGram.getModulo.
 */
public class Modulo implements Serializable {
    public String id;
    /**
     * Matched against names such as BUSINESS and PRENOTAZIONETAVOLI in MainActivity.ordina.
     */
    public String code;
}
