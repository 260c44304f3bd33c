/*
 * Holds one booking, either read from a server JSON array or set field by field; every field
 * starts as an empty string.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class Prenotazione  implements Serializable{

    public  String idSala="";
    public  String giorno="";
    public  String orario="";
    public  String persone="";
    public  String idTavolo="";
    public  String idprenotazione="";
    public  String nome="";
    public  String status="";
    public  String orarioTesto="";
    public  String giornoTesto="";

    /**
     * Fills six of the ten fields from element i, leaving idSala, idTavolo, orarioTesto and
     * giornoTesto as they were. A missing key logs and stops the read, so values read before it
     * are kept.
     */
    public void loadData(JSONArray af, int i) {
        try{
            idprenotazione=af.getJSONObject(i).getString("IDPrenotazione");
            giorno=af.getJSONObject(i).getString("DataPrenotazioneIT");
            nome=af.getJSONObject(i).getString("NominativoUtente");
            status=af.getJSONObject(i).getString("StatoPrenotazione");
            orario=af.getJSONObject(i).getString("TempoConsegna");
            persone=af.getJSONObject(i).getString("PostiPrenotati");

        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data preno "+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }


}
