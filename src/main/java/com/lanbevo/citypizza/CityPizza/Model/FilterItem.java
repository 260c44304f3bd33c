/*
 * Parses one tag entry of a JSON array into a filter option; el can hold the checkable view that
 * shows it.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;
import android.widget.CheckedTextView;

import java.io.Serializable;

import org.json.JSONArray;

public class FilterItem implements Serializable {
    public CheckedTextView el=null;
    public String id;
    public String value;
    public String type;

    public void loadData(JSONArray ris, int i) {
        try {
            id = ris.getJSONObject(i).getString("IDTag");
            value = ris.getJSONObject(i).getString("Tag");
            // The type is set to "SELEZIONATIPO" here rather than read from the JSON.
            type="SELEZIONATIPO";
        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
}
