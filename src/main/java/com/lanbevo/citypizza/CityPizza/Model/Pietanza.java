/*
 * Holds one menu item read from a server JSON array, plus the customer's choices for it: added
 * variations, one exclusive variation and ingredients to remove. loadData fills the catalogue
 * fields from element i. Callers fill the two lists and variazioneEsclusiva, which are read back
 * by the id lookups, the paid-variation count and getTotalPrice. The total adds the base price, a
 * first-add surcharge and the variation prices, then scales by quantity and divides by
 * UnitMisMoltiplica.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class Pietanza  implements Serializable{

    public  String code;
    public  String value;
    public  String img;
    public  String sezione;
    public  String summary;
    public  String subtitle;
    public  String RichiedePesata;
    public  String serviceName;
    public  String feb;
    public  String pop;
    /**
     * Defaults to "0"; only the value "1" stops getTotalPrice from adding each variation's own
     * price.
     */
    public  String PrezzoFisso ="0";
    public  String PrioritaDesc;
    public  String UnitMisQta;
    public  String UnitMisPrezzo;

    public  int NumVarObbligatorie;
    public  int MinOrdinabile;
    public  int MaxOrdinabile;
    public  int NumVarAmmesse;
    /**
     * Divisor in getTotalPrice; the default of 1 keeps an unloaded item's total unscaled.
     */
    public  int UnitMisMoltiplica=1;
    public  int UnitMisStep;

    public  double price;
    public  double PriceFirstAdd;
    public  double FullPrice;

    /**
     * Zero means no quantity chosen yet; getTotalPrice then prices MinOrdinabile units instead.
     */
    public int quantita;

    /**
     * Its prezzo is added once to the total, separately from the variazioni list and whatever
     * PrezzoFisso holds.
     */
    public Ingrediente variazioneEsclusiva;

    /**
     * Any non-empty list makes getTotalPrice add PriceFirstAdd once, however many variations there
     * are.
     */
    public List<Ingrediente> variazioni=new ArrayList<>();
    public List<Ingrediente> ingDaTogliere=new ArrayList<>();

    /**
     * Reads element i key by key in this order, parsing numeric fields from their string form. A
     * missing key or a bad number jumps to the catch, which only logs. Fields read before the
     * failure keep their new values, and later ones keep whatever they held before.
     */
    public void loadData(JSONArray af, int i) {
        try{
            code=af.getJSONObject(i).getString("IDResource");
            value=af.getJSONObject(i).getString("Title");
            price=Double.parseDouble(af.getJSONObject(i).getString("Price"));
            sezione=af.getJSONObject(i).getString("IDService");
            summary=af.getJSONObject(i).getString("Ingredienti");
            subtitle=af.getJSONObject(i).getString("Summary");
            serviceName=af.getJSONObject(i).getString("ServiceName");
            PriceFirstAdd=Double.parseDouble(af.getJSONObject(i).getString("PriceFirstAdd"));
            FullPrice=Double.parseDouble(af.getJSONObject(i).getString("FullPrice"));
            feb=af.getJSONObject(i).getString("ServiceType");
            PrezzoFisso=af.getJSONObject(i).getString("PrezzoFisso");
            pop=af.getJSONObject(i).getString("Popolare");
            NumVarAmmesse=Integer.parseInt(af.getJSONObject(i).getString("NumVarAmmesse"));
            PrioritaDesc=af.getJSONObject(i).getString("PrioritaDesc");
            NumVarObbligatorie=Integer.parseInt(af.getJSONObject(i).getString("NumVarObbligo"));
            MinOrdinabile=Integer.parseInt(af.getJSONObject(i).getString("MinOrdinabile"));
            MaxOrdinabile=Integer.parseInt(af.getJSONObject(i).getString("MaxOrdinabile"));
            UnitMisQta=af.getJSONObject(i).getString("UnitMisQta");
            UnitMisPrezzo=af.getJSONObject(i).getString("UnitMisPrezzo");

            UnitMisMoltiplica=Integer.parseInt(af.getJSONObject(i).getString("UnitMisMoltiplica"));
            UnitMisStep=Integer.parseInt(af.getJSONObject(i).getString("UnitMisStep"));

            JSONArray contentArray=af.getJSONObject(i).getJSONArray("Content");
            // Cleared first, so a reload with no IMGCOVER entry leaves img empty rather than
            // keeping an earlier image.
            img="";
            for(int z=0;z<contentArray.length();z++){

                // When several IMGCOVER entries exist, the last one wins, since each one
                // overwrites img.
                if (contentArray.getJSONObject(z).getString("Type").equals("IMGCOVER")){
                    // the cover image is the first "|"-separated part of the value
                    StringTokenizer st=new StringTokenizer(contentArray.getJSONObject(z).getString("Value"),"|");
                    img=st.nextToken();
                }
            }

            // A missing key takes the "0" default.
            if (af.getJSONObject(i).has("RichiedePesata"))
                RichiedePesata=af.getJSONObject(i).getString("RichiedePesata");
            else
                RichiedePesata="0";

            // Reached only when every read above succeeded, so a failed parse leaves quantita
            // unchanged.
            quantita=0;

        }catch(Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }

    /**
     * Linear search that returns the first variation whose id matches, or null when none does.
     */
    public Ingrediente getVariazione(String id){
        for (int i=0;i<variazioni.size();i++){
            if (variazioni.get(i).id.equals(id)){
                return variazioni.get(i);
            }
        }
        return  null;
    }



    /**
     * Counts only variations priced above zero, so free ones are in the list but not counted; it
     * also logs the list size and each price.
     */
    public int getVariazioniCount(){
        Log.i("GINGU",""+variazioni.size());
        int countVariazioni=0;
        for (int i=0;i<variazioni.size();i++){
            Log.i("GINGU","PREZZO:"+variazioni.get(i).prezzo);
            if (variazioni.get(i).prezzo > 0){
                countVariazioni++;
            }
        }

        return countVariazioni;
    }

    /**
     * Same first-match search as getVariazione, run over the ingredients marked for removal; it
     * returns null when none matches.
     */
    public Ingrediente getVariazioneIngDaTogliere(String id){
        for (int i=0;i<ingDaTogliere.size();i++){
            if (ingDaTogliere.get(i).id.equals(id)){
                return ingDaTogliere.get(i);
            }
        }
        return  null;
    }

    /**
     * Example: price 5, PriceFirstAdd 1, variations 0.5 and 1.0, PrezzoFisso "0", quantita 0,
     * MinOrdinabile 2 and UnitMisMoltiplica 1 give (5+1+0.5+1)*2/1 = 15. With PrezzoFisso "1" the
     * variation prices drop out, giving (5+1)*2 = 12.
     */
    public double getTotalPrice(){
        double totalPrice=price;

        if (variazioni.size() > 0)
            totalPrice+=PriceFirstAdd;

        if (variazioneEsclusiva != null)
            totalPrice+=variazioneEsclusiva.prezzo;

        for (int i=0;i<variazioni.size();i++){
            if (!PrezzoFisso.equals("1"))
                totalPrice+=variazioni.get(i).prezzo;
        }

        double qPrice=quantita;
        if (quantita==0)
            qPrice=MinOrdinabile;

        // The quantity multiplies the unit total before the division; for example, a total of 20
        // with quantita 500 and UnitMisMoltiplica 1000 gives 10.
        totalPrice=(totalPrice*qPrice)/UnitMisMoltiplica;

        return totalPrice;
    }

}
