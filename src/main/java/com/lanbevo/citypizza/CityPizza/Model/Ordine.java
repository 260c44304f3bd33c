/*
 * Represents a customer order: the cart items plus the chosen coupon, payment type, delivery
 * point, zone and time slot. The counting and pricing methods walk pietanze and skip items whose
 * feb is "C" or "B"; calcolaPrice layers coupon, credit, payment extra and delivery fee on top of
 * the item total. loadData rebuilds a past order from the server's order list, while inviaOra
 * serialises the current cart into a POST to the newOrdine action and hands the reply to the
 * calling LastStepCartActivity. Several methods read the shared state behind Utility.mem(),
 * including the order stored there, not only this object's fields.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ordine implements Serializable {
    public String id;
    public String data;
    public String dataora;
    public double total;
    public String address;
    public String pagato;
    public String status;
    public String pagatoStatus;
    public User utente;
    public Orario orario;
    public CouponItem coupon;
    public TipoPagamento payType;
    public PuntoConsegna puntoConsegna;
    public Zona zona;
    /**
     * Each item's feb is compared with equals, so it must not be null for the counting, pricing
     * and sending loops.
     */
    public List<Pietanza> pietanze = new ArrayList<>();
    public List<Pietanza> bevande = new ArrayList<>();
    public int coins = 0;

    /**
     * Example: two items of quantity 2 and 1 plus one "C" item give 3.
     */
    public int calcolaQuantita() {
        int quantita = 0;
        for (int i = 0; i < pietanze.size(); i++) {
            // items of type "C" and "B" are not counted
            if (!pietanze.get(i).feb.equals("C") && !pietanze.get(i).feb.equals("B")) {
                quantita = quantita + pietanze.get(i).quantita;
            }

        }
        return quantita;
    }


    /**
     * Steps run in a fixed order: item total, coupon, credit, payment extra, delivery fee.
     * Example: items 20.00, a "%" coupon of 10 gives 18.00, credit 5.00 gives 13.00, a payment
     * extra of 1.00 gives 14.00 and a delivery price of 2.00 gives 16.00. Passing false skips the
     * coupon or the credit step respectively.
     */
    public double calcolaPrice(Boolean applicaSogliaCoupons, Boolean scontaCredito) {
        double price = 0;
        for (int i = 0; i < pietanze.size(); i++) {
            if (!pietanze.get(i).feb.equals("C") && !pietanze.get(i).feb.equals("B")) {
                price = price + pietanze.get(i).getTotalPrice();

            }


        }
        // Only "%" and "V" change the price; any other tipo, such as "O", leaves it as is.
        if (coupon != null && applicaSogliaCoupons) {
            if (coupon.tipo.equals("%")) {
                double scontoValore = price * coupon.value / 100;
                price =price - scontoValore;
            }
            else if (coupon.tipo.equals("V")) {
                // A "V" coupon subtracts its value as a flat amount, e.g. 20.00 - 5.00 = 15.00.
                price = price - coupon.value;
            }

        }
        // The logged-in user's credit is subtracted and the result floored at 0.0 before the
        // extras, so a credit larger than the subtotal still leaves the payment and delivery
        // extras to pay.
        if (scontaCredito && Utility.mem().getUserLogged(Utility.mem().ma)!=null && Utility.mem().getUserLogged(Utility.mem().ma).credito>0) {
            price = price - Utility.mem().getUserLogged(Utility.mem().ma).credito;
            if (price<0) price=0.0;
        }
        if (payType!=null)
            price=price+ payType.extra;

        // The delivery fee needs a payment type whose Delivery is "1" and a delivery point with a
        // non-empty id.
        if (puntoConsegna!=null && !puntoConsegna.id.equals("")&& payType!=null)
        if (puntoConsegna!=null&& payType.Delivery.equals("1")&& !puntoConsegna.id.equals("")) {
            double p=0.0;
            // With the GEOFENCE module the fee is the zone extra of the order in Utility.mem(),
            // and if that order has no zone the price is returned without any fee; otherwise the
            // delivery point's own price is used.
            if (CityGram.getModulo("GEOFENCE")) {
                if (Utility.mem().ordine.zona==null)
                    return price;
                p = Utility.mem().ordine.zona.extra;
            }
            else p=puntoConsegna.prezzo;
            price = price + p;
        }
        return price;
    }

    /**
     * Counts units of one dish code, skipping "B" and "C" items, e.g. the same code on two lines
     * of 1 and 2 gives 3.
     */
    public int quantPietanza(String code) {
        int quantitaP = 0;
        for (int i = 0; i < pietanze.size(); i++) {
            if (!pietanze.get(i).feb.equals("B") && !pietanze.get(i).feb.equals("C")) {
                if (pietanze.get(i).code.equals(code)) {
                    quantitaP = quantitaP + pietanze.get(i).quantita;
                }
            }
        }
        return quantitaP;
    }

    /**
     * Counts only items whose feb is "F", so it can be lower than calcolaQuantita, which counts
     * every type other than "C" and "B".
     */
    public int getNumFoodPietanze() {
        int cc = 0;
        for (int i = 0; i < pietanze.size(); i++) {
            if (pietanze.get(i).feb.equals("F")) {
                cc += pietanze.get(i).quantita;
            }
        }
        return cc;
    }

    /**
     * Appends to pietanze without clearing it, so it suits a fresh order. Numbers arrive as
     * strings and are parsed here; any failure is logged and ends the load, keeping what was read
     * so far.
     */
    public void loadData(JSONArray ris, int ordine) {
        try {
            id = ris.getJSONObject(ordine).getString("IDOrdine");
            dataora = ris.getJSONObject(ordine).getString("DataOraOrdineIT");
            total = Double.parseDouble(ris.getJSONObject(ordine).getString("PrezzoTotale"));
            pagato = ris.getJSONObject(ordine).getString("Pagato");
            status = ris.getJSONObject(ordine).getString("IDStato");
            pagatoStatus = ris.getJSONObject(ordine).getString("PagatoStatus");
            coins = Integer.parseInt(ris.getJSONObject(ordine).getString("Coins"));
            // Payment type and delivery slot arrive as flat fields of the order and are rebuilt as
            // objects here.
            payType = new TipoPagamento();
            payType.id = ris.getJSONObject(ordine).getString("IDTipoPagamento");
            payType.nome = ris.getJSONObject(ordine).getString("TipoPagamento");
            payType.extra = Double.parseDouble(ris.getJSONObject(ordine).getString("PrezzoExtra"));
            orario = new Orario();
            orario.id = ris.getJSONObject(ordine).getString("IDTempoConsegna");
            orario.value = ris.getJSONObject(ordine).getString("TempoConsegna");
            address = ris.getJSONObject(ordine).getString("Indirizzo");
            JSONArray resources = ris.getJSONObject(ordine).getJSONArray("Resources");
            for (int i = 0; i < resources.length(); i++) {
                Pietanza p = new Pietanza();
                p.code = resources.getJSONObject(i).getString("IDResource");
                p.quantita = Integer.parseInt(resources.getJSONObject(i).getString("Quantita"));
                p.price = Double.parseDouble(resources.getJSONObject(i).getString("PrezzoUnit"));
                p.value = resources.getJSONObject(i).getString("Title");
                p.UnitMisQta = resources.getJSONObject(i).getString("UnitMisQta");
                p.UnitMisPrezzo = resources.getJSONObject(i).getString("UnitMisPrezzo");
                p.UnitMisMoltiplica = Integer.parseInt(resources.getJSONObject(i).getString("UnitMisMoltiplica"));
                p.RichiedePesata = resources.getJSONObject(i).getString("RichiedePesata");
                // The ingredient list is used as summary unless it is blank, in which case
                // "Summary" is used.
                String composizione = resources.getJSONObject(i).getString("Ingredienti");
                if (composizione.trim().equals(""))
                    p.summary = resources.getJSONObject(i).getString("Summary");
                else
                    p.summary = composizione;
                JSONArray addons = resources.getJSONObject(i).getJSONArray("Addons");
                Log.i("ADDON", "" + addons.length());
                for (int f = 0; f < addons.length(); f++) {
                    Ingrediente addo = new Ingrediente();
                    addo.nome = addons.getJSONObject(f).getString("NomeIngrediente");
                    addo.prezzo = Double.parseDouble(addons.getJSONObject(f).getString("Prezzo"));
                    // Piumeno "0" marks a removed ingredient, kept as base and inactive in
                    // ingDaTogliere; any other value is an added extra kept as active in
                    // variazioni. inviaOra writes the same "0"/"1" codes back.
                    if (addons.getJSONObject(f).getString("Piumeno").equals("0")) {
                        Log.i("GINGU", "DA TOGLIERE");
                        addo.diBase = true;
                        addo.active = false;
                        p.ingDaTogliere.add(addo);
                    } else {
                        Log.i("GINGU", "" + addo.prezzo);
                        addo.diBase = false;
                        addo.active = true;

                        p.variazioni.add(addo);
                    }

                }
                pietanze.add(p);
            }


        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }

    /**
     * Returns "1" as soon as any item needs weighing and "0" otherwise; items with a null flag
     * count as not needing it.
     */
    public String getRichiedePesata() {
        for (int i = 0; i < pietanze.size(); i++) {
            if (pietanze.get(i).RichiedePesata != null) {
                if (pietanze.get(i).RichiedePesata.equals("1")) {
                    return "1";
                }
            }
        }
        return "0";
    }


    /**
     * context must be a LastStepCartActivity, since both response callbacks cast it to reach its
     * dialog and ordineFatto. The payload needs utente and payType set, while orario, coupon and
     * zona are optional.
     */
    public void inviaOra(final Context context, String note) {

        if (!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        // Uses ports 80 and 443 for HTTP and HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams requestParams = new RequestParams();

        // Logs only whether a token exists, masking its value.
        Log.i("GINGU", "TOKEN:" + (utente.token != null ? "***" : "null"));
        requestParams.add("token", utente.token);
        requestParams.add("IDTipoPagamento", payType.id);
        // IDTempoConsegna and Zona are sent as empty strings when no slot or zone is chosen, so
        // both parameters are present in every request.
        if (orario == null) {
            requestParams.add("IDTempoConsegna", "");
        } else {
            requestParams.add("IDTempoConsegna", orario.id);
        }
        requestParams.add("Indirizzo", utente.address);
        requestParams.add("noteOrdine", note);
        if (coupon != null)
            requestParams.add("CodiceCoupon", coupon.code);
        if (zona != null)
            requestParams.add("Zona", zona.id);
        else
            requestParams.add("Zona", "");


        // Only counted items go into Resources, each with its id, quantity and an Addons list; the
        // exclusive variation, if any, and each added extra go with Piumeno "1", each removed
        // ingredient with "0".
        JSONArray foodResourcesBuffer = new JSONArray();
        try {
            for (int i = 0; i < pietanze.size(); i++) {
                if (!pietanze.get(i).feb.equals("C") && !pietanze.get(i).feb.equals("B")) {

                    JSONObject resource = new JSONObject();
                    resource.put("IDResource", pietanze.get(i).code);
                    resource.put("Qta", pietanze.get(i).quantita);
                    JSONArray addons = new JSONArray();
                    if (pietanze.get(i).variazioneEsclusiva != null) {
                        JSONObject VariazioneEsclusiva = new JSONObject();
                        VariazioneEsclusiva.put("IDIngrediente", pietanze.get(i).variazioneEsclusiva.id);
                        VariazioneEsclusiva.put("Piumeno", "1");
                        addons.put(VariazioneEsclusiva);
                    }

                    for (int f = 0; f < pietanze.get(i).variazioni.size(); f++) {
                        JSONObject o = new JSONObject();
                        o.put("IDIngrediente", pietanze.get(i).variazioni.get(f).id);
                        o.put("Piumeno", "1");
                        addons.put(o);
                    }
                    for (int f = 0; f < pietanze.get(i).ingDaTogliere.size(); f++) {
                        JSONObject o = new JSONObject();
                        o.put("IDIngrediente", pietanze.get(i).ingDaTogliere.get(f).id);
                        o.put("Piumeno", "0");
                        addons.put(o);
                    }

                    resource.put("Addons", addons);
                    foodResourcesBuffer.put(resource);

                }

            }
        } catch (Exception e) {
            // A JSON error here leaves Resources with the items built before it.
            Log.i("ORDINE", e.getMessage());
        }
        requestParams.put("Resources", foodResourcesBuffer);

        // The total includes the coupon but not the credit; credit use is signalled separately
        // through usaCredito.
        requestParams.add("TotaleOrdine", "" + calcolaPrice(true, false));
        requestParams.put("Platform", "A");
        // Reads the delivery point of the order in Utility.mem(), not this object's field.
        if (Utility.mem().ordine.puntoConsegna != null)
            requestParams.put("IDPuntoConsegna", Utility.mem().ordine.puntoConsegna.id);

        // && binds tighter than ||, so QRCODE is sent for a LIDO module with a CONTACTLESS menu,
        // or for kioskMode "1" alone; a BUSINESS menu sends BUSINESS, and any other case sends no
        // typeOrdine.
        if (CityGram.getModulo("LIDO") && Utility.mem().currentTipoMenu.equals("CONTACTLESS") ||
                Utility.mem().ma.getResources().getString(R.string.kioskMode) != null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1"))
            requestParams.put("typeOrdine", "QRCODE");
        else if (Utility.mem().currentTipoMenu.equals("BUSINESS"))
            requestParams.put("typeOrdine", "BUSINESS");

        requestParams.put("ExtraData1", Utility.mem().extraData1);
        requestParams.put("ExtraData2", Utility.mem().extraData2);
        requestParams.put("ExtraData3", Utility.mem().extraData3);
        // usaCredito is added only when the logged-in user has positive credit.
        if (Utility.mem().getUserLogged(Utility.mem().ma)!=null && Utility.mem().getUserLogged(Utility.mem().ma).credito>0)
            requestParams.put("usaCredito", "1");// aggiungo il parametro

        // Invoice details come from the "UserLogged" preferences, with "" for any missing key, and
        // are sent only when richiediFattura is "1".
        if (Utility.mem().richiediFattura.equals("1")) {
            SharedPreferences settings = Utility.mem().ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
            requestParams.put("ragioneSociale", settings.getString("ragioneSociale", ""));
            requestParams.put("indirizzoFattura", settings.getString("indirizzoFattura", ""));
            requestParams.put("partitaIva", settings.getString("piva", ""));
            requestParams.put("pec", settings.getString("pec", ""));
            requestParams.put("codFisc", settings.getString("codfisc", ""));
            requestParams.put("codiceUnivoco", settings.getString("coduni", ""));
            requestParams.put("richiediFattura", Utility.mem().richiediFattura);
        }


        // Location and language ids go in the query string; everything else travels in the POST
        // body.
        client.post(Utility.mem().urlService + "?action=newOrdine&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String re) {
                // called when response HTTP status is "200 OK"
                Log.i("ORDINE", "RESULT:" + re + Utility.mem().urlService);

                try {

                    // The reply is a JSON array; each entry holds a "res" string of "|"-separated
                    // tokens and a "data" value.
                    JSONArray ordini = new JSONArray(re);
                    for (int i = 0; i < ordini.length(); i++) {
                        try {

                            String res = ordini.getJSONObject(i).getString("res");
                            String data = ordini.getJSONObject(i).getString("data");
                            StringTokenizer st = new StringTokenizer(res, "|");
                            // A first token of "KO" shows the second token as an error and hides
                            // the waiting dialog; anything else passes data to ordineFatto.
                            if (st.nextToken().equals("KO")) {
                                Utility.mem().showError(st.nextToken(), context);
                                ((LastStepCartActivity) context).dialog.hide();
                            } else {
                                ((LastStepCartActivity) context).ordineFatto(data);
                            }

                        } catch (Exception e) {
                            // A bad entry is logged and the loop moves on to the next one.
                            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                        }
                    }


                } catch (Exception e) {
                    // Reached when the reply is not a JSON array; the parse message is shown to
                    // the user.
                    Utility.mem().showError(e.getMessage(), context);

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String re, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.i("ORDINE", "ERROR");
                ((LastStepCartActivity) context).dialog.dismiss();
                // Any failure, whatever its status, dismisses the dialog and shows the
                // no-connection message.
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), context);
            }
        });


    }
}
