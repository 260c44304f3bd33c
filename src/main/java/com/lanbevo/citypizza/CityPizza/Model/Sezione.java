/*
 * Holds one menu section's id, type and name, read from element i of a JSON array by loadData.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Sezione {

    public  String id;
    public  String tipo;
    public  String title;

    /**
     * loadData never touches this list; it starts empty.
     */
    List<Pietanza> sezioni=new ArrayList<>();

    public void loadData(JSONArray af, int i) {
        try{
            id=af.getJSONObject(i).getString("IDService");
            tipo=af.getJSONObject(i).getString("Tipo");
            title=af.getJSONObject(i).getString("Name");
        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
