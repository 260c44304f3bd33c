/*
 * Runs a prize wheel game. Setup builds eight fixed wheel slots, each with its own rotation angle,
 * and disables the spin button. It then fetches the prize list from the service and enables the
 * button once the list arrives. A spin checks the user's coins and draws a random slot. It then
 * chains rotation animations through the shared runnable, which counts turns in quantiGiri. The
 * last step calls controllaVincita, which matches the drawn slot's symbol against the server
 * prizes, shows a win or loss dialog and posts a coin update. When that update succeeds, the coins
 * are deducted locally and the button is enabled again.
 */
package com.lanbevo.citypizza.CityPizza.SpinWheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Premio;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class SpinWheelActivity extends AppCompatActivity {

    /**
     * The eight local wheel slots, in the order initView adds them. faiUnoSpin draws an index into
     * this list, and each slot's giro is the extra rotation in degrees that stops the wheel on
     * that slot.
     */
    public List<Premio> premiList = new ArrayList<>();
    /**
     * Prizes parsed from the getPremi response. They back the prize ListView, and controllaVincita
     * compares their symbols with the drawn slot's symbol.
     */
    public List<Premio> premiVincentiList = new ArrayList<>();
    /**
     * Index into premiList drawn by the current spin. The runnable and controllaVincita both read
     * it.
     */
    private int numeroPescato =0;
    /**
     * Counts the animation steps already run in the current spin. faiUnoSpin resets it to 0, and
     * the runnable increments it.
     */
    private int quantiGiri=0;
    private boolean primaVolta=true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors, such as the Calligraphy font
        // interceptor set up in onCreate, act on views inflated for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin_wheel);
        // The title carries the current coin count. The updateCoins success handler rebuilds it in
        // the same format after deducting the spin cost.
        getSupportActionBar().setTitle(Utility.mem().getLbl("TITLESPINWHEEL")+" - Coins: "+ Utility.mem().u.coins);

        // Registers a global ViewPump with a Calligraphy interceptor, so SourceSansPro-Regular
        // becomes the default font for views it handles.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")

                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // initView disables the spin button and loadData's success callback enables it. A spin is
        // therefore only possible after the prize list has loaded.
        initView();
        loadData();

    }

    private void loadData() {

        // Without connectivity this only shows a message; the request below is still sent, and its
        // failure handler reports the error as well.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // The boolean and two ports are the AsyncHttpClient settings for skipping the
        // NoHttpResponseException workaround and for the HTTP port 80 and HTTPS port 443.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();


        // Action, location and language travel in the query string, and the request body is empty.
        // The callbacks arrive later, after onCreate has returned.
        client.post(Utility.mem().urlService + "?action=getPremi&IDLocation="+ Utility.mem().location+"&IDLang="+ Utility.mem().lang, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+ Utility.mem().urlService);

                Button bttLanciaGiro = (Button) findViewById(R.id.bttLanciaGiro);
                // Only a successful response enables the button. After a failure it stays disabled
                // for the life of this screen.
                bttLanciaGiro.setEnabled(true);
                fillPremi(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), SpinWheelActivity.this);
            }
        });

    }

    /**
     * Parses the response as a JSON array and loads each element through Premio.loadData. An
     * element that throws is logged and skipped, so the others still show. If the whole string is
     * not a JSON array, the outer catch logs it, and neither the adapter nor the click listener is
     * set.
     */
    private void fillPremi(String responseString) {
        try {
            JSONArray jsonArray = new JSONArray(responseString);


            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Premio currPremio = new Premio();
                    currPremio.loadData(jsonArray,i);
                    // Items are appended rather than replacing the list. This method runs once per
                    // screen, from the single getPremi request.
                    this.premiVincentiList.add(currPremio);

                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data"+e.getMessage()+"  "+e.getStackTrace());
                }
            }

            Log.i("GINUG","QUI ARRIVOOO");
            ListView tuttiPremi =(ListView) findViewById(R.id.listPremiVincenti);
            // The list itself is passed to the adapter, and the 100 becomes the adapter's column
            // value.
            tuttiPremi.setAdapter(new SpinWheelAdapter(this, this.premiVincentiList,100, R.layout.premi_list_layout));
            tuttiPremi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("GINGU","CLICCATOOO");
                    Premio premioCliccato =premiVincentiList.get(i);

                }
            });

        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }

    }

    private void initView() {
        Button bttLanciaGiro =(Button) findViewById(R.id.bttLanciaGiro);
        bttLanciaGiro.setEnabled(false);

        // Base URL of the remote image folder, baseURL plus the folder string resource plus a
        // slash. SpinWheelAdapter builds the same prefix for its icons.
        String folder =  Utility.mem().baseURL +  Utility.mem().ma.getResources().getString(R.string.folder)+"/";
        // The eight slots are spaced 360 / 8 = 45 degrees apart, so the slot at index i has giro =
        // 45 * i. For example, PALLONCINI at index 7 gets 315.
        Premio premioStella = new Premio();
        premioStella.symbol="STELLA";
        premioStella.giro=0;
        this.premiList.add(premioStella);

        Premio premioQuadri = new Premio();
        premioQuadri.symbol="QUADRI";
        premioQuadri.giro=45;
        this.premiList.add(premioQuadri);

        Premio premioSmile = new Premio();
        premioSmile.symbol="SMILE";
        premioSmile.giro=90;
        this.premiList.add(premioSmile);

        Premio premioFarfalla= new Premio();
        premioFarfalla.symbol="FARFALLA";
        premioFarfalla.giro=135;
        this.premiList.add(premioFarfalla);

        Premio premioFiorellino = new Premio();
        premioFiorellino.symbol="FIORELLINO";
        premioFiorellino.giro=180;
        this.premiList.add(premioFiorellino);

        Premio premioArcobaleno = new Premio();
        premioArcobaleno.symbol="ARCOBALENO";
        premioArcobaleno.giro=225;
        this.premiList.add(premioArcobaleno);

        Premio premioCupcake = new Premio();
        premioCupcake.symbol="CUPCAKE";
        premioCupcake.giro=270;
        this.premiList.add(premioCupcake);

        Premio premioPalloncini = new Premio();
        premioPalloncini.symbol="PALLONCINI";
        premioPalloncini.giro=315;
        this.premiList.add(premioPalloncini);


        ImageView imgInterno = (ImageView) findViewById(R.id.imgInterno);
        ImageView imgWheel = (ImageView) findViewById(R.id.imgBase);

        // The inner image is the view that faiUnoSpin and the runnable rotate.
        Picasso.get().load(folder+"wheel_interno.png" ).into(imgInterno);



        Button bttGiro = (Button) findViewById(R.id.bttLanciaGiro);
        bttGiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faiUnoSpin();
            }
        });
        
        // The help dialog's description replaces [TOT] with the coin cost of one spin.
        Button bttComefunziona= (Button) findViewById(R.id.bttComeFunziona);
        bttComefunziona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom cs = new Custom();
                new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                        .setDescription(cs.getCustomFont(Utility.mem().getLbl("COMEFUNZIONADESCR").replace("[TOT]",Utility.mem().CoinsSpin+""), false))
                        .setTitle(cs.getCustomFont(Utility.mem().getLbl("COMEFUNZIONA"), true))
                        .setStyle(Style.HEADER_WITH_ICON)
                        .setCancelable(false)
                        .setIcon(R.drawable.done)
                        .setHeaderColor(R.color.gray)
                        .withDarkerOverlay(true)
                        .setPositiveText(cs.getCustomFont(Utility.mem().getLbl("HOCAPITO"), false))
                        .show();
            }
        });
        customizzami();
    }

    private void faiUnoSpin() {
        // The strict < lets a user whose coins equal CoinsSpin exactly still spin. No coins are
        // taken here; the deduction happens only after the server accepts updateCoins.
        if ( Utility.mem().u.coins < Utility.mem().CoinsSpin) {
            Custom cs = new Custom();
            new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                    .setDescription(cs.getCustomFont(Utility.mem().getLbl("NOCOINSDESCR"), false))
                    .setTitle( cs.getCustomFont(Utility.mem().getLbl("NOCOINSTITLE"), true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setCancelable(false)
                    .setIcon(R.drawable.warning)
                    .setHeaderColor(R.color.warning)
                    .withDarkerOverlay(true)
                    .setPositiveText(cs.getCustomFont(Utility.mem().getLbl("HOCAPITO"), false))
                    .show();
        } else {
            Button bttLanciaGiro =(Button) findViewById(R.id.bttLanciaGiro);
            // Blocks a second spin while this one animates. Both updateCoins callbacks enable the
            // button again.
            bttLanciaGiro.setEnabled(false);

            int max = premiList.size() - 1;
            int min = 0;
            Random rand = new Random();

            // With max = 7 and min = 0, this is nextInt(8) + 0, a uniform index from 0 to 7 into
            // premiList.
            this.numeroPescato = rand.nextInt((max - min) + 1) + min;
            this.quantiGiri=0;
            Log.i("GINGU","PESCO:"+numeroPescato);

            ImageView imgInterno = (ImageView) findViewById(R.id.imgInterno);
            // Resetting rotation to 0 makes every spin start from the same angle, so the final
            // position depends on the drawn slot's giro.
            imgInterno.setRotation(0);
            // Both animations set runnable as their end action, and runnable drives all further
            // turns.
            imgInterno.animate().rotationBy(22).withEndAction(runnable)
                    .setDuration(0)
                    .setInterpolator(new LinearInterpolator()).start();

            imgInterno.animate().rotationBy(360).withEndAction(runnable)
                    .setDuration(100)
                    .setInterpolator(new LinearInterpolator()).start();



        }
    }

    /**
     * Acts as a step machine on quantiGiri. While the count is below 11, it adds one full
     * 360-degree turn of 200 ms and increments the count. At 11, it adds the final turn plus the
     * slot offset. On the call after that, it hands over to controllaVincita.
     */
    Runnable runnable = new Runnable()
    {       @Override
        public void run() {
            ImageView imgInterno = (ImageView) findViewById(R.id.imgInterno);

            if (quantiGiri < 11) {
                quantiGiri++;
                imgInterno.animate().rotationBy(360).withEndAction(runnable)
                        .setDuration(200)
                        .setInterpolator(new LinearInterpolator()).start();
            } else if (quantiGiri== 11) {
                // Example: if the drawn index is 2 (SMILE, giro 90), this last step rotates 360 +
                // 90 = 450 degrees.
                int rotazioneTotale = 360 + premiList.get(numeroPescato).giro;
                quantiGiri++;
                imgInterno.animate().rotationBy(rotazioneTotale).withEndAction(runnable)
                        .setDuration(200)
                        .setInterpolator(new LinearInterpolator()).start();
            } else  {
                controllaVincita();
            }
        }

    };

    /**
     * Scans every server prize. Each one whose symbol equals the drawn slot's symbol opens a win
     * dialog and sets idPremioVinto, so with duplicates the last match is the id sent. The coin
     * update is posted whether or not anything matched.
     */
    private void controllaVincita() {

        Custom cs = new Custom();
        String idPremioVinto = "";
        // With false, the result dialogs cannot be dismissed by tapping outside them, only by
        // their button.
        Boolean cancellabile =false;
        for (int i = 0; i < premiVincentiList.size(); i++) {
            Log.i("GINGU",premiVincentiList.get(i).symbol+" ==== "+ premiList.get(numeroPescato).symbol);
            if (premiVincentiList.get(i).symbol.equals(premiList.get(numeroPescato).symbol)) {
                idPremioVinto=premiVincentiList.get(i).id;
                new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                        .setDescription(cs.getCustomFont(Utility.mem().getLbl("HAIVINTOTITLE"), false))
                        .setTitle(cs.getCustomFont(premiVincentiList.get(i).title, true))
                        .setStyle(Style.HEADER_WITH_ICON)
                        .setCancelable(cancellabile)
                        .setIcon(R.drawable.done)
                        .setHeaderColor(R.color.pricecolor)
                        .withDarkerOverlay(true)
                        .setPositiveText(cs.getCustomFont(Utility.mem().getLbl("OK"), false))
                        .show();
            }
        }
        // A still-empty id means no server prize has the drawn symbol, so the loss dialog is shown
        // and an empty idpremio is sent.
        if (idPremioVinto.equals("")) {
            new MaterialStyledDialog.Builder(SpinWheelActivity.this)
                    .setDescription(cs.getCustomFont(Utility.mem().getLbl("NONHAIVINTO"), false))
                    .setTitle(cs.getCustomFont(Utility.mem().getLbl("OHNO"), true))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setCancelable(cancellabile)
                    .setIcon(R.drawable.done)
                    .setHeaderColor(R.color.gray)
                    .withDarkerOverlay(true)
                    .setPositiveText(cs.getCustomFont(Utility.mem().getLbl("OK"), false))
                    .show();
        }

        //UPDATE COINS
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        // The user's token, the spin cost and the won prize id (empty on a loss) go in the POST
        // body, while the action travels in the query string.
        params.add("token", Utility.mem().u.token);
        params.add("coins", Utility.mem().CoinsSpin+"");
        params.add("idpremio", idPremioVinto);

        client.post(Utility.mem().urlService + "?action=updateCoins&IDLocation="+ Utility.mem().location+"&IDLang="+ Utility.mem().lang, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+ Utility.mem().urlService);
                // Deducts the spin cost locally only after the server answers with success, then
                // refreshes the coin count in the title.
                Utility.mem().u.coins=Utility.mem().u.coins-Utility.mem().CoinsSpin;
                getSupportActionBar().setTitle(Utility.mem().getLbl("TITLESPINWHEEL")+" - Coins: "+ Utility.mem().u.coins);
                findViewById(R.id.bttLanciaGiro).setEnabled(true);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                // On failure the local coin count is left unchanged, but the button is still
                // enabled again so the user can retry.
                findViewById(R.id.bttLanciaGiro).setEnabled(true);
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), SpinWheelActivity.this);
            }
        });
    }

    /**
     * Applies theme colours taken from Utility.mem() as colour strings. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse. The status bar colour is set only on
     * Lollipop and later, where the window supports it.
     */
    private void customizzami() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor( Utility.mem().ColorTabBar ));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor( Utility.mem().ColorTabBar)));
        Button bttLanciaGiro = (Button) findViewById(R.id.bttLanciaGiro);
        bttLanciaGiro.setTextColor(Color.parseColor( Utility.mem().ColorTextBtn ));
        // A MULTIPLY colour filter tints the button's existing background drawable and keeps its
        // shape.
        bttLanciaGiro.getBackground().setColorFilter(Color.parseColor( Utility.mem().ColorBgBtn ), PorterDuff.Mode.MULTIPLY);
        // The label template's [NUM] is replaced with the spin cost, the same value the coin check
        // uses.
        bttLanciaGiro.setText(  Utility.mem().getLbl("GIOCAPERBTT").replace("[NUM]",Utility.mem().CoinsSpin+""));

        Button bttComefunziona = (Button) findViewById(R.id.bttComeFunziona);
        bttComefunziona.setTextColor(Color.parseColor("#333333" ));
        bttComefunziona.getBackground().setColorFilter(Color.parseColor("#FEFEFE"), PorterDuff.Mode.MULTIPLY);
        bttComefunziona.setText(  Utility.mem().getLbl("COMEFUNZIONA"));

        TextView txtSubtitle =(TextView) findViewById(R.id.txtIstruzioniPremi);
        txtSubtitle.setText(  Utility.mem().getLbl("SCOPRIPREMI"));

        Custom cs = new Custom();
        cs.setCustomActionBar(getSupportActionBar());
        cs.setFontButton(bttLanciaGiro, true,22, true);
        cs.setFontButton(bttComefunziona, true,22, true);
        cs.setFontText(txtSubtitle, true,18);
    }

}
