/*
 * Runs a four-step table booking screen: the user picks a day, a time and a party size, then fills
 * in contact details to send the booking. crtStep drives everything: allineaStep restyles the step
 * buttons and calls loadData, loadData posts the request for that step, and fillList parses the
 * JSON reply into the matching list and installs a tap listener that stores the choice in preno,
 * advances crtStep and calls allineaStep again. Separately, loadSale fetches the room id into
 * preno, which the time and table checks send. Step 3 shows no list: its reply either picks a
 * table and moves to step 4, where doPrenotazione posts every stored choice with the form fields,
 * or sends the user back to step 2. A single progress dialog field is shared by all steps and
 * requests.
 */
package com.lanbevo.citypizza.CityPizza.PrenotaTavolo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Prenotazione;
import com.lanbevo.citypizza.CityPizza.Model.PrenotazioneItem;
import com.lanbevo.citypizza.CityPizza.R;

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
 * Activity that keeps the whole booking state in its own fields, so every callback below reads and
 * writes the same preno, crtStep and dialog.
 */
public class PrenotaTavolo extends AppCompatActivity {


    /**
     * Shared by all requests: allineaStep and doPrenotazione replace it, while fillList and the
     * failure handlers hide whichever instance is current when they run.
     */
    public ProgressDialog dialog;
    /**
     * Current booking step: 0 day, 1 time, 2 party size, 3 table check, 4 contact form. It is set
     * by the step buttons in initView and by the tap listeners and table check in fillList;
     * allineaStep, loadData and fillList all branch on it, so it must be set before allineaStep is
     * called.
     */
    int crtStep=0;


    /**
     * Accumulates the choices: idSala from fillSale, giorno and giornoTesto at step 0, orario and
     * orarioTesto at step 1, persone at step 2 and idTavolo at step 3. It is created fresh in
     * onCreate, so choices do not outlive the activity instance.
     */
    private Prenotazione preno;

    /**
     * Backing lists for the adapters of steps 0, 1 and 2; fillList clears and refills each one,
     * and list taps index into them by row position.
     */
    public List<PrenotazioneItem> giorniList = new ArrayList<>();
    public List<PrenotazioneItem> orariList = new ArrayList<>();
    public List<PrenotazioneItem> personeList = new ArrayList<>();

    /**
     * Order matters: setContentView must come first because initView, customizzami and iniziaDati
     * look up views. initView ends with allineaStep at step 0, which posts the day request, while
     * loadSale runs alongside it and, when its reply arrives, calls loadData again for whatever
     * step is current then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenota_tavolo);

        preno = new Prenotazione();

        getSupportActionBar().setTitle(Utility.mem().getLbl("PRENOTATAVOLO"));

        // Installs the global ViewPump configuration whose Calligraphy interceptor gives inflated
        // text views the SourceSansPro font by default, unless their fontPath attribute names
        // another; it reaches inflation through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());



        Button bttConfPrenotazione = (Button) findViewById(R.id.bttConfPrenotazione);
        bttConfPrenotazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation and sending are both done in doPrenotazione; this handler does not
                // check crtStep.
                doPrenotazione();
            }
        });

        initView();
        loadSale();
        iniziaDati();

    }


    /**
     * Prefills name, phone and email only when getUserLogged returns a user whose token is
     * non-null and non-empty; otherwise the fields keep whatever the layout gives them. The user
     * is read through getUserLogged here, while doPrenotazione reads IDPerson from
     * Utility.mem().u.
     */
    private void iniziaDati()
    {

            if(Utility.mem().getUserLogged(Utility.mem().ma)!=null) {
                if (Utility.mem().getUserLogged(Utility.mem().ma).token != null && !Utility.mem().getUserLogged(Utility.mem().ma).token.equals("")) {
                    ((EditText) findViewById(R.id.edtNome)).setText(Utility.mem().getUserLogged(Utility.mem().ma).nome);
                    ((EditText) findViewById(R.id.edtPhone)).setText(Utility.mem().getUserLogged(Utility.mem().ma).phone);
                    ((EditText) findViewById(R.id.edtMail)).setText(Utility.mem().getUserLogged(Utility.mem().ma).email);
                }
        }


    }



    /**
     * Checks the form, then posts insertPrenotazione with the choices in preno and the trimmed
     * form fields. Checks run in the order name, phone, email, email format, and the first failure
     * shows its error and returns before any dialog or request exists. For example, with both
     * phone and email empty only one EMPTYFIELDPRENOTA error is shown.
     */
    private void doPrenotazione()
    {

        if(((EditText)findViewById(R.id.edtNome)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("EMPTYFIELDPRENOTA",PrenotaTavolo.this);

            return;
        }

        if(((EditText)findViewById(R.id.edtPhone)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("EMPTYFIELDPRENOTA",PrenotaTavolo.this);

            return;
        }

        if(((EditText)findViewById(R.id.edtMail)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("EMPTYFIELDPRENOTA",PrenotaTavolo.this);

            return;
        }


        // Reached only when the email is non-empty, so an empty field reports EMPTYFIELDPRENOTA
        // rather than ERRMAILNONVALIDA.
        if(!Utility.isValidEmail(((EditText)findViewById(R.id.edtMail)).getText().toString().trim()))
        {
            Utility.mem().showError("ERRMAILNONVALIDA",PrenotaTavolo.this);

            return;
        }

        // The progress dialog is shown before the connectivity check, in place of the step's one.
        if(dialog!=null) dialog.dismiss();
        dialog =  ProgressDialog.show(PrenotaTavolo.this, "", new Custom().getCustomFont(Utility.mem().getLbl("PRENOTAZIONEINCORSO"),false), true);
        //===Verifica se ha connettività===\\
       if(!Utility.hasConnectivity(Utility.mem().ma,true))
        {
            // Only a message is shown; the method does not return, so the request is still posted
            // and its own failure handler runs if it cannot get through.
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),  Utility.mem().getLbl("DESCRNOCONN"));
        }


        // Http Connection con webservice
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        // Port 80 is used for plain and 443 for secure connections; the body carries the earlier
        // choices plus the trimmed form fields.
        RequestParams params = new RequestParams();

        // IDTavolo is set only by the step 3 check in fillList.
        params.add("IDSala",preno.idSala);
        params.add("IDTempoConsegna",preno.orario);
        params.add("DataPrenotazione",preno.giorno);
        params.add("IDTavolo",preno.idTavolo);
        params.add("NominativoUtente",((EditText)findViewById(R.id.edtNome)).getText().toString().trim());
        params.add("TelefonoUtente",((EditText)findViewById(R.id.edtPhone)).getText().toString().trim());
        params.add("EmailUtente",((EditText)findViewById(R.id.edtMail)).getText().toString().trim());

        // IDPerson is the id of Utility.mem().u when that user has a non-empty token; in every
        // other case it is sent as an empty string.
        String appu="";
        if(Utility.mem().u!=null)
        {
            if(Utility.mem().u.token!=null && !Utility.mem().u.token.equals(""))
            {
                appu=Utility.mem().u.id;
            }
        }

        params.add("IDPerson",appu);

        params.add("Note",((EditText)findViewById(R.id.edtNote)).getText().toString().trim());
        // persone is the value picked at step 2, sent here as the number of seats booked.
        params.add("PostiPrenotati",preno.persone);



        // Action name, location and language travel in the query string; the fields above go in
        // the POST body.
        client.post(Utility.mem().urlService+"?action=insertPrenotazione&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,
                params, new TextHttpResponseHandler()

        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {



                Log.i("GINGU","RESULT:"+response+ Utility.mem().urlService);

                try
                {
                    // Hidden before parsing, so the progress dialog is never left over the result
                    // dialog, whatever the reply holds.
                    dialog.hide();
                    JSONArray Jarray;



                    // The reply must be a JSON array of objects with a "res" field. If it cannot
                    // be parsed, the booking error is shown and the activity stays open.
                    Jarray = new JSONArray(response);



                    Custom app=new Custom();
                    //==carico i dati nella lista

                    for (int i = 0; i < Jarray.length(); i++) {

                        try {

                            JSONObject object = null;
                            object = Jarray.getJSONObject(i);
                            // getString throws if an entry has no res field; the inner catch only
                            // logs, so that entry opens no dialog.
                            String res=object.getString("res");

                            // Each array entry is handled on its own: res equal to OK opens the
                            // success dialog, any other value opens the error dialog.
                            if(res.equals("OK"))
                            {
                                // showDone is called in addition to the styled dialog built below.
                                Utility.mem().showDone( Utility.mem().getLbl("PRENOTITLEOK"), Utility.mem().getLbl("PRENODESCROK"),PrenotaTavolo.this);

                                // Not cancelable, so its positive button is the only way out, and
                                // that button closes the activity.
                                new MaterialStyledDialog.Builder(PrenotaTavolo.this)
                                        .setDescription(app.getCustomFont(Utility.mem().getLbl("PRENODESCROK"),false))
                                        .setTitle(app.getCustomFont(Utility.mem().getLbl("PRENOTITLEOK"),true))
                                        .setStyle(Style.HEADER_WITH_ICON)
                                        .setIcon(R.drawable.done)
                                        .setCancelable(false)
                                        .setHeaderColor(R.color.colorPrimary  )
                                        .withDarkerOverlay(true)
                                        .setPositiveText(app.getCustomFont(Utility.mem().getLbl("OK"),true))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                finish();
                                            }
                                        })
                                        .show();

                            }
                            else
                            {
                                // Unlike a reply that fails to parse, a non-OK res also closes the
                                // activity once the user confirms.
                                new MaterialStyledDialog.Builder(PrenotaTavolo.this)
                                        .setDescription(app.getCustomFont(Utility.mem().getLbl("ERROREPRENOTAZIONE"),false))
                                        .setTitle(app.getCustomFont(Utility.mem().getLbl("OPS"),true))
                                        .setStyle(Style.HEADER_WITH_ICON)
                                        .setIcon(R.drawable.warningb)
                                        .setCancelable(false)
                                        .setHeaderColor(R.color.warning  )
                                        .withDarkerOverlay(true)
                                        .setPositiveText(app.getCustomFont(Utility.mem().getLbl("OK"),true))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                finish();

                                            }
                                        })
                                        .show();

                            }


                        } catch (Exception e) {
                            // A malformed entry is logged and skipped; other entries are still
                            // handled.
                            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                        }

                    }

                }catch (Exception e)
                {
                    Log.i("ERRORE JsonARRAY",e.getMessage());
                    Utility.mem().showError("ERROREPRENOTAZIONE",PrenotaTavolo.this);
                }


            }

            // Any HTTP failure hides the progress dialog and shows the booking error; the activity
            // stays open, so the user can press confirm again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                Log.i("GINGU","ERROR");
                dialog.hide();
                Utility.mem().showError("ERROREPRENOTAZIONE",PrenotaTavolo.this);
            }
        });


    }



    /**
     * Posts getSaleLocation with an empty body and hands the reply to fillSale, which stores the
     * room id and then calls loadData.
     */
    private void loadSale()
    {



        //===Verifica se ha connettività===\\
        if(!Utility.hasConnectivity(Utility.mem().ma,true))
        {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),  Utility.mem().getLbl("DESCRNOCONN"));
        }


        // Http Connection con webservice
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();




        client.post(Utility.mem().urlService+"?action=getSaleLocation&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,
                params, new TextHttpResponseHandler()

                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {



                        Log.i("GINGU","RESULT:"+response+ Utility.mem().urlService);

                        // The room reply leads to the next load through fillSale.
                        fillSale(response);

                    }

                    // Only logs: no message is shown and preno.idSala keeps the value Prenotazione
                    // starts with.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                        Log.i("GINGU","ERROR");

                    }
                });


    }




    /**
     * Posts the request for the current crtStep and routes every success to fillList; crtStep 4
     * sends nothing. fillList reads crtStep when the reply arrives, not when it was sent, so if
     * the step changes in between, the reply is parsed as the new step's data.
     */
    private void loadData()
    {

        // The day list needs no body; location and language come from the query string.
        if(crtStep==0) {

            //===Verifica se ha connettività===\\
            if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
                // As elsewhere, no connectivity only shows a message and the request is still
                // sent.
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
            }


            // Http Connection con webservice
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();


            client.post(Utility.mem().urlService + "?action=getGiorniPrenotabili&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang,
                    params, new TextHttpResponseHandler()

                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {


                            Log.i("GINGU", "RESULT:" + response + Utility.mem().urlService);

                            fillList(response);

                        }

                        // Failures hide the shared dialog and show the no-connection message with
                        // this activity as context; crtStep is left as it is.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                            Log.i("GINGU", "ERROR");
                            dialog.hide();
                            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), PrenotaTavolo.this);
                        }
                    });
        }
        else if(crtStep==1)
        {


            //===Verifica se ha connettività===\\
            if(!Utility.hasConnectivity(Utility.mem().ma,true))
            {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),  Utility.mem().getLbl("DESCRNOCONN"));
            }


            // Http Connection con webservice
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
            RequestParams params = new RequestParams();

            Log.i("GINGU","SALA:"+ preno.idSala);
            Log.i("GINGU","GIORNO:"+ preno.giorno);
            // Time slots are checked for the chosen day and room with a fixed seat count of 2,
            // because the party size has not been chosen yet at this step.
            params.add("Giorno",  preno.giorno);
            params.add("IDSala",   preno.idSala);
            params.add("Posti","2");



            client.post(Utility.mem().urlService+"?action=checkDispTavoli&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,
                    params, new TextHttpResponseHandler()

                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {



                            Log.i("GINGU","RESULT:"+response+ Utility.mem().urlService);

                            fillList(response);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                            Log.i("GINGU","ERROR");
                            dialog.hide();
                            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), PrenotaTavolo.this);
                        }
                    });

        }
        else if(crtStep==2)
        {


            //===Verifica se ha connettività===\\
            if(!Utility.hasConnectivity(Utility.mem().ma,true))
            {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),  Utility.mem().getLbl("DESCRNOCONN"));
            }


            // Http Connection con webservice
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
            RequestParams params = new RequestParams();




            // The party-size options need no body.
            client.post(Utility.mem().urlService+"?action=getPersone&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,
                    params, new TextHttpResponseHandler()

                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {



                            Log.i("GINGU","RESULT:"+response+ Utility.mem().urlService);

                            fillList(response);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                            Log.i("GINGU","ERROR");
                            dialog.hide();
                            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), PrenotaTavolo.this);
                        }
                    });

        }
        else if(crtStep==3)
        {


            //===Verifica se ha connettività===\\
            if(!Utility.hasConnectivity(Utility.mem().ma,true))
            {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),  Utility.mem().getLbl("DESCRNOCONN"));
            }


            // Http Connection con webservice
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
            RequestParams params = new RequestParams();

            // The table check sends all earlier choices, now with the real party size and the
            // chosen time; fillList's step 3 branch turns the reply into idTavolo or a step back.
            params.add("Giorno",  preno.giorno);
            params.add("IDSala",   preno.idSala);
            params.add("Posti",preno.persone);
            params.add("IDTempoConsegna",  preno.orario);
            Log.i("GINGU","GIORNO:"+ preno.giorno);
            Log.i("GINGU","SALA:"+ preno.idSala);
            Log.i("GINGU","PERSONE:"+ preno.persone);
            Log.i("GINGU","TEMPO :"+ preno.orario);




            client.post(Utility.mem().urlService+"?action=checkDispTavoli&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,
                    params, new TextHttpResponseHandler()

                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {



                            Log.i("GINGU","RESULT:"+response+ Utility.mem().urlService);

                            fillList(response);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                            Log.i("GINGU","ERROR");
                            dialog.hide();
                            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), PrenotaTavolo.this);
                        }
                    });

        }


    }


    /**
     * Parses the room reply and stores the IDSala of each entry in turn, so with several entries
     * the last one that parses wins, and an empty array leaves idSala untouched. loadData runs
     * only if the outer array parses, and it uses the current crtStep: right after start that is
     * 0, so the day request is sent once more.
     */
    private void fillSale(String pagina)
    {



        JSONArray Jarray;
        try
        {



            Jarray = new JSONArray(pagina);



            //==carico i dati nella lista

            for (int i = 0; i < Jarray.length(); i++) {

                try {

                    JSONObject object = null;
                    object = Jarray.getJSONObject(i);

                    preno.idSala=object.getString("IDSala");
                    Log.i("GINGU","MYSALA:"+preno.idSala);


                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }

            }

            loadData();

        }catch (Exception e)
        {
            Log.i("ERRORE JsonARRAY",e.getMessage());

        }


    }


    /**
     * Turns the reply for the current step into list rows or, at step 3, a table choice. Steps 0
     * to 2 clear their list, add one PrenotazioneItem per entry (entries whose loadData throws are
     * skipped), replace the adapter and install a tap listener that records the choice, increments
     * crtStep and calls allineaStep, which posts the next request. If the outer array fails to
     * parse, no new adapter is set and crtStep stays as it is.
     */
    private void fillList(String pagina)
    {

        if(crtStep==0) {
            giorniList.clear();

            JSONArray Jarray;
            try {

                Jarray = new JSONArray(pagina);


                //==carico i dati nella lista

                for (int i = 0; i < Jarray.length(); i++) {

                    try {

                        PrenotazioneItem p = new PrenotazioneItem();
                        p.loadData(Jarray, i, crtStep);

                        giorniList.add(p);


                    } catch (Exception e) {
                        Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                    }

                }


                Log.i("GINUG", "QUI ARRIVOOO");
                ListView m = (ListView) findViewById(R.id.lstPreno);
                TestoPrenoAdapter adapter = new TestoPrenoAdapter(this, giorniList, 100, R.layout.prenoitem_list_layout);
                m.setAdapter(null);
                m.setAdapter(adapter);
                m.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> o, View arg1, int i, long arg3) {

                        Log.i("GINGU", "CLICCATOOO");
                        // The listener stays in place until the next fill replaces it, so a tap
                        // that arrives after a step button has already changed crtStep is ignored
                        // rather than recorded as a day.
                        if(crtStep==0)
                        {
                            PrenotazioneItem giorno = giorniList.get(i);

                            // value is what later requests send as Giorno and DataPrenotazione; id
                            // is the text shown in txtInfo.
                            preno.giorno=giorno.value;
                            preno.giornoTesto=giorno.id;

                            crtStep++;

                            allineaStep();


                        }

                    }
                });
            } catch (Exception e) {
                Log.i("ERRORE JsonARRAY", e.getMessage());

            }
        }
        else if(crtStep==1) {
            orariList.clear();

            JSONArray Jarray;
            try {

                Jarray = new JSONArray(pagina);


                //==carico i dati nella lista

                for (int i = 0; i < Jarray.length(); i++) {

                    try {

                        PrenotazioneItem p = new PrenotazioneItem();
                        p.loadData(Jarray, i, crtStep);

                        orariList.add(p);


                    } catch (Exception e) {
                        Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                    }

                }


                TextView txtInfo = (TextView) findViewById(R.id.txtInfo);

                // Counts raw array entries, so the red message appears only for an empty reply,
                // not when every entry failed to parse.
                if (Jarray.length() == 0) {
                    txtInfo.setText(Utility.mem().getLbl("NODISPOTAVOLIPERGIORNO"));
                    txtInfo.setTextColor(Color.parseColor("#FF0000"));

                } else {


                    // Setting black in this branch clears the red left by an earlier empty reply
                    // for another day.
                    txtInfo.setText(Html.fromHtml("<font color='" + Utility.mem().ColorTabBar + "'>" + preno.giornoTesto + "</font><br><br>" + Utility.mem().getLbl("TESTOSCEGLIORARIO")));
                    txtInfo.setTextColor(Color.parseColor("#000000"));
                }

                Log.i("GINUG", "QUI ARRIVOOO");
                ListView m = (ListView) findViewById(R.id.lstPreno);
                TestoPrenoAdapter adapter = new TestoPrenoAdapter(this, orariList, 100, R.layout.prenoitem_list_layout);
                m.setAdapter(null);
                m.setAdapter(adapter);
                m.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> o, View arg1, int i, long arg3) {

                        Log.i("GINGU", "CLICCATOOO");
                        PrenotazioneItem orario = orariList.get(i);

                        if (crtStep == 1) {
                            // Rows whose abilitato is false stay in the list, but taps on them are
                            // ignored and the step does not advance.
                            if(orario.abilitato)
                            {
                                preno.orario = orario.value;
                                preno.orarioTesto = orario.id;
                                crtStep++;
                                allineaStep();
                            }
                        }
                    }
                    });
                } catch(Exception e)
                {
                    Log.i("ERRORE JsonARRAY", e.getMessage());
                }
            }

        else if(crtStep==2) {
            personeList.clear();

            JSONArray Jarray;
            try {

                Jarray = new JSONArray(pagina);


                //==carico i dati nella lista

                for (int i = 0; i < Jarray.length(); i++) {

                    try {

                        PrenotazioneItem p = new PrenotazioneItem();
                        p.loadData(Jarray, i, crtStep);

                        personeList.add(p);


                    } catch (Exception e) {
                        Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                    }

                }


                Log.i("GINUG", "QUI ARRIVOOO");
                ListView m = (ListView) findViewById(R.id.lstPreno);
                TestoPrenoAdapter adapter = new TestoPrenoAdapter(this, personeList, 100, R.layout.prenoitem_list_layout);
                m.setAdapter(null);
                m.setAdapter(adapter);
                m.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> o, View arg1, int i, long arg3) {

                        Log.i("GINGU", "CLICCATOOO");
                        PrenotazioneItem persone = personeList.get(i);

                        if (crtStep == 2) {
                            // The tapped value is later sent as Posti in the table check and as
                            // PostiPrenotati in the booking.
                            preno.persone = persone.value;
                            // Step 3 shows no list; allineaStep only posts the table check.
                            crtStep++;
                            allineaStep();
                        }
                    }
                });
            } catch (Exception e) {
                Log.i("ERRORE JsonARRAY", e.getMessage());

            }
        }

        else if(crtStep==3) {


            JSONArray Jarray;
            try {

                Log.i("GINGU",pagina);

                Jarray = new JSONArray(pagina);
                // An empty reply changes nothing here: crtStep stays 3 and the last list stays on
                // screen, with only the trailing hide below running.
                if(Jarray.length()>0) {

                    if(dialog!=null) {
                        dialog.hide();
                    }


                    // only the first entry is checked for a free table
                    for (int i = 0; i < 1; i++) {

                        try {

                            JSONObject object = null;
                            object = Jarray.getJSONObject(i);
                            // Only the first entry's Tavoli array is read, and i is 0 here, so the
                            // first table listed is booked; a missing Tavoli field lands in the
                            // catch and leaves crtStep at 3.
                            JSONArray arrayFinale = object.getJSONArray("Tavoli");
                            if (arrayFinale.length() > 0) {

                                JSONObject appo = arrayFinale.getJSONObject(i);
                                preno.idTavolo = appo.getString("IDTavolo");
                                // Reaching 4 makes allineaStep swap the list for the contact form.
                                crtStep++;
                                allineaStep();
                            }
                            else
                            {
                                String mess = "NODISPOTAVOLIPERTANTEPERSONE";
                                Utility.mem().showError(mess,PrenotaTavolo.this);
                                // Going back to 2 reloads the party-size list so another size can
                                // be picked; for example, a size with no free table returns the
                                // user to that list with the error shown.
                                crtStep--;
                                allineaStep();
                            }


                        } catch (Exception e) {
                            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                        }

                    }



                }


            } catch (Exception e) {
                Log.i("ERRORE JsonARRAY", e.getMessage());

            }

        }

        // Runs after any allineaStep call above, so it also hides the dialog that call just
        // created: at step 4 nothing else would hide it, and after a step back the party-size list
        // loads with no dialog showing.
        if(dialog!=null)
            dialog.hide();
    }




    /**
     * Replaces the progress dialog, starts the request for crtStep through loadData (except at
     * step 4) and restyles the four step buttons. Steps up to the current one get a white icon on
     * a ColorBgBtn background; later steps get a ColorText icon on #EEEEEE at alpha 60 and are
     * disabled, so their handlers in initView do nothing. Step 3 only starts the table check and
     * leaves buttons and text as they were.
     */
    private void allineaStep()
    {
        ImageButton bttCalendario = (ImageButton) findViewById(R.id.bttCalendario);
        ImageButton bttOrario= (ImageButton) findViewById(R.id.bttOrario);
        ImageButton bttPersone = (ImageButton) findViewById(R.id.bttPersone);
        ImageButton bttFinale = (ImageButton) findViewById(R.id.bttFinale);

        ListView lstPreno = (ListView) findViewById(R.id.lstPreno);
        TextView txtInfo = (TextView) findViewById(R.id.txtInfo);
        LinearLayout finalLayout = (LinearLayout) findViewById(R.id.finalLayout);


        // Each call replaces dialog, dismissing the one it held (unless the screen is already
        // gone), and fillList hides whichever dialog is current.
        if(dialog!=null && !isDestroyed()) dialog.dismiss();
        // Stored before loadData runs, so the callbacks of that request hide this new dialog.
        dialog = Utility.createProgressDialog(PrenotaTavolo.this);

        // Reset first, because step 1 can leave the text red.
        txtInfo.setTextColor(Color.parseColor("#000000"));

        if(crtStep==0) {
            loadData();
            // Alpha 60 out of 255 dims the icon of a step that cannot be chosen yet.
            bttOrario.setImageAlpha(60);
            bttOrario.setEnabled(false);

            bttPersone.setImageAlpha(60);
            bttPersone.setEnabled(false);

            bttFinale.setImageAlpha(60);
            bttFinale.setEnabled(false);

            lstPreno.setVisibility(View.VISIBLE);
            // INVISIBLE hides the contact form but keeps its space in the layout.
            finalLayout.setVisibility(View.INVISIBLE);
            txtInfo.setText(Utility.mem().getLbl("TESTOSCEGLIGIORNO"));


            // bttCalendario is never disabled, so the day step can always be reopened.
            ImageButton cal=(ImageButton)findViewById(R.id.bttCalendario);
            cal.setColorFilter(Color.parseColor("#FFFFFF"));


            ((ImageButton)findViewById(R.id.bttOrario)).setColorFilter(Color.parseColor(Utility.mem().ColorText));
            ((ImageButton)findViewById(R.id.bttPersone)).setColorFilter(Color.parseColor(Utility.mem().ColorText));
            ((ImageButton)findViewById(R.id.bttFinale)).setColorFilter(Color.parseColor(Utility.mem().ColorText));


            ((ImageButton)findViewById(R.id.bttCalendario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

            ((ImageButton)findViewById(R.id.bttOrario)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttPersone)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttFinale)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);


        }

        else if(crtStep==1)
        {
            // Step 1 enables the time button so the user can return to it later, and keeps the
            // steps after it dimmed.
            loadData();
            bttOrario.setImageAlpha(255);
            bttOrario.setEnabled(true);

            bttPersone.setImageAlpha(60);
            bttPersone.setEnabled(false);

            bttFinale.setImageAlpha(60);
            bttFinale.setEnabled(false);

            lstPreno.setVisibility(View.VISIBLE);
            finalLayout.setVisibility(View.INVISIBLE);

            // Html.fromHtml shows the chosen day in ColorTabBar, with the instruction two lines
            // below.
            txtInfo.setText(Html.fromHtml("<font color='" + Utility.mem().ColorTabBar + "'>" + preno.giornoTesto  + "</font><br><br>" + Utility.mem().getLbl("TESTOSCEGLIORARIO")));

            ((ImageButton)findViewById(R.id.bttCalendario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttOrario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttPersone)).setColorFilter(Color.parseColor(Utility.mem().ColorText));
            ((ImageButton)findViewById(R.id.bttFinale)).setColorFilter(Color.parseColor(Utility.mem().ColorText));


            ((ImageButton)findViewById(R.id.bttCalendario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttOrario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttPersone)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttFinale)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);

        }
        else if(crtStep==2)
        {
            // Step 2 shows the chosen day and time together above the party-size instruction.
            loadData();
            bttOrario.setImageAlpha(255);
            bttOrario.setEnabled(true);

            bttPersone.setImageAlpha(255);
            bttPersone.setEnabled(true);

            bttFinale.setImageAlpha(60);
            bttFinale.setEnabled(false);

            lstPreno.setVisibility(View.VISIBLE);
            finalLayout.setVisibility(View.INVISIBLE);

            txtInfo.setText(Html.fromHtml("<font color='" + Utility.mem().ColorTabBar + "'>" + preno.giornoTesto  + "<br>" +  preno.orarioTesto + "</font><br><br/>" + Utility.mem().getLbl("TESTOSELEZIONAPERSONE")));


            ((ImageButton)findViewById(R.id.bttCalendario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttOrario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttPersone)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttFinale)).setColorFilter(Color.parseColor(Utility.mem().ColorText));


            ((ImageButton)findViewById(R.id.bttCalendario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttOrario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttPersone)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttFinale)).getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);

        }


        else if(crtStep==3)
        {
            // No restyling here: the buttons keep their last state while the table check runs, and
            // fillList then moves on to 4 or back to 2.
            loadData();


        }
        else if(crtStep==4)
        {
            // Step 4 sends no request; bttCalendario is not touched because it is never dimmed.
            bttOrario.setImageAlpha(255);
            bttOrario.setEnabled(true);

            bttFinale.setImageAlpha(255);
            bttFinale.setEnabled(true);

            bttPersone.setImageAlpha(255);
            bttPersone.setEnabled(true);

            // The list is hidden and the contact form shown, under a summary of day, time and
            // party size, for example the day, the time, then "4" followed by the PERSONE label.
            lstPreno.setVisibility(View.INVISIBLE);
            finalLayout.setVisibility(View.VISIBLE);
            txtInfo.setText(Html.fromHtml("<font color='" + Utility.mem().ColorTabBar + "'>" + preno.giornoTesto + "<br>" + preno.orarioTesto + "<br>" + preno.persone   + " " + Utility.mem().getLbl("PERSONE") + "</font><br/><br/>" + Utility.mem().getLbl("TESTOFINALEPRENOTA")));


            ((ImageButton)findViewById(R.id.bttCalendario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttOrario)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttPersone)).setColorFilter(Color.parseColor("#FFFFFF"));
            ((ImageButton)findViewById(R.id.bttFinale)).setColorFilter(Color.parseColor("#FFFFFF"));


            ((ImageButton)findViewById(R.id.bttCalendario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttOrario)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttPersone)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            ((ImageButton)findViewById(R.id.bttFinale)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);


        }


    }



    /**
     * Wires the step buttons so that a tap jumps back to that step. Each handler checks isEnabled,
     * and allineaStep disables the steps not yet reached. bttFinale sets step 3, not 4, so going
     * back to the form reruns the table check and may store a different table.
     */
    private void initView() {



        final ImageButton bttCalendario = (ImageButton) findViewById(R.id.bttCalendario);
        final ImageButton bttOrario= (ImageButton) findViewById(R.id.bttOrario);
        final ImageButton bttPersone = (ImageButton) findViewById(R.id.bttPersone);
        final ImageButton bttFinale = (ImageButton) findViewById(R.id.bttFinale);

        bttCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bttCalendario.isEnabled()) {
                    crtStep = 0;
                    allineaStep();
                }

            }
        });


        bttOrario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bttOrario.isEnabled()) {
                    crtStep = 1;
                    allineaStep();
                }

            }
        });


        bttPersone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bttPersone.isEnabled()) {
                    crtStep = 2;
                    allineaStep();
                }

            }
        });

        bttFinale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(bttFinale.isEnabled()) {
                    crtStep = 3;
                    allineaStep();
                }

            }
        });


        // Runs after the listeners are set; allineaStep at step 0 then sends the first request.
        customizzami();

        allineaStep();





    }

    /**
     * Applies theme colours and label texts. Every colour string must be one Color.parseColor
     * accepts, or it throws IllegalArgumentException and onCreate fails.
     */
    private void customizzami()
    {


        // setStatusBarColor exists from Lollipop on and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            // change the status bar color
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));

        }


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));


        ((Button)findViewById(R.id.bttConfPrenotazione)).setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        ((Button)findViewById(R.id.bttConfPrenotazione)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        ((EditText)findViewById(R.id.edtNome)).setHint(Utility.mem().getLbl("NOMEPRENOTA") + "...");
        ((EditText)findViewById(R.id.edtPhone)).setHint(Utility.mem().getLbl("TELEFONOPRENOTA") + "...");
        ((EditText)findViewById(R.id.edtMail)).setHint(Utility.mem().getLbl("EMAILPRENOTA") + "...");
        ((EditText)findViewById(R.id.edtNote)).setHint(Utility.mem().getLbl("NOTEPRENOTA") + "...");
        ((TextView)findViewById(R.id.txtPrivacy)).setHint(Utility.mem().getLbl("PRIVACYPRENOTAZIONE"));
        ((Button)findViewById(R.id.bttConfPrenotazione)).setText(Utility.mem().getLbl("BTTCONFERMAPRENOTAZIONE"));

        // Applies fonts to the info text, confirm button and form fields; the numbers are the text
        // sizes passed to Custom.
        Custom app=new Custom();
        app.setCustomActionBar(getSupportActionBar());
        app.setFontText((TextView)findViewById(R.id.txtInfo),true,24);
        app.setFontButton((Button)findViewById(R.id.bttConfPrenotazione),true,22,true);

        app.setFontText((EditText)findViewById(R.id.edtNome),true,18);
        app.setFontText((EditText)findViewById(R.id.edtPhone),true,18);
        app.setFontText((EditText)findViewById(R.id.edtMail),true,18);
        app.setFontText((EditText)findViewById(R.id.edtNote),true,18);
    }

    /**
     * Wrapping the base context routes layout inflation through ViewPump, so the Calligraphy
     * interceptor configured in onCreate is applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
