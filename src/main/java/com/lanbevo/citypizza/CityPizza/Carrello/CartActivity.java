/*
 * Shows the shared order held in Utility.mem().ordine as the cart screen: its dishes, a total, the
 * delivery time and a button to move on. On every resume, rinfrescaTutto rebuilds the screen:
 * loadCart lists the dishes and adds negative-priced coupon ("C") and user-credit ("B") rows to
 * the order's own list, then the time, total and minimum-order warnings are redrawn. A coupon code
 * typed in a dialog is POSTed to the service, and fillCoupon stores the reply as the order's
 * coupon and reloads the list. Removing a dish also drops the coupon. The final button either
 * checks the minimums and routes to QR, login or the last checkout step, or, in contactless menus,
 * only shows a call-the-waiter message.
 */
package com.lanbevo.citypizza.CityPizza.Carrello;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.CouponItem;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.QRCode.QRCodeActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.Utente.AccediActivity;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity show total price and current ordering detail
 */


public class CartActivity extends AppCompatActivity {

    /**
     * List bound to the ListView. After loadCart it is the same object as the order's pietanze
     * list, not a copy, so rows added through it change the order too.
     */
    public List<Pietanza> itemsCart = new ArrayList<>();


    /**
     * The layout must be set before the title and initView run, since both look up views in it.
     * The kiosk layout also needs sistemaVistaKiosk to hide the time and coupon controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Kiosk mode is switched on by the kioskMode string resource being exactly "1". Any other
        // value gives the normal cart layout.
        if (this.getApplicationContext().getResources().getString(R.string.kioskMode)!=null && this.getApplicationContext().getResources().getString(R.string.kioskMode).equals("1")) {
            setContentView(R.layout.activity_cart_kiosk);
            sistemaVistaKiosk();
        } else setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(Utility.mem().getLbl("ILTUOORDINE"));
        initView();



        // Registers the Calligraphy interceptor, whose default font is applied to views inflated
        // through the ViewPump-wrapped context set up in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * The close menu is inflated only in kiosk mode. Returning true lets the menu show, and
     * outside kiosk mode it is simply empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getResources().getString(R.string.kioskMode)!=null && getResources().getString(R.string.kioskMode).equals("1")){
            getMenuInflater().inflate(R.menu.menukiosk, menu);
            Log.i("GINGU","SONO IN CREATE");



        }
        return true;
    }












    /**
     * The kiosk menu's close item ends this screen. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_chiudi:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * INVISIBLE hides these views but keeps their space in the layout, so the kiosk layout keeps
     * its positions. It must run after setContentView, or findViewById finds nothing.
     */
    private void sistemaVistaKiosk(){
        findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
        findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);
        findViewById(R.id.bttAddCoupon).setVisibility(View.INVISIBLE);
    }

    /**
     * Wrapping the base context is what lets the ViewPump font interceptor act on this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Every return to this screen, for example after OrarioActivity or a login, redraws everything
     * from the shared order. This picks up a new time, a logged-in user's credit, or changed
     * dishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When the shared riavvolgi flag is set, the screen asks to close. finish() only schedules
        // the close, so the refresh below still runs in this same call.
        if(Utility.mem().riavvolgi==true){
            this.finish();
        }
        rinfrescaTutto();
    }



    /**
     * Order matters: loadCart first rebuilds the list with its coupon and credit rows, then the
     * time text and the total are drawn. The info banner first shows the service date and time,
     * and the checks below may replace it with a warning.
     */
    private void rinfrescaTutto(){
        loadCart();
        costruisciOrario();
        refreshTotalPrice();

        TextView txtAttesa = (TextView) findViewById(R.id.txtAttesa);
        txtAttesa.setText(Utility.mem().testoAttesa);

        TextView txtInfo = (TextView) findViewById(R.id.txtInfoOrario);
        txtInfo.setText(Utility.mem().dataoraservizio);
        txtInfo.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));

        // Minimums apply to every order type except TAKEAWAY. The dish count is checked before the
        // amount, so only one warning shows. For example, with NumMinPietanze 2 and one food dish,
        // the banner shows the count message with [NUM] replaced by 2 on the warning colour. The
        // amount check uses calcolaPrice(false,false).
        if (!Utility.mem().currentOrderType.equals("TAKEAWAY")) {
            if (Utility.mem().NumMinPietanze > Utility.mem().ordine.getNumFoodPietanze()) {
                txtInfo.setText(Utility.mem().getLbl("AGGIUNGIALMENOPIETANZE").replace("[NUM]", "" + Utility.mem().NumMinPietanze));
                txtInfo.setBackgroundColor(getResources().getColor(R.color.warning));
            } else if (Utility.mem().ImportoMinimo > Utility.mem().ordine.calcolaPrice(false,false)) {
                txtInfo.setText(Utility.mem().getLbl("AGGIUNGIALMENOIMPORTO").replace("[NUM]", "" + Utility.getPriceFormat(Utility.mem().ImportoMinimo)));
                txtInfo.setBackgroundColor(getResources().getColor(R.color.warning));
            }
        }



        Button bttFinisciTutto = findViewById(R.id.bttFinisciTutto);
        // With an empty menu type, "APP", or the LIDO or BUSINESS module, the button leads to
        // checkout. Any other menu type, such as a contactless table menu, switches the screen to
        // the waiter-call mode in the else branch.
        if(Utility.mem().currentTipoMenu.equals("") || Utility.mem().currentTipoMenu.equals("APP") || CityGram.getModulo("LIDO") || CityGram.getModulo("BUSINESS")){
            bttFinisciTutto.setText(Utility.mem().getLbl("VAIALLOSTEPFINALE"));
            bttFinisciTutto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // checkMinimi shows its own error or opens the time picker. A true result just
                    // stops navigation here.
                    if(checkMinimi()) return;

                    Utility u = new Utility();
                    // Routing is checked in order: LIDO with a CONTACTLESS menu goes to the QR
                    // screen, and kiosk mode goes straight to the last step with no login.
                    // Otherwise the user must be logged in first.
                    if(CityGram.getModulo("LIDO") && Utility.mem().currentTipoMenu.equals("CONTACTLESS")){
                        Intent i = new Intent(  getApplicationContext(),
                                QRCodeActivity.class);
                        startActivity(i);
                    }
                    else if(Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")){
                        Intent i = new Intent(  getApplicationContext(),
                                LastStepCartActivity.class);
                        startActivity(i);
                    }
                    else if(u.getUserLogged(getApplicationContext())==null){

                        Intent i = new Intent(  getApplicationContext(),
                                AccediActivity.class);
                        startActivity(i);
                    }else {

                        Intent i = new Intent(  getApplicationContext(),
                                LastStepCartActivity.class);
                        startActivity(i);
                    }

                }
            });
        }else{
            // Contactless mode reuses the time and wait views for fixed labels, swaps the clock
            // image for cutlery, and hides the time and coupon buttons. The button then only shows
            // a message telling the customer to call the waiter.
            TextView txtConsegna = (TextView) findViewById(R.id.txtConsegna);
            txtConsegna.setText(Utility.mem().getLbl("TITLECONTACTLESS"));

            TextView txtAttesaContact = (TextView) findViewById(R.id.txtAttesa);
            txtAttesaContact.setText(Utility.mem().getLbl("DESCRCONTACTLESS"));

            TextView txtInfoContact = (TextView) findViewById(R.id.txtInfoOrario);
            txtInfoContact.setText(Utility.mem().getLbl("SUBTITLECONTACTLESS"));

            ImageView imgTempo = (ImageView) findViewById(R.id.imgTempo);
            imgTempo.setImageResource(R.drawable.posate);

            Button bttModOrario = (Button) findViewById(R.id.bttCambiaOra);
            bttModOrario.setVisibility(View.INVISIBLE);

            Button bttCoupon = (Button) findViewById(R.id.bttAddCoupon);
            bttCoupon.setVisibility(View.INVISIBLE);

            bttFinisciTutto.setText(Utility.mem().getLbl("COMUNICACAMERIERE"));
            bttFinisciTutto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Utility.mem().showMSG(Utility.mem().getLbl("PRONTOADORDINARE"), Utility.mem().getLbl("TITLECONTATTACAMERIERE"),CartActivity.this);
                }
            });
        }

    }




    /**
     * The total uses calcolaPrice(true,true), while the coupon minimum and the credit cap use
     * calcolaPrice(true,false), so the two figures can differ.
     */
    private void refreshTotalPrice() {
        TextView txtPrice = (TextView) findViewById(R.id.txtPriceTotal);
        txtPrice.setText(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true,true)));

        // The asterisk matches the starred note that initView adds under the total label when some
        // items must be weighed.
        if(Utility.mem().ordine.getRichiedePesata().equals("1"))
            txtPrice.setText(txtPrice.getText()+"*");
    }

    /**
     * Rebuilds the list from the shared order. The checkout button is shown or hidden, then one
     * coupon row and one credit row are added (after any earlier ones are removed), the total is
     * refreshed, and a new adapter is bound. Any exception is only logged, which leaves the list
     * as it was.
     */
    private void loadCart() {
        Button bttFinisciTutto=null;
        try {
            ListView lv = (ListView) findViewById(R.id.listCartItems);
            // A plain reference assignment: from here on, itemsCart and ordine.pietanze are one
            // list, which the item-click handler relies on.
            itemsCart = Utility.mem().ordine.pietanze;
            bttFinisciTutto = (Button) findViewById(R.id.bttFinisciTutto);
            // With an empty cart the checkout button is hidden. The coupon and credit rows, which
            // stay in the list from the last refresh, do not count as items here.
            if (Utility.mem().ordine.calcolaQuantita() == 0)
                bttFinisciTutto.setVisibility(View.INVISIBLE);
            else
                bttFinisciTutto.setVisibility(View.VISIBLE);

            Log.i("GINGU","QUI COUNPON6");
            // The coupon becomes a one-unit row priced at minus its discount. For example, a
            // discount of 3 gives a row of -3. The old "C" row is removed first, so repeated
            // refreshes keep a single coupon row.
            if(Utility.mem().ordine.coupon != null)
            {
                clearOldCoupons();
                Pietanza pp = new Pietanza();
                pp.price = - Utility.mem().ordine.coupon.calcolaSconto();
                pp.quantita=1;
                pp.feb ="C";
                pp.value = Utility.mem().ordine.coupon.icon+" "+Utility.mem().ordine.coupon.code;
                itemsCart.add(pp);
            }

            // Credit only appears for a logged-in user with a positive credit. The previous "B"
            // row is removed first, for the same reason as the coupon row.
            if(Utility.mem().getUserLogged(Utility.mem().ma)!=null && Utility.mem().getUserLogged(Utility.mem().ma).credito>0){
                clearOldCrediti();
                Pietanza pp = new Pietanza();

                // When the credit exceeds the order total, the row cancels the whole total. For
                // example, credit 30 against a total of 20 gives a row of -20; otherwise the row is
                // the whole credit, e.g. -5 against a total of 20.
                if(Utility.mem().getUserLogged(Utility.mem().ma).credito > Utility.mem().ordine.calcolaPrice(true,false)) pp.price = -Utility.mem().ordine.calcolaPrice(true,false);
                else pp.price = -Utility.mem().getUserLogged(Utility.mem().ma).credito;

                pp.quantita=1;
                pp.feb ="B";
                pp.value = Utility.mem().getLbl("CREDITOUTENTE");
                itemsCart.add(pp);
            }


            Log.i("GINGU","QUI COUNPON7");

            refreshTotalPrice();
            Log.i("GINGU","QUI COUNPON8");
            // A new adapter is built on every refresh, over the shared list, which now includes
            // the coupon and credit rows.
            CartAdapter adapter = new CartAdapter(this, itemsCart, 100, R.layout.cartitem_list_layout, false);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.i("GINGU","CLICCATOOO");
                    // The position indexes ordine.pietanze directly. This works because the
                    // adapter shows that same list.
                    Pietanza pp = Utility.mem().ordine.pietanze.get(position);
                    // Coupon ("C") and credit ("B") rows cannot be removed
                    if(pp.feb != null && pp.feb.equals("C")){
                    }else{
                        if("B".equals(pp.feb)){
                        }
                        else
                            showDialogToRemove(position);
                    }


                }
            });
        } catch (Exception ex) {
            Log.i("ERRORE JsonARRAY QUI", ex.getMessage());
        }
    }

    /**
     * Removes only the first row marked "B" and then stops. loadCart adds at most one per refresh,
     * so one removal keeps the count at one.
     */
    private void clearOldCrediti(){
        for(int i=0; i<itemsCart.size(); i++){
            if(itemsCart.get(i).feb.equals("B")){
                itemsCart.remove(i);
                return;
            }
        }
    }


    /**
     * Same single-removal approach as clearOldCrediti, for the coupon row marked "C".
     */
    private void clearOldCoupons(){
        for(int i=0; i<itemsCart.size(); i++){
            if(itemsCart.get(i).feb.equals("C")){
                itemsCart.remove(i);
                return;
            }
        }
    }

    /**
     * Asks to confirm before removing the row at idx from the order. The neutral button just
     * closes the dialog.
     */
    private void showDialogToRemove(final int idx){
        Custom cc=new Custom();
        new MaterialStyledDialog.Builder(this)
                .setDescription(cc.getCustomFont(Utility.mem().getLbl("DESCRRIMUOVICART"), false))
                .setTitle(cc.getCustomFont(Utility.mem().getLbl("RIMUOVITOPICTITLE"), true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(cc.getCustomFont(Utility.mem().getLbl("TITLERIMUOVICARTITEM"), true))
                .setNeutralText(cc.getCustomFont(Utility.mem().getLbl("ANNULLA"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // After a dish is removed, the coupon row and the order's coupon are both
                        // cleared. The coupon must then be applied again, which rechecks its
                        // minimum value against the new total in fillCoupon. rinfrescaTutto then
                        // rebuilds the list and re-adds the credit row.
                        Utility.mem().ordine.pietanze.remove(idx);
                        clearOldCoupons();
                        Utility.mem().ordine.coupon = null;
                        rinfrescaTutto();
                    }
                })
                .show();
    }

    /**
     * With no time chosen yet, the order is shown as delivered as soon as possible. checkMinimi
     * still requires a time before checkout.
     */
    private void costruisciOrario() {
        TextView dsc = (TextView) findViewById(R.id.txtConsegna);
        if (Utility.mem().ordine.orario != null) {
            dsc.setText("Consegna " + Utility.mem().ordine.orario.value);
        } else {
            dsc.setText(Utility.mem().getLbl("CONSEGNAAPPENAPOSSIBILE"));
        }
    }

    /**
     * customizzami runs first so colours and fonts are set before the labels below are filled in.
     * The time button opens OrarioActivity, whose choice shows up on the next onResume.
     */
    private void initView() {
        customizzami();

        Button btt = (Button) findViewById(R.id.bttCambiaOra);

        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OrarioActivity.class);
                startActivity(intent);
            }
        });
        btt.setText(Utility.mem().getLbl("CAMBIA"));

        TextView tt = (TextView) findViewById(R.id.txtTotali);
        tt.setText(Utility.mem().getLbl("TOTDAPAGARE"));
        // When the order needs weighing, the label is rebuilt as HTML with a small starred note on
        // a second line.
        if (Utility.mem().ordine.getRichiedePesata().equals("1"))
            tt.setText(Html.fromHtml(Utility.mem().getLbl("TOTDAPAGARE")+"<br/><small>*"+Utility.mem().getLbl("TOTALERICHIEDEPESATA")+"</small>"));

        final Button btnCoupon = (Button) findViewById(R.id.bttAddCoupon);
        Log.i("GINGU","COUPON:"+CityGram.getModulo("COUPONSCONTO"));
        // The coupon button only works when the COUPONSCONTO module is on. Otherwise it is hidden
        // but keeps its layout space.
        if(CityGram.getModulo("COUPONSCONTO")){
            btnCoupon.setText(Utility.mem().getLbl("HAICODICESCONTO"));
            btnCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInputCoupon();
                }
            });
        }
        else{btnCoupon.setVisibility(View.INVISIBLE);}
    }


    private void showRequireLogin(){
        Utility.showLoginDialog(this,false);
    }

    /**
     * Needs a logged-in user with a non-empty token, because the token is sent with the code.
     * Otherwise the login dialog is shown instead.
     */
    private void showInputCoupon() {
        // The null check comes first, so the token is only read when a user exists.
        if(Utility.mem().getUserLogged(this)==null || "".equals(Utility.mem().getUserLogged(this).token)){
            showRequireLogin();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(this);
        edt.setHint(Utility.mem().getLbl("INSERISCICODICE") + "...");
        layout.addView(edt);


        int co = Color.parseColor(Utility.mem().ColorBgBtn);

        new MaterialStyledDialog.Builder(this)
                .setTitle(Utility.mem().getLbl("ADDCOUPONTITLE"))
                .setDescription(Utility.mem().getLbl("ADDCOUPONDESCR"))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(co)
                .setCustomView(layout, 20, 10, 20, 10)
                .setPositiveText(Utility.mem().getLbl("APPLICA"))
                .setNegativeText(Utility.mem().getLbl("ANNULLA"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        tryToApplyCoupon(edt.getText().toString());
                    }
                }).show();
    }

    /**
     * Sends the typed code to the getCoupon action of the service, passing location and language
     * in the query and the code and token as form fields. The reply is passed to fillCoupon.
     */
    private void tryToApplyCoupon(String code) {
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
            return;
        }
        // The first argument turns off the library's NoHttpResponseException workaround. 80 and
        // 443 are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);


        String tk ="";
        if(Utility.mem().getUserLogged(this)!=null)tk=Utility.mem().getUserLogged(this).token;


        RequestParams rp = new RequestParams();
        rp.add("Codice", code);
        rp.add("token", tk);


        Log.i("Codice", code);

        Log.i("url",Utility.mem().urlService + "?action=getCoupon&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang);

        // The callback runs when the request finishes, after this method has returned. Only a
        // success reply reaches fillCoupon.
        client.post(Utility.mem().urlService + "?action=getCoupon&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang,rp, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("COUPON",responseString);
                fillCoupon(responseString);
            }

            // A failed request is only logged, so the user sees no message and the coupon is left
            // unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.i("GINGU","ERROR");
            }
        });




    }

    /**
     * The reply is read two ways: an object with an "error" key means an invalid code, and an
     * array holds coupon data. Parsing an array as an object throws, which moves on to the array
     * branch.
     */
    private void fillCoupon(String responseString) {

        try{
            JSONObject json=new JSONObject(responseString);
            // In org.json, getString throws when the key is missing instead of returning null. So
            // any object that has an "error" key shows the error, and one without it falls into
            // the catch.
            if(json.getString("error")!=null){
                Log.i("GINGU","E' un errore");
                Utility.mem().showError(Utility.mem().getLbl("NONVALIDO"), this);
                return;
            }
        }catch (Exception ex){Log.i("GINGU","Non è un errore");}

        try {
            Log.i("GINGU","QUI COUNPON1");
            // Each element is loaded as a coupon, and each accepted one replaces the order's
            // coupon and reloads the cart. With several elements, the last accepted one stays.
            JSONArray j = new JSONArray(responseString);
            Log.i("GINGU","QUI COUNPON2");
            for (int i = 0; i < j.length(); i++) {
                Log.i("GINGU","QUI COUNPON3");
                try {
                    CouponItem cp = new CouponItem();
                    cp.loadData(j, i);

                    Log.i("GINGU","QUI COUNPON4");

                    // The coupon only applies if the order reaches its minimum. For example,
                    // minValue 15 against a total of 12 shows the message with [MINVALUE] set to
                    // 15 and stops the loop without applying.
                    if(cp.minValue > Utility.mem().ordine.calcolaPrice(true, false)){
                        Utility.mem().showError(Utility.mem().getLbl("CODICEVALIDOMAIMPORTONONSUFFICIENTE").replace("[MINVALUE]",""+cp.minValue), this);
                        return;
                    }
                    Log.i("GINGU","QUI COUNPON5");

                    // Storing the coupon on the order is what makes loadCart add its negative row
                    // and the total include the discount.
                    Utility.mem().ordine.coupon = cp;

                    loadCart();

                } catch (Exception ex2) {
                    Log.i("CITYPIZZA", "Error parse data" + ex2.getMessage() + "  " + ex2.getStackTrace());
                }
            }
        }
        catch(Exception ex1){
            //Error JSON
            Log.i("ERRORE JsonARRAY", ex1.getMessage());


        }

    }

    /**
     * Returns true when checkout must stop. For non-TAKEAWAY orders it runs the same
     * count-then-amount checks as the banner, but as error dialogs. It then requires a delivery
     * time and, when missing, clicks the change-time button to open the time picker.
     */
    private boolean checkMinimi() {
        if(!Utility.mem().currentOrderType.equals("TAKEAWAY")) {
            if (Utility.mem().NumMinPietanze > Utility.mem().ordine.getNumFoodPietanze()) {
                Utility.mem().showError(Utility.mem().getLbl("AGGIUNGIALMENOPIETANZE").replace("[NUM]", "" + Utility.mem().NumMinPietanze), this);
                return true;
            } else if (Utility.mem().ImportoMinimo > Utility.mem().ordine.calcolaPrice(false,false)) {
                Utility.mem().showError(Utility.mem().getLbl("AGGIUNGIALMENOIMPORTO").replace("[NUM]", "" + Utility.getPriceFormat(Utility.mem().ImportoMinimo)), this);
                return true;
            }
        }
        // performClick runs the listener set in initView, so the user lands on OrarioActivity and
        // can try again after choosing a time.
        if(Utility.mem().ordine.orario==null){
            Button btt = (Button) findViewById(R.id.bttCambiaOra);
            btt.performClick();
            return true;
        }
        return false;
    }

    /**
     * Colours the action bar, status bar, texts and buttons from the colour strings in
     * Utility.mem(). Color.parseColor throws on any string it cannot parse.
     */
    private void customizzami() {
        Log.i("GINGU","SONO IN CART");
        // setStatusBarColor exists only from API 21. The flag is needed for the window to draw the
        // status bar background in that colour.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        TextView txtInfo = (TextView) findViewById(R.id.txtInfoOrario);
        txtInfo.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));
        txtInfo.setTextColor(Color.parseColor(Utility.mem().ColorBg));

        Button btnCambia = (Button) findViewById(R.id.bttCambiaOra);
        btnCambia.setTextColor(Color.parseColor(Utility.mem().ColorBgBtn));

        Button btnFinci = (Button) findViewById(R.id.bttFinisciTutto);
        btnFinci.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        // MULTIPLY tints the button's existing background drawable rather than replacing it, so
        // its shape stays and takes the button colour.
        btnFinci.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        TextView txtTotale = (TextView) findViewById(R.id.txtTotali);
        txtTotale.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView txtConsegna = (TextView) findViewById(R.id.txtConsegna);
        txtConsegna.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView txtAttesa = (TextView) findViewById(R.id.txtAttesa);
        txtAttesa.setTextColor(Color.parseColor(Utility.mem().ColorText));

        Custom cc=new Custom();
        cc.setFontText((TextView) findViewById(R.id.txtConsegna),true,16);
        cc.setFontText((TextView) findViewById(R.id.txtAttesa),false,16);
        cc.setFontTextLeaveColor((TextView) findViewById(R.id.txtInfoOrario),false,14);
        cc.setFontButton((Button) findViewById(R.id.bttCambiaOra),true,16,true);
        cc.setFontButton((Button) findViewById(R.id.bttAddCoupon),true,18,true);
        cc.setFontText((TextView) findViewById(R.id.txtTotali),true,22);
        cc.setFontText((TextView) findViewById(R.id.txtPriceTotal),true,22);
        cc.setFontButton((Button) findViewById(R.id.bttFinisciTutto),true,24,true);
        cc.setCustomActionBar(getSupportActionBar());



    }
}
