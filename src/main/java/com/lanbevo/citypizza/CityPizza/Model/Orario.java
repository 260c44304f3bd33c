/*
 * Holds one delivery time slot, an id and its display text, read from a server JSON array; Ordine
 * also fills these fields directly when loading past orders.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class Orario implements Serializable {
    public String id;
    public String value;


    public void loadData(JSONArray ris, int i) {
        try {
            id=ris.getJSONObject(i).getString("IDTempoConsegna");
            value=ris.getJSONObject(i).getString("Tempo");

        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
}
