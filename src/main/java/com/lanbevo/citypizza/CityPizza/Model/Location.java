/*
 * Describes one venue read from a server JSON array, including the modules it enables. loadData
 * reads the scalar fields in order and then calls loadModuli for the nested "Moduli" array.
 * getDistanceTxt formats the distance for display and needs distance to have been set.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Modulo;
import com.lanbevo.citypizza.CityPizza.Core.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Location implements Serializable {
    public String id;
    public String name;
    public String logoUrl;
    public String ImageCopertina;
    public Double distance;
    public String servizioAttivo;
    public String Tags;
    public String address;
    /**
     * Filled only by loadModuli, one entry per module with its id and name.
     */
    public List<Modulo> moduli=new ArrayList<>();


    //-----------------------------------------------------------------------------------------------------
    private void loadModuli(int i, JSONArray ris) {
        new CityGram();
        // Also clears the module list held by Utility.mem(); this method refills only the local
        // list.
        Utility.mem().moduli.clear();
        moduli.clear();
        try {
            JSONArray data=ris.getJSONObject(i).getJSONArray("Moduli");
            // Each entry yields a Modulo with id from "IDModulo" and code from "Name"; a JSON
            // error stops the loop and keeps the modules read so far.
            for(int i1=0;i1<data.length();i1++){
                Modulo current=new Modulo();
                current.id=data.getJSONObject(i1).getString("IDModulo");
                current.code=data.getJSONObject(i1).getString("Name");
                moduli.add(current);
            }
        }catch (JSONException e) {
            Log.i("ERRORE loadModuli", e.getMessage());
        }
    }
    //-----------------------------------------------------------------------------------------------------
    public void loadData(JSONArray ris, int i) {
        try {

            id = ris.getJSONObject(i).getString("IDLocation");
            name = ris.getJSONObject(i).getString("Name");
            address = ris.getJSONObject(i).getString("Indirizzo");
            logoUrl = ris.getJSONObject(i).getString("ImageUrl");
            ImageCopertina = ris.getJSONObject(i).getString("ImageCopertina");
            Tags=ris.getJSONObject(i).getString("Tags");
            // An empty string leaves distance null.
            if (!ris.getJSONObject(i).getString("distance").equals(""))
                distance = Double.parseDouble(ris.getJSONObject(i).getString("distance"));
            servizioAttivo = ris.getJSONObject(i).getString("ServizioAttivo");
            // Runs only if every read above succeeded, since any exception jumps to the catch.
            loadModuli(i, ris);

        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
    //-----------------------------------------------------------------------------------------------------
    public String getDistanceTxt() {
        // Values of 1 or more show kilometres with two decimals, e.g. 2.5 gives "2.50 km"; smaller
        // values show whole metres, e.g. 0.25 gives "250 mt". String.format uses the default
        // locale, so the decimal separator can vary, and unboxing needs distance to be non-null.
        if (distance >= 1)
            return String.format("%.2f", distance) + " km";
        else {
            double mt = distance * 1000;
            return String.format("%.0f", mt) + " mt";
        }


    }
}
