/*
 * Holds one coupon read from a server JSON array and measures how much it lowers the current
 * order. loadData fills the fields and turns the type into the short codes that
 * Ordine.calcolaPrice tests. calcolaSconto asks the shared order for its price twice to find the
 * discount.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import com.lanbevo.citypizza.CityPizza.Core.Utility;

import org.json.JSONArray;

public class CouponItem {
    public String id;
    public String code;
    public String tipo;
    public String testo;
    public String icon;
    public double value=0.0;
    public double minValue=0.0;
    public void loadData(JSONArray ris, int i) {
        try {
            id = ris.getJSONObject(i).getString("IDCoupon");
            code = ris.getJSONObject(i).getString("Codice");
            tipo = ris.getJSONObject(i).getString("Tipo");
            testo = ris.getJSONObject(i).getString("Testo");
            value = ris.getJSONObject(i).getDouble("Valore");
            minValue = ris.getJSONObject(i).getDouble("SogliaPrezzo");
            icon=ris.getJSONObject(i).getString("Emoticon");

            // An empty icon is replaced by a fixed default character.
            if (icon.equals(""))
                icon="\uD83C\uDF81";

            // "PERC" becomes "%" and "EURO" becomes "V", the two codes calcolaPrice discounts on;
            // "OMAG" becomes "O", which calcolaPrice leaves unpriced, and any other value stays as
            // received.
            if (tipo.equals("PERC"))
                tipo="%";
            else if (tipo.equals("EURO"))
                tipo="V";
            else if (tipo.equals("OMAG"))
                tipo="O";

        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
    /**
     * Prices the order held by Utility.mem() without and with the coupon step, credit off both
     * times, so payment and delivery extras cancel out; it uses that order's coupon, not this
     * object. Example: 20.00 of items and a 10 % coupon give 20.00 - 18.00 = 2.00.
     */
    public double calcolaSconto(){
        double incompleto=Utility.mem().ordine.calcolaPrice(false,false);//non applico sogliacoupon
        double completo=Utility.mem().ordine.calcolaPrice(true,false);//applico sogliacoupon
        return incompleto-completo;
    }
}
