/*
 * Holds one story entry (action, link, image, resource id and button text), read by loadData from
 * element i of a JSON array.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import org.json.JSONArray;

public class StoryItem {

    public String id;
    public String tipo;
    public String url;
    public String image;
    public String testoCTA;
    public String value;

    /**
     * A missing key logs and ends the read, leaving the later fields as they were.
     */
    public void loadData(JSONArray af, int i) {
        try{
            id=af.getJSONObject(i).getString("IDStories");
            tipo=af.getJSONObject(i).getString("Action");
            url=af.getJSONObject(i).getString("LinkUrl");
            image=af.getJSONObject(i).getString("ImageUrl");
            value=af.getJSONObject(i).getString("IDResource");
            testoCTA=af.getJSONObject(i).getString("TxtBtnAction");
        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
