/*
 * Shows the ordering menu: it fetches menu sections and then the dishes (pietanze) from the web
 * service, groups the dishes into a grid, and builds a horizontal row of section buttons that
 * scroll the grid. onCreate picks the kiosk or the standard layout and starts two chained
 * requests: loadTipiAlimenti runs first, then loadData, then fillPietanze, which builds the
 * buttons and calls riempiLista to bind the grid adapter. A bottom cart bar shows the quantity and
 * price of the current order and opens the cart. The delivery-time header, colours and order data
 * come from the shared Utility.mem() object, which other screens also change; onResume re-reads
 * it.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.provider.AlarmClock;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.Model.Sezione;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderActivity extends AppCompatActivity {
    /**
     * Adapter for the dish grid; riempiLista creates it on its first call and reuses it afterwards
     * with the same pietanze list.
     */
    private PietanzeListAdapter tlaPiet;
    private PietanzeListAdapter tlaBev;
    private ProgressDialog dialog;
    /**
     * Filled by fillTipiAlimenti from the getTipiAlimenti response and cleared at the start of
     * loadTipiAlimenti.
     */
    public  List<Sezione> sezioni = new ArrayList<Sezione>();
    public  List<Sezione> sezioniBevande = new ArrayList<Sezione>();
    /**
     * Dishes in the order the server returns them; fillPietanze appends to this list and
     * riempiLista passes it to the adapter, so grid positions index directly into it.
     */
    public  List<Pietanza> pietanze = new ArrayList<Pietanza>();
    public  List<Pietanza> bevande = new ArrayList<Pietanza>();

    /**
     * Grid positions where a new section starts, one entry per section button. For dishes whose
     * sezione runs A, A, B, C, C, the list is [0, 2, 3].
     */
    public  List<Integer> idxSezioni = new ArrayList<Integer>();
    /**
     * Grid position that riempiLista scrolls back to. An item click stores it, so returning from
     * the detail screen restores the view; a change in the segmented control resets it to 0.
     */
    int lastPositionScroll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When the kioskMode string resource is "1", the kiosk layout is used and its time and
        // search widgets are hidden. Otherwise the standard layout is used with the action bar
        // hidden.
        if(Utility.mem().ma.getResources().getString(R.string.kioskMode) !=null &&  Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")){
            this.setContentView(R.layout.activity_order_kiosk);
            sistemaVistaKiosk();
        }else {
            this.setContentView(R.layout.activity_order);
            getSupportActionBar().hide();
        }
        // Asynchronous. Its only effect is to update the logged user's coins and credit.
        caricaDettagliUtente();

        getSupportActionBar().setTitle(Utility.mem().locationName);
        initView();
        // Dishes are requested only from inside this request's success callback, so if the
        // sections request fails, the grid stays empty.
        loadTipiAlimenti();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }
    /**
     * The connectivity check only shows a message; the request is still sent. No request is made
     * when no user is logged in.
     */
    private void caricaDettagliUtente(){
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if(Utility.mem().getUserLogged(Utility.mem().ma)!=null) {
            params.add("token", Utility.mem().getUserLogged(Utility.mem().ma).token);
            client.post(Utility.mem().urlService + "?action=getUser", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String json) {
                    Log.i("GINGU", "RESULT:" + json + Utility.mem().urlService);
                    try {
                        JSONArray result = new JSONArray(json);
                        if (result.length() > 0) {
                            // The server returns the numbers as strings. If TotCoins fails to
                            // parse, the catch below logs it and both values keep their old
                            // contents. If only TotCredito fails, coins are already updated.
                            int coins = Integer.parseInt(result.getJSONObject(0).getString("TotCoins"));
                            Utility.mem().getUserLogged(Utility.mem().ma).coins = coins;
                            Double credito = Double.parseDouble(result.getJSONObject(0).getString("TotCredito"));
                            Utility.mem().getUserLogged(Utility.mem().ma).credito = credito;
                        }
                    } catch (Exception e) {
                        Log.i("ERRORE JsonARRAY", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.i("GINGU", "ERROR");
                }
            });
        }
    }
    /**
     * The menu is inflated only in kiosk mode; in the standard layout an empty menu is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if(getResources().getString(R.string.kioskMode) !=null &&  getResources().getString(R.string.kioskMode).equals("1")){
            getMenuInflater().inflate(R.menu.menukiosk, menu);
            Log.i("GINGU", "SONO IN CREATE");
        }
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The close item ends this screen; other items fall through to the default handling.
        if (id == R.id.item_chiudi) {
           finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * INVISIBLE hides these widgets but keeps their layout space. The cart bar margins are raw
     * pixel values, written into the existing params and set back so the view lays out again.
     */
    private void sistemaVistaKiosk(){
        findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgTempo).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtAttesa).setVisibility(View.INVISIBLE);
        findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtInfoOrario).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtConsegna).setVisibility(View.INVISIBLE);

        ViewGroup.MarginLayoutParams layoutParams;
        View view = findViewById(R.id.viewCart);
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = 200; layoutParams.rightMargin = 200; layoutParams.bottomMargin = 55;

        view.setLayoutParams(layoutParams );
    }
    /**
     * Colours come as strings from Utility.mem(), and Color.parseColor throws
     * IllegalArgumentException on a malformed one. The status bar colour is applied only from API
     * 21 (Lollipop) onward.
     */
    private void customizzami(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));
        TextView txtInfoOrario = (TextView)findViewById(R.id.txtInfoOrario);
        txtInfoOrario.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));
        txtInfoOrario.setTextColor(Color.parseColor(Utility.mem().ColorBg));



        TextView txtConsegna = (TextView)findViewById(R.id.txtConsegna);
        txtConsegna.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView txtAttesa = (TextView)findViewById(R.id.txtAttesa);
        txtAttesa.setTextColor(Color.parseColor(Utility.mem().ColorText));

        Button bttCambiaOra = (Button)findViewById(R.id.bttCambiaOra);
        bttCambiaOra.setTextColor(Color.parseColor(Utility.mem().ColorBgBtn));
        bttCambiaOra.setText(Utility.mem().getLbl("CAMBIA"));

        Custom cs = new Custom();
        cs.setFontText((TextView)findViewById(R.id.txtConsegna),true,14);
        cs.setFontText((TextView)findViewById(R.id.txtAttesa),false,14);
        cs.setFontTextLeaveColor(txtInfoOrario, false, 12);
        cs.setFontButton((Button)findViewById(R.id.bttCambiaOra),true, 16,true);
        cs.setFontTextLeaveColor((TextView) findViewById(R.id.txtVediCarrello), true, 20);
        cs.setFontTextLeaveColor((TextView)findViewById(R.id.txtQuantCart), true, 20);
        cs.setFontTextLeaveColor((TextView)findViewById(R.id.txtPrice), true, 20);

    }
    /**
     * Wraps the base context so that the interceptors registered with ViewPump apply while views
     * inflate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Runs after onCreate and again each time the user comes back from the detail, cart or time
     * screens. The UI is rebuilt from the shared state those screens may have changed.
     */
    protected void onResume()
    {
        super.onResume();
        // finish() does not return, so the refresh below still runs before the screen closes.
        if(Utility.mem().riavvolgi){
            finish();
        }

        // On the first resume the dishes request is usually still pending and the list is empty;
        // fillPietanze then binds the grid itself.
        if(pietanze.size() > 0){
           riempiLista();
           costruisciCart();
       }
        TextView txtAttesa = (TextView)findViewById(R.id.txtAttesa);
        txtAttesa.setText(Utility.mem().testoAttesa);
        TextView txtInfoOrario = (TextView)findViewById(R.id.txtInfoOrario);
        txtInfoOrario.setText(Utility.mem().dataoraservizio) ;
        costruisciOrario();

        // A menu code other than empty, APP or BUSINESS, with the LIDO module off, switches the
        // header to the contactless texts and cutlery icon. It also hides the change-time button.
        // This runs after costruisciOrario, so it overwrites the delivery text.
        if(!Utility.mem().currentTipoMenu.equals("") && !Utility.mem().currentTipoMenu.equals("APP") && !Utility.mem().currentTipoMenu.equals("BUSINESS") && !CityGram.getModulo("LIDO")){
            ((TextView)findViewById(R.id.txtConsegna)).setText(Utility.mem().getLbl("TITLECONTACTLESS"));
            ((TextView)findViewById(R.id.txtAttesa)).setText(Utility.mem().getLbl("DESCRCONTACTLESS"));
            ((TextView)findViewById(R.id.txtInfoOrario)).setText(Utility.mem().getLbl("SUBTITLECONTACTLESS"));
            ((ImageView)findViewById(R.id.imgTempo)).setImageResource(R.drawable.posate);
            ((Button)findViewById(R.id.bttCambiaOra)).setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Only the section list is cleared here; pietanze is not reset before loadData appends to it.
     */
    private void loadTipiAlimenti(){
        sezioni.clear();sezioniBevande.clear();
        if(!Utility.mem().hasConnectivity(this, true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("IDTypeService", "");
        params.add("start", "0");
        // The server is asked for at most 1000 sections, starting at 0.
        params.add("limit", "1000");
        params.add("Codice",Utility.mem().currentTipoMenu);


        // Location and language travel in the query string; the menu code is sent as the Codice
        // form field.
        client.post(Utility.mem().urlService+"?action=getTipiAlimenti&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                Log.i("GINGU", "RESULT:" + json+ Utility.mem().urlService);
                fillTipiAlimenti(json);
                loadData();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }
    /**
     * The token is an empty string when no user is logged in. Dishes are filtered by the same
     * Codice menu code as the sections.
     */
    private void loadData(){
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        String token = "";
        if(Utility.mem().getUserLogged(this)!=null){
            token =Utility.mem().getUserLogged(this).token;
        }
        RequestParams params = new RequestParams();
        params.add("IDService", "");
        params.add("IDCategory", "");
        params.add("searchQuery", "");
        params.add("Popolare", "");
        params.add("start", "0");
        params.add("limit", "1000");
        params.add("onlyNextEvent", "");
        params.add("Codice",Utility.mem().currentTipoMenu);
        params.add("token",token);

        client.post(Utility.mem().urlService+"?action=getResourceList&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                Log.i("GINGU", "RESULT:" + json+ Utility.mem().urlService);
                fillPietanze(json);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Each row is parsed on its own, so a malformed row is logged and skipped without losing the
     * others. Section buttons are rebuilt from the whole pietanze list afterwards.
     */
    private void fillPietanze(String json){
        try {
            JSONArray result = new JSONArray(json);
            for (int i = 0; i < result.length(); i++) {
                try {
                    Pietanza pietanza = new Pietanza();
                    pietanza.loadData(result, i);
                    pietanze.add(pietanza);

                } catch(Exception g){
                    Log.i("CITYPIZZA", "Error parse data"+g.getMessage()+"  "+g.getStackTrace());
                }


            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.llSectionScroll);
            // Clears any earlier section buttons before rebuilding them.
            layout.removeAllViews();
            Log.i("GINGU",json);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // Margins are in pixels: 10 on the left and 5 on the right.
            params.setMargins(10,0,5,0);
            idxSezioni.clear();
            Custom cs = new Custom();
            int idx=0;
            for(int i=0;i<pietanze.size();i++){
                // A button is added whenever sezione differs from the previous dish. If the same
                // section appears in two separate runs, it gets two buttons.
                if(i==0 || !pietanze.get(i-1).sezione.equals(pietanze.get(i).sezione)){
                    Log.i("GINGU","POS SECTION:"+i+" -- NOME: "+pietanze.get(i).sezione);
                    idxSezioni.add(i);
                    Button butt = new Button(this);
                    // The label is the serviceName of the first dish in the run, padded with two
                    // spaces on each side.
                    butt.setText("  "+pietanze.get(i).serviceName+"  ");
                    butt.setBackground(getResources().getDrawable(R.drawable.layout_bg_stroke));
                    butt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorTabBar), PorterDuff.Mode.MULTIPLY);
                    butt.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
                    butt.setHeight(40);
                    butt.setPadding(5,0,5,0);
                    butt.setLayoutParams(params);
                    // Button k captures ordinal k. Because idxSezioni gets one entry per button in
                    // the same loop, idxSezioni.get(k) is the first grid position of that button's
                    // run.
                    final int finalIdx = idx;
                    butt.setOnClickListener(new View.OnClickListener() {
                        int idx = finalIdx;
                        @Override
                        public void onClick(View v) {

                            GridView gridPietanze = (GridView) findViewById(R.id.listPietanze);

                            // setSelection scrolls the grid so the section's first dish is at the
                            // top.
                            gridPietanze.setSelection(idxSezioni.get(idx));

                        }
                    });
                    idx = idx+1;
                    butt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-SemiBold.ttf"));
                    cs.setButtonSection(butt);
                    layout.addView(butt);

                }
            }

            // Binds the grid only after all buttons exist, so the section indexes match the list
            // the adapter shows.
            riempiLista();

        } catch(Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

    }
    /**
     * width is half the display width in pixels. Kiosk mode uses two columns of width-10;
     * otherwise one full-width column. The adapter receives the half width in both cases.
     */
    private void riempiLista(){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x / 2;

            SegmentedGroup segmented2 = (SegmentedGroup) findViewById(R.id.segmented2);

            GridView gridPietanze = (GridView) findViewById(R.id.listPietanze);
            if(getResources().getString(R.string.kioskMode) !=null &&  getResources().getString(R.string.kioskMode).equals("1")){
                gridPietanze.setNumColumns(2);
                gridPietanze.setColumnWidth(width-10);
            }else{
                gridPietanze.setNumColumns(1);
                gridPietanze.setColumnWidth(size.x);
            }



            Log.i("GINGU", "POSTION:" + lastPositionScroll);
            // Created once. Later calls reuse the same instance with the same list, and setAdapter
            // below makes the grid redraw from it.
            if (tlaPiet == null) {
                tlaPiet = new PietanzeListAdapter(Utility.mem().ma, pietanze, width,R.layout.pietanze_list_layout);
            }
            gridPietanze.setAdapter(tlaPiet);

            gridPietanze.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.i("GINGU","CLICCATOOO");
                // position indexes pietanze directly, because the adapter was built on that list.
                Pietanza selezionata = pietanze.get(position);
                Intent i = new Intent(getApplicationContext(), PietanzaDetailActivity.class);
                // Saved so that riempiLista, called from onResume, brings the grid back to this
                // dish.
                lastPositionScroll = position;
                // Passing the object as an extra requires Pietanza to be Serializable or
                // Parcelable.
                i.putExtra(AlarmClock.EXTRA_MESSAGE, selezionata);
                startActivity(i);


            }
        });
        // Applied after setAdapter, because a selection on the grid before an adapter is set would
        // not scroll anything.
        gridPietanze.setSelection(lastPositionScroll);



    }
    /**
     * Parses sections row by row like fillPietanze: a bad row is logged and skipped, and a
     * malformed array is logged as a whole.
     */
    private void fillTipiAlimenti(String json) {
        try{
            JSONArray result = new JSONArray(json);
            for(int i=0; i< result.length(); i++){
                try {
                    Sezione sz = new Sezione();
                    sz.loadData(result,i);
                    sezioni.add(sz);
                }catch(Exception g){
                    Log.i("BORGHI","Error parse data"+g.getMessage()+"  "+g.getStackTrace());
                }
            }
        }catch(Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

    }
    /**
     * With a time chosen in the order, shows "Consegna " followed by its value; otherwise shows
     * the as-soon-as-possible label.
     */
    private void costruisciOrario(){
         TextView txtConsegna = (TextView)findViewById(R.id.txtConsegna);
        Log.i("GINGU", "SONO QUI ORARIO");
         if(Utility.mem().ordine.orario != null){
             txtConsegna.setText("Consegna "+Utility.mem().ordine.orario.value);
         }else{
             Log.i("GINGU", "SONO QUI");
             txtConsegna.setText(Utility.mem().getLbl("CONSEGNAAPPENAPOSSIBILE"));
         }
    }
    private void costruisciCart(){
        View vc = findViewById(R.id.viewCart);
        TextView txtQuantCart = (TextView)findViewById(R.id.txtQuantCart);
        TextView txtVediCarrello = (TextView)findViewById(R.id.txtVediCarrello);
        Custom cs = new Custom();
        // The cart label reads VEDICARRELLO for no menu code, the APP code, or the LIDO or
        // BUSINESS module; any other code shows VEDIAPPUNTI.
        if(Utility.mem().currentTipoMenu.equals("") || Utility.mem().currentTipoMenu.equals("APP") || CityGram.getModulo("LIDO") || CityGram.getModulo("BUSINESS")) {
            txtVediCarrello.setText(cs.getCustomFont(Utility.mem().getLbl("VEDICARRELLO"), true));
        }else{
            txtVediCarrello.setText(cs.getCustomFont(Utility.mem().getLbl("VEDIAPPUNTI"), true));
        }
        TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
        // With an order that has no dishes, the whole cart bar is hidden. Otherwise the bar shows
        // the order's quantity from calcolaQuantita and its price from calcolaPrice(true, true),
        // formatted by Utility.getPriceFormat.
        if(Utility.mem().ordine != null && Utility.mem().ordine.pietanze.size() == 0){
            vc.setVisibility(View.INVISIBLE);
            txtQuantCart.setVisibility(View.INVISIBLE);
            txtVediCarrello.setVisibility(View.INVISIBLE);
            txtPrice.setVisibility(View.INVISIBLE);
        }else {
            vc.setVisibility(View.VISIBLE);
            txtQuantCart.setVisibility(View.VISIBLE);
            txtVediCarrello.setVisibility(View.VISIBLE);
            txtPrice.setVisibility(View.VISIBLE);
            txtQuantCart.setText(cs.getCustomFont(Utility.mem().ordine.calcolaQuantita()+"",true));


            txtPrice.setText(cs.getCustomFont(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true,true)),true));
        }
    }
    /**
     * Wires listeners and colours once, from onCreate, before any data arrives.
     */
    private void initView() {
        Button bttCrea = (Button)findViewById(R.id.bttCreaPersonalizzata);
        ViewGroup.LayoutParams params = bttCrea.getLayoutParams();
        // A zero height collapses the custom-creation button while keeping it in the layout.
        params.height = 0;
        bttCrea.setLayoutParams(params);
        SegmentedGroup segmented = (SegmentedGroup) findViewById(R.id.segmented2);


        segmented.setTintColor(getResources().getColor(R.color.colorPrimaryDark));
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A change of segment restarts from the top of the grid and rebinds it.
                lastPositionScroll = 0;
               riempiLista();
            }
        });

        View view = findViewById(R.id.viewCart);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                Intent i = new Intent(getApplicationContext(), CartActivity.class);
                startActivity(i);
            }
        });
        // MULTIPLY tints the existing background drawables with the cart colour instead of
        // replacing them.
        view.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.MULTIPLY);
        ((TextView)findViewById(R.id.txtQuantCart)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.MULTIPLY);
        ((TextView)findViewById(R.id.txtQuantCart)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));
        ((TextView)findViewById(R.id.txtPrice)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));
        ((Button)findViewById(R.id.bttCambiaOra)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                Intent i = new Intent(getApplicationContext(), OrarioActivity.class);
                startActivity(i);
            }
        });
        ((TextView)findViewById(R.id.txtVediCarrello)).setText(Utility.mem().getLbl("VEDICARRELLO"));
        // Shows or hides the cart bar from the current order before any dish has loaded.
        costruisciCart();
        // Applies colours and fonts after the texts above are set, so the font settings act on
        // them.
        customizzami();
        ImageButton imgSearch = (ImageButton)findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                Intent i = new Intent(getApplicationContext(), CercaPietanzaActivity.class);
                startActivity(i);
            }
        });

        // In aggregator mode the cover card is shown with the logo loaded through Picasso from
        // baseURLimage plus logoUrl. The change-time and search buttons are hidden.
        if(getResources().getString(R.string.isAggregatore) !=null &&  getResources().getString(R.string.isAggregatore).equals("1")){
            findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            findViewById(R.id.bttCambiaOra).setVisibility(View.INVISIBLE);
            findViewById(R.id.imgSearch).setVisibility(View.INVISIBLE);
            ImageView imgCover = (ImageView)findViewById(R.id.imgCover);
            Picasso.get().load(Utility.mem().baseURLimage+ Utility.mem().logoUrl).into(imgCover);
        }

    }
}
