/*
 * Holds one payment method read from a JSON array: its name, id, enabled flag, extra charge, and
 * the Delivery and Contanti flags.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class TipoPagamento implements Serializable{

    public String nome;
    public double extra;
    public String id;
    public String abilitato;
    public String Delivery;
    public String Contanti;

    /**
     * PrezzoExtra arrives as a string and is parsed to a double. A bad number ends the read before
     * either flag is set.
     */
    public  void loadData(JSONArray af, int i) {
        try{
            abilitato=af.getJSONObject(i).getString("Abilitato");
            id=af.getJSONObject(i).getString("IDTipoPagamento");
            nome=af.getJSONObject(i).getString("Tipo");
            extra=Double.parseDouble(af.getJSONObject(i).getString("PrezzoExtra"));
            // Delivery and Contanti are optional keys, and each defaults to "1" when it is absent.
            if (af.getJSONObject(i).has("Delivery"))
                Delivery=af.getJSONObject(i).getString("Delivery");
            else
                Delivery="1";

            if (af.getJSONObject(i).has("Contanti"))
                Contanti=af.getJSONObject(i).getString("Contanti");
            else
                Contanti="1";
        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }

}
