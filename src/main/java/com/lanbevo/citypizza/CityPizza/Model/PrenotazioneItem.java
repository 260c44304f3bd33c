/*
 * Builds one booking choice, an id and a value, from element i of a JSON array. The tipo argument
 * selects which of three element shapes to read, and for party sizes the id is given a singular or
 * plural label.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import com.lanbevo.citypizza.CityPizza.Core.Utility;

import java.io.Serializable;

import org.json.JSONArray;

public class PrenotazioneItem  implements Serializable{

    public String id;
    public String value;
    public boolean abilitato=true;

    /**
     * tipo 0 reads a day, 1 a time slot and 2 a party size. Any other tipo sets nothing, so id and
     * value stay null and abilitato stays true.
     */
    public void loadData(JSONArray af, int i,int tipo) {

        try{

            if (tipo==0){

                id=af.getJSONObject(i).getString("giorno");
                value=af.getJSONObject(i).getString("dataValore");
            }else
            if (tipo==1){

                // A slot is enabled only when its Tavoli array has at least one entry; id and
                // value are read the same way in both branches.
                if (af.getJSONObject(i).getJSONArray("Tavoli").length()>0){
                    id=af.getJSONObject(i).getString("Tempo");
                    value=af.getJSONObject(i).getString("IDTempoConsegna");
                    abilitato=true;
                }else{
                    id=af.getJSONObject(i).getString("Tempo");
                    value=af.getJSONObject(i).getString("IDTempoConsegna");
                    abilitato=false;
                }

            }else
            if (tipo==2){
                // Only index 0 gets the singular label: persona "1" at i=0 gives "1 " plus the
                // PERSONA label, while every later element uses PERSONE.
                if (i==0){
                    id=af.getJSONObject(i).getString("persona")+" "+
                            Utility.mem().getLbl("PERSONA");
                }else{
                    id=af.getJSONObject(i).getString("persona")+" "+
                            Utility.mem().getLbl("PERSONE");
                }

                value=af.getJSONObject(i).getString("persona");
            }

        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }


}
