/*
 * Holds one prize read from a server JSON array; loadData copies six string fields from element i.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import org.json.JSONArray;

public class Premio{

    public String id;
    public String img;
    public int giro;
    public String title;
    public String symbol;
    public String position;
    public String descr;

    /**
     * Reads the keys in order. A missing key logs and stops there, so the remaining fields stay as
     * they were, and giro is not set here.
     */
    public void loadData(JSONArray af, int i) {
        try{

            id=af.getJSONObject(i).getString("IDPremio");
            symbol=af.getJSONObject(i).getString("Symbol");
            title=af.getJSONObject(i).getString("Title");
            img=af.getJSONObject(i).getString("img");
            position=af.getJSONObject(i).getString("position");
            descr=af.getJSONObject(i).getString("Descr");

        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }


}
