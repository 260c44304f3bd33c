/*
 * Holds one menu-type code record read from element i of a JSON array.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class TipoMenu  implements Serializable {

    public String id;
    public String codice;
    public String descrizione;
    public String tipo;

    /**
     * Reads four string keys in order; a missing key logs and leaves the rest unchanged.
     */
    public void loadData(JSONArray af, int i) {
        try{
            id=af.getJSONObject(i).getString("IDCodice");
            codice=af.getJSONObject(i).getString("Codice");
            descrizione=af.getJSONObject(i).getString("Descrizione");
            tipo=af.getJSONObject(i).getString("Tipo");

        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
