/*
 * Models one ingredient read from a server JSON array, together with the view that toggles it. The
 * "Active" flag decides both whether the ingredient belongs to the base recipe and whether it
 * carries a price. Ordine also builds these objects directly for order addons.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;
import android.widget.CheckedTextView;

import java.io.Serializable;

import org.json.JSONArray;

public class Ingrediente implements Serializable {
    public String nome;
    public String descrizione;
    public String id;
    public String TipoIngrediente;
    public String IDTipoIngrediente;
    public Boolean isEsclusive;
    public Boolean diBase;
    public double prezzo;
    public Boolean active;
    public CheckedTextView el=null;
    /**
     * If a read throws, the error is logged and later fields keep their prior values, null for the
     * Boolean ones on a new object.
     */
    public void loadData(JSONArray ris, int i) {
        try {
            nome = ris.getJSONObject(i).getString("Name");
            descrizione = ris.getJSONObject(i).getString("Description");
            id = ris.getJSONObject(i).getString("IDIngrediente");
            // "0" marks an optional extra that is not base, not active and priced from "Prezzo";
            // any other value marks a base ingredient that starts active and costs 0.0.
            if (ris.getJSONObject(i).getString("Active").equals("0")){
                diBase=false;active=false;
            }
            else {
                diBase=true;active=true;
            }
            if (diBase)
                prezzo=0.0;
            else
                prezzo = Double.parseDouble(ris.getJSONObject(i).getString("Prezzo"));

            IDTipoIngrediente=ris.getJSONObject(i).getString("IDTipoIngrediente");
            TipoIngrediente=ris.getJSONObject(i).getString("TipoIngrediente");

            // Only "S" sets isEsclusive; any other value clears it.
            if (ris.getJSONObject(i).getString("Molteplicita").equals("S")) {
                isEsclusive = true;
            }else
                isEsclusive=false;


        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
}
