/*
 * Final checkout screen of the cart. It loads the payment types the store offers and filters them
 * for the current order type, shows the order total, collects the delivery address and notes, and
 * sends the order held in Utility.mem().ordine. Delivery addresses are checked either by a server
 * zone lookup (GEOFENCE) or by a straight-line distance limit (GEOFENCERANGE), and
 * calculatingGeofence and posizioneGestita carry that result to doOrdine, which will not submit
 * until the check passes. doOrdine runs its checks in order, may ask how many cutlery sets are
 * wanted, opens the progress dialog and calls the order's inviaOra. ordineFatto takes the new
 * order id, closes that dialog, and either redirects to an online payment page or confirms, after
 * which the order is reset and the screen finishes. Nearly all state lives in the shared
 * Utility.mem() object, so changes made by other screens, such as the current delivery point, are
 * read again in onResume.
 */
package com.lanbevo.citypizza.CityPizza.Carrello;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Citta.CittaActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Fattura.FatturaActivity;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.TipoPagamento;
import com.lanbevo.citypizza.CityPizza.Model.Zona;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LastStepCartActivity extends AppCompatActivity {

    /**
     * Set just before an external payment page is opened. When the user comes back, onResume sees
     * it, clears it and finishes the screen through riparti, so returning from the browser ends
     * checkout instead of showing the old cart again.
     */
    public Boolean isRiparti = false;
    /**
     * Payment types that passed the filter in fillPagamenti, in the order the server sent them.
     * The list adapter and doOrdine's default choice both read this same list, so positions match
     * the rows shown. It is only appended to here and never cleared.
     */
    public List<TipoPagamento> tipiPagamento = new ArrayList<>();

    /**
     * Progress dialog shown while the order is sent. It is assigned in doOrdine or in the cutlery
     * dialog, and dismissed in ordineFatto or when the request fails. Calling ordineFatto before
     * either has run would use a null field.
     */
    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_step_cart);

        // In kiosk mode (string resource kioskMode equal to "1") the order is tied to a fresh
        // blank User, the kiosk layout replaces the one just set, and the action bar is shown with
        // the ULTIMOSTEP title. In every other case the bar is hidden.
        if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null) {
            if (Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
                Utility.mem().u = new User();
                setContentView(R.layout.activity_last_step_cart_kiosk);
                getSupportActionBar().show();
                getSupportActionBar().setTitle(Utility.mem().getLbl("ULTIMOSTEP"));
            } else {
                getSupportActionBar().hide();
                setContentView(R.layout.activity_last_step_cart);
            }
        } else {
            getSupportActionBar().hide();
           setContentView(R.layout.activity_last_step_cart);
        }




        // Runs in every mode. While the bar is hidden it has no visible effect, and in kiosk mode
        // it replaces the ULTIMOSTEP title set above.
        getSupportActionBar().setTitle(Utility.mem().locationName);

        // When the order has no delivery point yet, the logged user's saved point is preselected
        // by matching ids against the list of delivery points; if several entries share the id,
        // the last one wins. Only crtPuntoConsegna is set here, and refreshCitta later copies it
        // into the order.
        if (Utility.mem().ordine.puntoConsegna==null){
            if (Utility.mem().getUserLogged(this)!=null) {
                if (Utility.mem().getUserLogged(this).puntoConsegna!=null) {
                    for (int i=0; i<Utility.mem().punticonsegna.size(); i++) {
                        if (Utility.mem().punticonsegna.get(i).id.equals(Utility.mem().getUserLogged(this).puntoConsegna.id)) {
                            Utility.mem().crtPuntoConsegna = Utility.mem().punticonsegna.get(i);
                        }
                    }
                }

            }
        }
        // initView fills the address field, so it has to run before startCheckGeofence reads that
        // field below.
        initView();
        loadData();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


            // The delivery-point button is offered when there is more than one delivery point or
            // zone geofencing is on. It is never offered in distance-range mode, where the address
            // alone decides coverage. refreshCitta repeats the same condition.
            if (((Utility.mem().punticonsegna!=null && Utility.mem().punticonsegna.size() > 1) || CityGram.getModulo("GEOFENCE")) &&  !CityGram.getModulo("GEOFENCERANGE")) {

                Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
                btSelcitta.setVisibility(Button.VISIBLE);
                btSelcitta.setTextColor(Color.parseColor(Utility.mem().ColorBg));
                btSelcitta.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
                btSelcitta.setText(Utility.mem().getLbl("SELEZIONACITTA"));

                btSelcitta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the city chooser, tagging the intent with "CART" under the
                        // EXTRA_MESSAGE key. When that screen closes, onResume runs
                        // refreshTotalPrice and startCheckGeofence again, so any change it made to
                        // the shared delivery point shows up in the button text, the total and the
                        // coverage check.
                        Intent sendIntent = new Intent(getApplicationContext(), CittaActivity.class);
                        sendIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "CART");
                        startActivity(sendIntent);
                    }
                });
            } else {
                Log.i("GINGU", "SETTO INVISIBILE");
                Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
                btSelcitta.setVisibility(Button.INVISIBLE);
            }

         // First coverage check, run on the address that initView prefilled.
         startCheckGeofence();

        if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null) {
            if (Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
                sistemaVistaKiosk();
            }
        }

        // Without the RICHIEDIFATTURA module the invoice button stays in the layout but is hidden.
        if (!CityGram.getModulo("RICHIEDIFATTURA")) findViewById(R.id.bttRichiediFattura).setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the delivery time, waiting text, divider, address field and delivery-point button for
     * kiosk use.
     */
    private void sistemaVistaKiosk() {
        findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
        findViewById(R.id.
                divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.bttSelCitta).setVisibility(View.INVISIBLE);
        findViewById(R.id.edtAddress).setVisibility(View.INVISIBLE);


        Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);

        ViewGroup.LayoutParams params = btSelcitta.getLayoutParams();

        // INVISIBLE alone keeps the button's space in the layout, so its height is forced to zero
        // to close the gap it would leave.
        params.height = 0;

        btSelcitta.setLayoutParams(params);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only in kiosk mode is a menu inflated, and its item_chiudi entry is handled in
        // onOptionsItemSelected. In any other mode nothing is inflated, and returning true simply
        // prepares the empty menu.
        if (getResources().getString(R.string.kioskMode)!=null) {
            if (getResources().getString(R.string.kioskMode).equals("1")) {
                getMenuInflater().inflate(R.menu.menukiosk, menu);
                Log.i("GINGU", "SONO IN CREATE");
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Closes only this screen and leaves the order in Utility.mem() as it is.
            case R.id.item_chiudi:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * True while an address check is pending or running, and doOrdine will not submit while it is
     * set. It is raised when the address field gains focus and cleared once a check finishes,
     * fails or is skipped.
     */
    private Boolean calculatingGeofence = false;
    /**
     * True only after a distance-range check has found the address within reach. It is reset at
     * the start of every check and read by doOrdine in GEOFENCERANGE mode.
     */
    private Boolean posizioneGestita = false;

    private void startCheckGeofence() {
        posizioneGestita = false;
        // The check is skipped when neither module is on, or when the order is not DELIVERY and
        // has some order type or menu type set; a check the address field marked as pending is
        // then cleared. The != and == tests here compare string references, not contents.
        if ((!CityGram.getModulo("GEOFENCE") && !CityGram.getModulo("GEOFENCERANGE")) || (Utility.mem().currentOrderType!="DELIVERY" && (Utility.mem().currentOrderType != "" || Utility.mem().currentTipoMenu != ""))) { calculatingGeofence = false; return; }

        calculatingGeofence = true;
        // The search text is the typed address, then the current delivery point's name if one is
        // set, then ", Italy". For example, "Via Roma 1" with point "Centro" becomes "Via Roma 1
        // Centro, Italy".
        String streetToSearch = ((EditText) findViewById(R.id.edtAddress)).getText().toString();

        if (Utility.mem().crtPuntoConsegna!=null) {
            streetToSearch = streetToSearch + " " + Utility.mem().crtPuntoConsegna.nome;
        }
        Log.i("GINGU", streetToSearch);

        streetToSearch = streetToSearch + ", Italy";
        LatLng geo = CityGram.getLocationFromAddress(getApplicationContext(), streetToSearch);
        // A null result means the address could not be placed on the map; the user is told so and
        // the pending flag is cleared.
        if (geo!=null) {
            // Zone mode hands off to the asynchronous server lookup, so calculatingGeofence stays
            // true until that response arrives.
            if (CityGram.getModulo("GEOFENCE")) {
                checkGeofence(geo);
            }
            else {
                Log.i("GINGU", "SONO QUI GEO RANGE");
                // Distance mode compares the straight-line distance from the store to the geocoded
                // address against the DISTANZACONSEGNA label. The store's coordinates come from
                // the LATITUDINE and LONGITUDINE labels, and Location.distanceTo returns meters.
                // For example, with a limit of 5000, a distance of 4200 is accepted and the total
                // refreshed; at 5300 the user is told the position is not served and
                // posizioneGestita stays false.
                float distanzaConsegna = Float.parseFloat(Utility.mem().getLbl("DISTANZACONSEGNA"));
                Location startPoint = new Location("point A");
                startPoint.setLatitude(Double.parseDouble(Utility.mem().getLbl("LATITUDINE")));
                startPoint.setLongitude(Double.parseDouble(Utility.mem().getLbl("LONGITUDINE")));
                Location endPoint = new Location("point B");
                endPoint.setLatitude(geo.latitude);
                endPoint.setLongitude(geo.longitude);
                float distanza = startPoint.distanceTo(endPoint);
                Log.i("GINGU", "DISTANZA:" + distanza);
                // Cleared on both outcomes, so doOrdine goes on to its posizioneGestita test
                // instead of waiting.
                calculatingGeofence = false;
                if (distanza<=distanzaConsegna) {
                    posizioneGestita = true;
                    refreshTotalPrice();
                }
                else {
                    Utility.showMsg(this, Utility.mem().getLbl("POSIZIONENONSERVITA"));
                }


            }



        }
        else {
            Utility.showMsg(this, Utility.mem().getLbl("POSIZIONENONTROVATA"));
            calculatingGeofence = false;
        }
    }

    private void checkGeofence(LatLng geo) {
        // The connectivity check only shows a message; the request is sent anyway.
        if (!Utility.hasConnectivity(Utility.mem().ma,true)) Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        // Asks the server which delivery zone contains the point. The coordinates go as form
        // fields, and the store and language go as query parameters.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams rp = new RequestParams();
        rp.add("Lat", geo.latitude+"");
        rp.add("Lon", geo.longitude+"");
        client.post(Utility.mem().urlService+"?action=checkGeofence&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang, rp,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU", "RESULT:"+res+Utility.mem().urlService);
                try {
                    JSONArray jsonResponse = new JSONArray(res);
                    // Only the first zone returned is used: its Extra surcharge is parsed as a
                    // number and the zone is stored on the order. An empty array clears any
                    // earlier zone, and doOrdine then rejects a delivery payment in GEOFENCE mode.
                    if (jsonResponse.length()>0) {
                        Zona zonaOk = new Zona();
                        zonaOk.id = jsonResponse.getJSONObject(0).getString("IDZona");
                        zonaOk.nome = jsonResponse.getJSONObject(0).getString("NomeZona");
                        zonaOk.extra = Double.parseDouble(jsonResponse.getJSONObject(0).getString("Extra"));
                        Utility.mem().ordine.zona = zonaOk;
                    }
                    else {
                        Utility.mem().ordine.zona = null;
                    }

                    // Recomputes the total and the delivery-point label with the new zone, or with
                    // none.
                    refreshTotalPrice();
                }
                catch (Exception ex) {
                    // A response that cannot be parsed leaves the previous zone on the order. The
                    // flag below is still cleared so checkout can go on.
                    Log.i("ERRORE JsonARRAY", ex.getMessage());
                }

                 calculatingGeofence = false;
                }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // On a network or server error the zone is left unchanged and only the pending
                // flag is cleared.
                Log.i("GINGU", "ERROR");
                calculatingGeofence = false;

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so the Calligraphy interceptor set up in onCreate
        // can apply its default font to views inflated through this context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return from the city, invoice or payment screens,
        // reading the shared order again so changes made elsewhere appear.
        costruisciOrario();
        refreshTotalPrice();
        TextView txtAttesa = (TextView) findViewById(R.id.txtAttesa);
        txtAttesa.setText(Utility.mem().testoAttesa);
        // Set when ordineFatto sent the user to an external payment page; coming back ends
        // checkout.
        if (isRiparti) {
            isRiparti = false;
            riparti();
        }

        Button btSelRicFattura = (Button) findViewById(R.id.bttRichiediFattura);
        if ( btSelRicFattura!=null){
            // When richiediFattura is "1" the button takes the theme colors and the
            // FATTURARICHIESTA label. Any other value shows the grey RICHIEDIFATTURA button.
            if (Utility.mem().richiediFattura.equals("1")) {
                btSelRicFattura.setTextColor(Color.parseColor(Utility.mem().ColorBg));
                btSelRicFattura.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
                btSelRicFattura.setText(Utility.mem().getLbl("FATTURARICHIESTA"));
            } else  {
                btSelRicFattura.setTextColor( Color.parseColor("#111111"));
                btSelRicFattura.getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
                btSelRicFattura.setText(Utility.mem().getLbl("RICHIEDIFATTURA"));
            }
            btSelRicFattura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent(getApplicationContext(), FatturaActivity.class);
                    startActivity(sendIntent);
                }
            });
        }

        // Checks again because the delivery point used in the search text may have changed while
        // another screen was open.
        startCheckGeofence();
    }

    /**
     * Rebuilds the delivery-point button text from the shared state. It also copies the current
     * delivery point into the order, so every total refresh commits the chosen point.
     */
    public void refreshCitta() {
        if (((Utility.mem().punticonsegna!=null && Utility.mem().punticonsegna.size() > 1) || CityGram.getModulo("GEOFENCE")) &&  !CityGram.getModulo("GEOFENCERANGE")) {
            Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
            // An empty id counts as no choice and leaves the prompt label. The surcharge shown is
            // the zone's Extra when a zone is known, otherwise the point's own price, and nothing
            // is added when that value is zero. For example, point "Centro" with price 2 and no
            // zone shows "Centro (+", then 2 in the price format, then ")".
            if (Utility.mem().crtPuntoConsegna!=null && !Utility.mem().crtPuntoConsegna.id.equals("")) {
                Utility.mem().ordine.puntoConsegna = Utility.mem().crtPuntoConsegna;
                String textCitta = Utility.mem().ordine.puntoConsegna.nome;
                if (Utility.mem().ordine.zona == null) {
                    if (Utility.mem().ordine.puntoConsegna.prezzo > 0) {
                        textCitta = textCitta + " (+" + Utility.getPriceFormat(Utility.mem().ordine.puntoConsegna.prezzo) + ")";
                    }
                }
                else {
                    if (Utility.mem().ordine.zona.extra>0) {
                        textCitta = textCitta + " (+" + Utility.getPriceFormat(Utility.mem().ordine.zona.extra) + ")";
                    }
                }

                btSelcitta.setText( textCitta);
            }
            else {
                btSelcitta.setText(Utility.mem().getLbl("SELEZIONACITTA"));
            }

        } else  {
            Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
             btSelcitta.setVisibility(Button.INVISIBLE);
        }
    }

    /**
     * Every total update also refreshes the delivery-point label and the address row visibility,
     * so callers need only this one call after changing the zone, the point or the payment.
     */
    public void refreshTotalPrice() {
        refreshCitta();

        TextView priceTotal = (TextView)findViewById(R.id.txtPriceTotal);

        // The result decides both the text shown and whether a payment choice is needed.
        double totPrice = Utility.mem().ordine.calcolaPrice(true, true);


        priceTotal.setText(Utility.getPriceFormat(totPrice));
        // A trailing asterisk marks a total that depends on weighing, matching the footnote that
        // customizzami sets on the heading.
        if (Utility.mem().ordine.getRichiedePesata().equals("1")) {
            priceTotal.setText(priceTotal.getText()+"*");
        }

        // A zero total hides the payment list and its heading; doOrdine then picks a payment type
        // by itself.
        if (totPrice==0) {
            findViewById(R.id.listTipoPagamento).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtPag).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.listTipoPagamento).setVisibility(View.VISIBLE);
            findViewById(R.id.txtPag).setVisibility(View.VISIBLE);
        }

        mostraOMeno();
    }

    private  void mostraOMeno() {
        // The address row is shown for delivery orders, and also when no order type is set and no
        // payment type is chosen yet. Otherwise the address, its label and the delivery-point
        // button are hidden. In range mode the button stays hidden even when there are several
        // points.
        if ((Utility.mem().ordine.payType== null && Utility.mem().currentOrderType.equals("")) || Utility.mem().currentOrderType.equals("DELIVERY")) {
            (findViewById(R.id.txtConsegnaA)).setVisibility(View.VISIBLE);
            (findViewById(R.id.edtAddress)).setVisibility(View.VISIBLE);
            Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
            if (Utility.mem().punticonsegna!=null && Utility.mem().punticonsegna.size() > 1) {
                if (CityGram.getModulo("GEOFENCERANGE")) {
                    btSelcitta.setVisibility(Button.INVISIBLE);
                }
                else {
                    btSelcitta.setVisibility(Button.VISIBLE);
                }

            } else if (CityGram.getModulo("GEOFENCE")) {
                btSelcitta.setVisibility(Button.VISIBLE);
            }
        }
        else {
            (findViewById(R.id.txtConsegnaA)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.edtAddress)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.bttSelCitta)).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the chosen delivery slot's value after the fixed word "Consegna", or the
     * as-soon-as-possible label when the order has no slot.
     */
    private void costruisciOrario() {
        TextView txtOrario = (TextView) findViewById(R.id.txtConsegna);
        if (Utility.mem().ordine.orario!=null) {
            txtOrario.setText("Consegna " + Utility.mem().ordine.orario.value);
        } else {
            txtOrario.setText(Utility.mem().getLbl("CONSEGNAAPPENAPOSSIBILE"));
        }
    }

    /**
     * Fetches the payment types for this store and language, sending the fixed version field "52".
     * On failure only a log entry is written, and the payment list stays empty.
     */
    private void loadData() {
        if (!Utility.hasConnectivity(Utility.mem().ma,true)) Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams rp = new RequestParams();
        rp.add("version", "52");
        client.post(Utility.mem().urlService + "?action=getAllTipiPagamento&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU", "RESULT:" + res + Utility.mem().urlService);
                // The list is built first, then the delivery-point label is refreshed.
                fillPagamenti(res);
                refreshCitta();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Links the user's token to this store. It is skipped when there is no user or the token is
     * empty, and its response is only logged.
     */
    private void joinUserToLocal() {
        if (Utility.mem().u==null) return;
        if (Utility.mem().u.token.equals("")) return;
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams rp = new RequestParams();
        rp.add("token", Utility.mem().u.token);

        client.post(Utility.mem().urlService + "?action=joinUserLocation&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU", "RESULT:" + res + Utility.mem().urlService);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Receives the id of the placed order. It closes the progress dialog opened by doOrdine or the
     * cutlery dialog, links the user to the store, then branches on the payment type's name in
     * upper case.
     */
    public void ordineFatto(final String idOrdine) {
        dialog.dismiss();
        Custom cst = new Custom();


        joinUserToLocal();

        // PAYPAL is tested first, so a name containing both PAYPAL and STRIPE goes to PayPal. The
        // dialog cannot be cancelled, so the redirect is the only way on.
        if (Utility.mem().ordine.payType.nome.toUpperCase().contains("PAYPAL")) {
            new MaterialStyledDialog.Builder(this)
                    .setDescription(cst.getCustomFont(Utility.mem().getLbl("Verrai ora reindirizzato su PayPal per effettuare il pagamento..."), false))
                    .setTitle(cst.getCustomFont(Utility.mem().getLbl("PAYPALITEM"), true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.done)
                    .setHeaderColor(R.color.paypal)
                    .withDarkerOverlay(true)
                    .setCancelable(false)
                    .setPositiveText(cst.getCustomFont("Paga ora con PayPal", true))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The flag is set first, then the browser opens with the order id,
                            // then the order is replaced by a fresh empty one. When the user
                            // returns, onResume finishes the screen.
                            isRiparti = true;
                            Intent inter = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/formPayPal.php?IDLocation=" + Utility.mem().location + "&IDOrdine="+idOrdine));
                            startActivity(inter);
                            Utility.mem().ordine = new Ordine();
                        }
                    })
                    .show();
        }
       else   if (Utility.mem().ordine.payType.nome.toUpperCase().contains("STRIPE")) {
           new MaterialStyledDialog.Builder(this)
                   .setDescription(cst.getCustomFont(Utility.mem().getLbl(Utility.mem().getLbl("DESCRIPTIONREDIRECTSTRIPE")), false))
                   .setTitle(cst.getCustomFont(Utility.mem().getLbl(Utility.mem().getLbl("STRIPEITEM")), true))
                   .setStyle(Style.HEADER_WITH_ICON)
                   .setIcon(R.drawable.done)
                   .setHeaderColor(R.color.paypal)
                   .withDarkerOverlay(true)
                   .setCancelable(false)
                   .setPositiveText(cst.getCustomFont(Utility.mem().getLbl("PAYWITHSTRIPE"), true))
                   .onPositive(new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(MaterialDialog dialog, DialogAction which) {
                          isRiparti = true;
                           Intent inter = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/stripesyf/public/index.php?IDLocation=" + Utility.mem().location + "&IDOrdine="+idOrdine));
                           startActivity(inter);
                           Utility.mem().ordine = new Ordine();
                       }
                   })
                   .show();
       }
        else {
            new MaterialStyledDialog.Builder(this)
                    .setDescription(cst.getCustomFont(Utility.mem().getLbl("DESCRORDINEOK"),false))
                    .setTitle(cst.getCustomFont(Utility.mem().getLbl("TITLEORDINEOK"), true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.done)
                    .setHeaderColor(R.color.pricecolor)
                    .withDarkerOverlay(true)
                    .setPositiveText(cst.getCustomFont(Utility.mem().getLbl("OK"), true))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // For payments that are not online, confirming resets the order and
                            // leaves checkout at once.
                            Utility.mem().ordine = new Ordine();
                            riparti();
                        }
                    })
                    .show();
        }

    }

    /**
     * Marks riavvolgi in the shared state and closes this screen.
     */
    private void riparti() {
        Utility.mem().riavvolgi = true;
        finish();
    }

    /**
     * Parses the payment-type array and keeps each enabled type (abilitato "1") that fits the
     * current order, then binds the result to the list.
     */
    private void fillPagamenti(String res) {

        try {


            JSONArray jsonResponse = new JSONArray(res);


            for (int i=0; i<jsonResponse.length();i++) {
                try {

                    TipoPagamento tp = new TipoPagamento();
                    tp.loadData(jsonResponse, i);
                    // The branches are tried in order and the first match decides. Under the
                    // CONVENZIONE menu only types with Contanti "0" pass. DELIVERY keeps types
                    // with Delivery "1", TAKEAWAY or CONTACTLESS keeps Delivery "0", BUSINESS
                    // keeps Delivery "2", and no order type outside CONTACTLESS keeps every type.
                    if (tp.abilitato.equals("1")) {
                        if (Utility.mem().currentOtherTypeMenu.equals("CONVENZIONE")) {
                                if (tp.Contanti.equals("0"))  {
                                    tipiPagamento.add(tp);
                                }

                        }
                        else if (Utility.mem().currentOrderType.equals("DELIVERY") && tp.Delivery.equals("1")) {
                            // When the order needs weighing, types with Contanti "0" are skipped.
                            // For example, a delivery order with a weighed item keeps a type with
                            // Delivery "1" and Contanti "1", but drops one with Delivery "1" and
                            // Contanti "0".
                            if (Utility.mem().ordine.getRichiedePesata().equals("1") && tp.Contanti.equals("0")) {

                            } else {
                                tipiPagamento.add(tp);
                            }
                        } else if ((Utility.mem().currentOrderType.equals("TAKEAWAY") || Utility.mem().currentTipoMenu.equals("CONTACTLESS")) && tp.Delivery.equals("0")) {
                            if (Utility.mem().ordine.getRichiedePesata().equals("1") && tp.Contanti.equals("0")) {

                            } else {
                                tipiPagamento.add(tp);
                            }

                        }  else if (Utility.mem().currentOrderType.equals("") && !Utility.mem().currentTipoMenu.equals("CONTACTLESS") ) {
                            if (Utility.mem().ordine.getRichiedePesata().equals("1") && tp.Contanti.equals("0") ) {

                            } else {
                                tipiPagamento.add(tp);
                            }
                        }

                        else if (Utility.mem().currentOrderType.equals("BUSINESS") && tp.Delivery.equals("2") ) {
                            if (Utility.mem().ordine.getRichiedePesata().equals("1") && tp.Contanti.equals("0") ) {

                            } else {
                                tipiPagamento.add(tp);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // A bad entry is logged and skipped without losing the rest of the array.
                    Log.i("CITYPIZZA", "Error parse data" + ex.getMessage()+ "  "+ ex.getStackTrace());
                }

            }

            Log.i("GINUG", "QUI ARRIVOOO");
            ListView elencoPagamenti = (ListView)findViewById(R.id.listTipoPagamento);
            // The adapter and the click handler share tipiPagamento, so a row position indexes the
            // same list.
            elencoPagamenti.setAdapter(new TipoPagamentoAdapter(this, tipiPagamento, 100,R.layout.tipopagamento_list_layout));
            elencoPagamenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("GINGU", "CLICCATOOO");
                    TipoPagamento selectedPagamento = tipiPagamento.get(position);

                    refreshTotalPrice();
                }
            });
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());

        }

        // Runs even when parsing failed, keeping the address row consistent with the current order
        // type.
        mostraOMeno();
    }

    /**
     * Fills the labels, prefills the address, wires the submit button and the address focus
     * listener, then applies the theme.
     */
    private void initView() {

        ((TextView)findViewById(R.id.txtConsegnaA)).setText(Utility.mem().getLbl("CONSEGNAA"));
        EditText edt = (EditText)findViewById(R.id.edtAddress);

        // With the LIDO module and the CONTACTLESS menu, the address field shows extraData2 and is
        // locked.
        if (CityGram.getModulo("LIDO") && Utility.mem().currentTipoMenu.equals("CONTACTLESS")) {
            edt.setText(Utility.mem().extraData2);
            edt.setEnabled(false);
        }
        else edt.setText(Utility.mem().getUserLogged(this).address);
        ((TextView)findViewById(R.id.txtPag)).setText(Utility.mem().getLbl("PAGAMENTO"));
        Button btnProcedi = (Button) findViewById(R.id.bttFinisciTutto);
        btnProcedi.setText(Utility.mem().getLbl("PROCEDI"));
        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOrdine();
            }
        });


        // Leaving the field starts a new coverage check. Entering it marks a check as pending, so
        // doOrdine cannot submit an address that is still being edited.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              if (!hasFocus) {
                  startCheckGeofence();
              }
              else {
                  if (CityGram.getModulo("GEOFENCE") || CityGram.getModulo("GEOFENCERANGE")) calculatingGeofence = true;
              }
            }
        });

        customizzami();
    }

    /**
     * Validates and submits the order. The checks run in a fixed order, and each failed check
     * shows a message or opens the needed screen and returns.
     */
    private void doOrdine() {
        Log.i("GINGU", "SI 1");
        // With a check pending, focus moves from the address field to the button. Losing focus
        // fires the listener set in initView, which starts the check, and the user has to tap
        // again once it has finished.
        if (calculatingGeofence) {
            Button btFinisciTutto = (Button) findViewById(R.id.bttFinisciTutto);
            EditText edt = ((EditText) findViewById(R.id.edtAddress));
            edt.clearFocus();
            btFinisciTutto.requestFocus();
            return;
        }
        Log.i("GINGU", "SI 2");
        // A payment choice is required only when there is something to pay.
        if (Utility.mem().ordine.payType==null && Utility.mem().ordine.calcolaPrice(true,true) > 0) {
            Utility.mem().showError(Utility.mem().getLbl("ERRORNOPAGAMENTO"),this);
            return;
        }

        // For a zero total a type is picked for the user: the last entry with Contanti "1", since
        // the loop does not stop at the first, or else the first entry. For example, [card, cash
        // A, cash B] yields cash B. At least one type must have been loaded.
        if (Utility.mem().ordine.payType==null) {
            for (int i=0; i<tipiPagamento.size();i++) {
                if (tipiPagamento.get(i).Contanti.equals("1")) {
                    Utility.mem().ordine.payType = tipiPagamento.get(i);
                }
            }

            if (Utility.mem().ordine.payType==null) {
                Utility.mem().ordine.payType = tipiPagamento.get(0);
            }
        }

        Log.i("GINGU", "SI 3");

        // For delivery payments, when there are several points or zone mode is on and the order
        // still has no delivery point, the point button is clicked to open the city chooser. This
        // does not happen in range mode.
        if ((Utility.mem().punticonsegna!=null) && (Utility.mem().punticonsegna.size() > 1 || CityGram.getModulo("GEOFENCE")) && (Utility.mem().ordine.puntoConsegna==null || Utility.mem().ordine.puntoConsegna.id.equals("")) && Utility.mem().ordine.payType.Delivery.equals("1") && !CityGram.getModulo("GEOFENCERANGE")) {
            Button btSelcitta = (Button) findViewById(R.id.bttSelCitta);
            btSelcitta.performClick();
            return;
        }

        Log.i("GINGU", "SI 4");

        EditText edt = (EditText)findViewById(R.id.edtAddress);
        // An empty address blocks payment types with Delivery "1", except payment type id "3" and
        // orders under the CONVENZIONE menu.
        if (edt.getText().toString().trim().equals("") && !Utility.mem().ordine.payType.id.equals("3") && !Utility.mem().currentOtherTypeMenu.equals("CONVENZIONE")) {
            if (Utility.mem().ordine.payType.Delivery.equals("1"))  {
                Utility.mem().showError(Utility.mem().getLbl("ERRINDIRIZZODICONSEGNA"),this);
                return;
            }
        }

        Log.i("GINGU", "SI 5");

        // Zone mode requires a zone from the server lookup for delivery payments, and range mode
        // requires posizioneGestita. The CONVENZIONE menu skips both checks.
        if (CityGram.getModulo("GEOFENCE") && Utility.mem().ordine.zona==null && Utility.mem().ordine.payType.Delivery.equals("1") && !Utility.mem().currentOtherTypeMenu.equals("CONVENZIONE")) {
            Utility.mem().showError(Utility.mem().getLbl("POSIZIONENONGESTITA"),this);
            return;
        }

        Log.i("GINGU", "SI 6");

        if (!posizioneGestita && CityGram.getModulo("GEOFENCERANGE") && Utility.mem().ordine.payType.Delivery.equals("1")  && !Utility.mem().currentOtherTypeMenu.equals("CONVENZIONE"))  {
            Utility.mem().showError(Utility.mem().getLbl("POSIZIONENONGESTITA"),this);
            return;
        }


        // In LIDO contactless and kiosk mode, the order takes the logged user if there is one, or
        // else a blank User, and the typed text is not stored as the user's address. Otherwise the
        // typed address is written into the logged user before that user becomes the order's user.
        if ((CityGram.getModulo("LIDO") && Utility.mem().currentTipoMenu.equals("CONTACTLESS"))
                || (Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1"))) {
            Utility.mem().ordine.utente = Utility.mem().getUserLogged(this);
            if ( Utility.mem().ordine.utente==null) Utility.mem().ordine.utente = new User();
        }
        else {
            Utility.mem().getUserLogged(this).address = edt.getText().toString();
            Utility.mem().ordine.utente = Utility.mem().getUserLogged(this);
        }
        EditText edtNote = (EditText) findViewById(R.id.edtNote);

        if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null) {
            if (Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
                // Kiosk orders carry the "Kiosk" marker, and the typed text goes into both
                // extraData2 and extraData3.
                Utility.mem().extraData1 = "Kiosk";
                Utility.mem().extraData2 = "" + edt.getText();
                Utility.mem().extraData3 = "" + edt.getText();
            }
        }


        // With the RICHIEDIPOSATE module the cutlery dialog sends the order. Otherwise the
        // progress dialog opens and the order is sent at once with the notes. Either way the
        // dialog field is set before inviaOra is called.
        if (CityGram.getModulo("RICHIEDIPOSATE")) {
            showRichiediPosate();
        }
        else {
          dialog = ProgressDialog.show(this, "", new Custom().getCustomFont(Utility.mem().getLbl("Sto inviando l'ordine, un attimo..."), false), true);
            Utility.mem().ordine.inviaOra(this,edtNote.getText().toString());
        }
    }

    /**
     * Builds a dialog holding a message label and a numeric field for the number of cutlery sets.
     * The positive button carries the NOPOSATE label and sends the notes unchanged. The negative
     * button carries SIPOSATE and needs a valid count.
     */
    private void showRichiediPosate() {
        Custom cst = new Custom();

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final TextView lblMsg = new TextView(this);
        lblMsg.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.i("GINGU", ((EditText)view).getText().toString());
                // Each key event validates the whole text again. A count from 1 up to the number
                // of food dishes on the order is accepted and kept as text. For example, with 3
                // dishes, typing 4 shows POSATENONVALIDE with [QUANTE] replaced by 3 and clears
                // the count. Text that is not a number leaves okPosate false, as set at the start.
                okPosate = false;
                try {
                    Integer val = Integer.parseInt(((EditText)view).getText().toString());
                    if (val> 0 && val <= Utility.mem().ordine.getNumFoodPietanze()) {
                        quantePosate = val.toString();
                        lblMsg.setText(Utility.mem().getLbl(""));
                        okPosate = true;
                    }
                    else {
                        lblMsg.setText(cst.getCustomFont(Utility.mem().getLbl("POSATENONVALIDE").replace("[QUANTE]", Utility.mem().ordine.getNumFoodPietanze() +""), false));
                        quantePosate = "";
                        okPosate = false;
                    }

                }

                catch (Exception ex) {
                    Log.i("GINGU", ex.getMessage());
                }





                // Returning false lets the field handle the key as usual.
                return false;
            }
        });

        editText.setHint(Utility.mem().getLbl("SCRIVINUMPOSATE")+"...");

        ll.addView(lblMsg);
        ll.addView(editText);


        new MaterialStyledDialog.Builder(this)
                .setDescription(cst.getCustomFont(Utility.mem().getLbl("BODYRICHIEDIPOSATE"), false))
                .setTitle(cst.getCustomFont(Utility.mem().getLbl("TITLERICHIEDIPOSATE"), true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(Color.parseColor(Utility.mem().ColorTabBar))
                .withDarkerOverlay(true)
                .setCancelable(false)
                .setCustomView(ll,20, 10,20,10)
                .setPositiveText(cst.getCustomFont(Utility.mem().getLbl("NOPOSATE"), true))
                .setNegativeText(cst.getCustomFont(Utility.mem().getLbl("SIPOSATE"), true))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {


                        Log.i("GINGU", "POSATE:" + okPosate);

                        // An invalid count opens a new copy of this dialog, with a fresh field and
                        // label. The message is written to the label of the dialog being closed.
                        if (!okPosate) {
                            lblMsg.setText(cst.getCustomFont(Utility.mem().getLbl("CORREGGIPOSATE"), false));
                           showRichiediPosate();
                        }
                        else {
                            lblMsg.setText("");
                            Custom cst = new Custom();
                            LastStepCartActivity.this.dialog = ProgressDialog.show(LastStepCartActivity.this, "", cst.getCustomFont(Utility.mem().getLbl("Sto inviando l'ordine, un attimo..."), false), true);
                            String note =((EditText)findViewById(R.id.edtNote)).getText().toString();
                            // The count is appended to the notes. For example, notes "No onions"
                            // with count 2 become "No onions - ", then the RICHIESTAPOSATE label,
                            // then ": 2".
                            if (!quantePosate.equals("")) note = note + " - " + Utility.mem().getLbl("RICHIESTAPOSATE") + ": " + quantePosate;
                            Log.i("GINGU", "NOTE POSATE:" + note);
                            Utility.mem().ordine.inviaOra(LastStepCartActivity.this,note);
                        }

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        lblMsg.setText("");
                        Custom cst = new Custom();
                        LastStepCartActivity.this.dialog = ProgressDialog.show(LastStepCartActivity.this, "", cst.getCustomFont(Utility.mem().getLbl("Sto inviando l'ordine, un attimo..."), false), true);
                        EditText edtNote = (EditText) findViewById(R.id.edtNote);
                        Log.i("GINGU", "VADO ORDINE");
                        Utility.mem().ordine.inviaOra(LastStepCartActivity.this,edtNote.getText().toString());
                    }
                })
                .show();
    }



    /**
     * Written by the key listener in showRichiediPosate and read by its SIPOSATE button; they are
     * fields so the anonymous listeners can share and change them.
     */
    private Boolean okPosate = false;
    private String quantePosate = "";

    /**
     * Applies the shared theme colors to the status bar (from Lollipop on, where setStatusBarColor
     * exists), the action bar, the submit button and the labels, then sets fonts and sizes.
     */
    private void customizzami() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        Button btFatto = (Button) findViewById(R.id.bttFinisciTutto);
        btFatto.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        btFatto.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        ((TextView)findViewById(R.id.txtConsegnaA)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((TextView)findViewById(R.id.txtConsegna)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((TextView)findViewById(R.id.txtAttesa)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((TextView)findViewById(R.id.txtNote)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((TextView)findViewById(R.id.txtNote)).setText(Utility.mem().getLbl("NOTE"));
        ((TextView)findViewById(R.id.txtNote)).setHint(Utility.mem().getLbl("DETTAGLIONOTE"));
        ((TextView)findViewById(R.id.txtNote)).setHintTextColor(Color.parseColor("#eeeeee"));
        ((TextView)findViewById(R.id.txtPag)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((TextView)findViewById(R.id.txtTotali)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        // When weighing is needed, the total heading gets a small footnote line starting with an
        // asterisk, matching the one added to the price.
        if (Utility.mem().ordine.getRichiedePesata().equals("1")) {
            ((TextView)findViewById(R.id.txtTotali)).setText(Html.fromHtml(Utility.mem().getLbl("TOTDAPAGARE") + "<br/><small>*"+Utility.mem().getLbl("TOTALERICHIEDEPESATA") + "</small>"));
        } else {
            ((TextView)findViewById(R.id.txtTotali)).setText(Utility.mem().getLbl("TOTDAPAGARE"));
        }

        ((TextView)findViewById(R.id.txtPriceTotal)).setTextColor(Color.parseColor(Utility.mem().ColorPrice));



        Custom cst = new Custom();
        cst.setFontButton((Button) findViewById(R.id.bttFinisciTutto), true, 24, true);

        cst.setFontText((TextView) findViewById(R.id.txtConsegna), true, 16);
        cst.setFontText((TextView) findViewById(R.id.txtConsegnaA), true, 18);
        cst.setFontText((TextView) findViewById(R.id.txtAttesa), false, 18);
        cst.setFontText((TextView) findViewById(R.id.txtNote), false, 18);
        cst.setFontText((TextView) findViewById(R.id.txtPag), true, 18);
        cst.setFontText((TextView) findViewById(R.id.txtTotali), false, 22);
        cst.setFontText((TextView) findViewById(R.id.txtPriceTotal), false, 22);

        cst.setCustomActionBar(getSupportActionBar());

    }
}
