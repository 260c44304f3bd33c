/*
 * Runs the sign-up screen. onCreate builds and styles the form from shared Utility.mem() state:
 * labels, theme colors and delivery points. onResume refreshes the city button after CittaActivity
 * returns. The register button calls doRegistrati, which validates the fields in a fixed order and
 * disables the button. Without the GEOFENCE module it registers straight away. With GEOFENCE it
 * geocodes the address and posts the coordinates to checkGeofence. If the service answers with an
 * empty array, it asks whether to register anyway. registratiFinalmente builds a User from the
 * trimmed fields and hands the password to User.registrati.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.provider.AlarmClock;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;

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
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.UrlExt.UrlExternalActivity;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class RegistratiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrati);

        // The title, and every visible text on this screen, comes from the shared label table
        // through getLbl rather than from string resources.
        getSupportActionBar().setTitle(Utility.mem().getLbl("REGISTRATI"));
        initView();

        // ViewPump.init sets a global configuration with a default font, and it takes effect for
        // inflations that happen after this call.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors, including the Calligraphy font
        // one, act on views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        rinfrescaTutto();
    }

    /**
     * Runs on each resume, so after returning from CittaActivity the button shows the chosen
     * point, e.g. a point named Centro gives "Centro (" + CAMBIA label + ")". With no point
     * selected, the button keeps the SELEZIONACITTA text set in customizzami.
     */
    private void rinfrescaTutto() {
        if (Utility.mem().crtPuntoConsegna!=null) {
            ((Button)findViewById(R.id.bttSeleCitta)).setText(Utility.mem().crtPuntoConsegna.nome+" ("+Utility.mem().getLbl("CAMBIA")+")");
        }

    }

    /**
     * Theme colors are hex strings held in Utility.mem(). Color.parseColor throws
     * IllegalArgumentException if one cannot be parsed, which would abort screen setup.
     */
    private void customizzami(){
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        ((Button)findViewById(R.id.bttDoRegistrati)).setTextColor(Color.parseColor(Utility.mem().ColorBg));
        ((Button)findViewById(R.id.bttDoRegistrati)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        ((Button)findViewById(R.id.bttLeggiPrivacy)).setTextColor(Color.parseColor(Utility.mem().ColorBgBtn));
        ((Button)findViewById(R.id.bttLeggiPrivacy)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);

        ((TextView)findViewById(R.id.txtIntro)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((CheckBox)findViewById(R.id.chbPrivacy)).setTextColor(Color.parseColor(Utility.mem().ColorText));

        // CheckBox.setButtonTintList is only available from API 21, so older devices go through
        // the compat helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CompoundButtonCompat.setButtonTintList((CheckBox)findViewById(R.id.chbPrivacy), ColorStateList.valueOf(Color.parseColor(Utility.mem().ColorBgBtn)));

        }
        else {
            ((CheckBox)findViewById(R.id.chbPrivacy)).setButtonTintList(ColorStateList.valueOf(Color.parseColor(Utility.mem().ColorBgBtn)));
        }

        // The city selector appears only when there is more than one delivery point or GEOFENCE is
        // active. doRegistrati uses the same condition to require a selection. Otherwise the
        // button is INVISIBLE and keeps its layout space.
        if ((Utility.mem().punticonsegna.size()>1) || (CityGram.getModulo("GEOFENCE"))) {
            Button btt = ((Button) findViewById(R.id.bttSeleCitta));
            btt.setVisibility(View.VISIBLE);
            btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
            btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
            btt.setText(Utility.mem().getLbl("SELEZIONACITTA"));
            btt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The selection made in CittaActivity is read back in rinfrescaTutto when this
                    // screen resumes.
                    Intent i = new Intent(getApplicationContext(), CittaActivity.class);
                    // AlarmClock.EXTRA_MESSAGE is used here only as the key carrying the caller tag
                    // "REGISTRATION".
                    i.putExtra(AlarmClock.EXTRA_MESSAGE,"REGISTRATION");
                    startActivity(i);
                }
            });

        }
        else
        {
            ((Button)findViewById(R.id.bttSeleCitta)).setVisibility(View.INVISIBLE);
        }


        Custom custom = new Custom();
        custom.setFontButton((Button)  findViewById(R.id.bttSeleCitta),true,18,true);
        custom.setFontButton((Button)  findViewById(R.id.bttDoRegistrati),true,24,true);
        custom.setFontButton((CheckBox)  findViewById(R.id.chbPrivacy),true,18,true);
        custom.setFontButton((Button)  findViewById(R.id.bttLeggiPrivacy),true,18,true);


        custom.setFontText((TextView)  findViewById(R.id.txtIntro),true,22);
        custom.setFontText((EditText)  findViewById(R.id.edtCognome),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtNome),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtAddress),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtEmail),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtPhone),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtPassword),true,18);
        custom.setFontText((EditText)  findViewById(R.id.edtConfPassword) ,true,18);




        custom.setCustomActionBar(getSupportActionBar());

    }

    /**
     * customizzami runs first, so colors and the selector's visibility are set before the label
     * texts and click handlers are attached.
     */
    private void initView(){
        customizzami();
        ((TextView)findViewById(R.id.txtIntro)).setText(Utility.mem().getLbl("DESCRREGISTRATI"));

        Button bttLeggiPrivacy = ((Button)findViewById(R.id.bttLeggiPrivacy));
        bttLeggiPrivacy.setText(Utility.mem().getLbl("LEGGIPRIVACY"));
        bttLeggiPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The privacy URL travels under the EXTRA_MESSAGE key. The intent is built from
                // the context stored in Utility.mem().ma, not from this activity.
                Intent i = new Intent(Utility.mem().ma, UrlExternalActivity.class);
                i.putExtra(AlarmClock.EXTRA_MESSAGE, Utility.mem().urlPrivacy);
                startActivity(i);

            }
        });


        Button bttDoRegistrati = ((Button)findViewById(R.id.bttDoRegistrati));
        bttDoRegistrati.setText(Utility.mem().getLbl("REGISTRATIBTT"));
        bttDoRegistrati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegistrati();
            }
        });

        ((EditText)findViewById(R.id.edtNome)).setHint(Utility.mem().getLbl("NOME"));
        ((EditText)findViewById(R.id.edtCognome)).setHint(Utility.mem().getLbl("COGNOME"));
        ((EditText)findViewById(R.id.edtEmail)).setHint(Utility.mem().getLbl("EMAIL"));
        ((EditText)findViewById(R.id.edtAddress)).setHint(Utility.mem().getLbl("ADDRESS"));
        ((EditText)findViewById(R.id.edtPhone)).setHint(Utility.mem().getLbl("PHONE"));
        ((EditText)findViewById(R.id.edtPassword)).setHint(Utility.mem().getLbl("PASSWORD"));
        ((EditText)findViewById(R.id.edtConfPassword)).setHint(Utility.mem().getLbl("CONFPASSWORD"));
        ((CheckBox)findViewById(R.id.chbPrivacy)).setText(Utility.mem().getLbl("ACCETTOPRIVACY"));



    }

    /**
     * Each check trims its field, so whitespace-only input counts as empty. The first failure
     * shows its error key and returns with the button still enabled. The delivery point check sits
     * between the address and phone checks, so the errors appear in that order.
     */
    private void doRegistrati()
    {
        if (((EditText) findViewById(R.id.edtCognome)).getText().toString().trim().equals(""))
        {

            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if (((EditText) findViewById(R.id.edtNome)).getText().toString().trim().equals(""))
        {

            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if (((EditText) findViewById(R.id.edtEmail)).getText().toString().trim().equals(""))
        {

            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if (((EditText)findViewById(R.id.edtAddress)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }

        // This mirrors the selector's visibility rule. For example, with two delivery points and
        // none chosen, or GEOFENCE on and none chosen, ERRPUNTOCONSEGNA is shown.
        if (((Utility.mem().punticonsegna.size()>1) && (Utility.mem().crtPuntoConsegna==null)) || ( (CityGram.getModulo("GEOFENCE") && (Utility.mem().crtPuntoConsegna==null)))   )
        {
            Utility.mem().showError("ERRPUNTOCONSEGNA",this);
            return;
        }

        if (((EditText)findViewById(R.id.edtPhone)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if (((EditText)findViewById(R.id.edtPassword)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if (((EditText)findViewById(R.id.edtConfPassword)).getText().toString().trim().equals(""))
        {
            Utility.mem().showError("ERRFIELDVUOTI",this);
            return;
        }
        if ( ! ((CheckBox)findViewById(R.id.chbPrivacy)).isChecked())
        {
            Utility.mem().showError("ERRPRIVACY",this);
            return;
        }
        EditText edtPassword =  ((EditText)findViewById(R.id.edtPassword));
        EditText edtConfPassword =  ((EditText)findViewById(R.id.edtConfPassword));
        EditText edtEmail = ((EditText)findViewById(R.id.edtEmail));
        // Both passwords are compared after trimming, so "abc " matches "abc".
        // registratiFinalmente also sends the trimmed value.
        if (! (edtConfPassword.getText().toString().trim().equals(edtPassword.getText().toString().trim())))
        {
            Utility.mem().showError("ERRPWDNONCOINCIDE",this);
            return;
        }

        if(! (Utility.mem().isValidEmail(edtEmail.getText().toString().trim())))
        {
            Utility.mem().showError("ERRMAILNONVALIDA",this);
            return;
        }
        Button bttDoRegistrati = ((Button)findViewById(R.id.bttDoRegistrati));
        // Disabled to stop a second submission while geocoding or the HTTP call runs. Each branch
        // below, and the callbacks in checkGeofence, turns it back on.
        bttDoRegistrati.setEnabled(false);


        if (!CityGram.getModulo("GEOFENCE"))
        {
            registratiFinalmente();
        }
        else
        {
            // The geocoder query is the address, then the delivery point name if one is selected,
            // then ", Italy", e.g. "Via Roma 1 Centro, Italy".
            String addr = ((EditText)findViewById(R.id.edtAddress)).getText().toString().trim();
            if (Utility.mem().crtPuntoConsegna!=null) addr+=" "+Utility.mem().crtPuntoConsegna.nome;
            addr+=", Italy";
            Log.i("GINGU",addr);
            LatLng pos = CityGram.getLocationFromAddress(this.getApplicationContext(),addr );
            // A null position means the address could not be resolved, so the user is told and can
            // edit it and retry.
            if (pos == null)
            {
                Utility.showMsg(this.getApplicationContext(), Utility.mem().getLbl("POSIZIONENONTROVATA"));
                bttDoRegistrati.setEnabled(true);
            }
            else
            {
                checkGeofence(pos);
            }

        }

    }

    /**
     * Sends the geocoded point to the service. The reply decides between registering directly and
     * warning that the address is outside the served area.
     */
    private void checkGeofence(LatLng dest)
    {
        if ((!Utility.mem().hasConnectivity(Utility.mem().ma,true))) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));


        }
        AsyncHttpClient client;
        // 80 and 443 are the HTTP and HTTPS ports.
        client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("Lat",""+dest.latitude);
        params.add("Lon",""+dest.longitude);
        // Location and language IDs travel in the query string, while the coordinates go as form
        // parameters Lat and Lon.
        client.post(Utility.mem().urlService + "?action=checkGeofence&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){

                Log.i("GINGU","ERROR");
                ((Button)findViewById(R.id.bttDoRegistrati)).setEnabled(true);


            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                try{
                    // The reply must be a JSON array. A non-empty array means the point lies in a
                    // served zone. Any parse error falls into the catch below.
                    JSONArray json = new JSONArray(responseString);

                    if (json.length()==0) { //siamo fuori zona consegna
                        vediSeVuoiComunqueRegistrarsi();
                    }
                    else
                    {
                        registratiFinalmente();
                    }
                    // The button is re-enabled as soon as the dialog is shown or registration is
                    // started, not when either finishes.
                    Button bttDoRegistrati = ((Button)findViewById(R.id.bttDoRegistrati));
                    bttDoRegistrati.setEnabled(true);




                }catch (Exception e) {
                    // A non-JSON response re-enables the button and tells the user the registration failed.
                    Log.i("ERRORE JsonARRAY","" + e.getMessage());
                    ((Button)findViewById(R.id.bttDoRegistrati)).setEnabled(true);
                    Utility.mem().showError("ERRORLOGIN", RegistratiActivity.this);
                }



            }
        });
    }

    /**
     * Warns that the address is outside the delivery zone. Only the positive button goes on to
     * register. The negative button just closes the dialog, leaving the form filled for editing.
     */
    private void vediSeVuoiComunqueRegistrarsi()
    {
        Custom cust = new Custom();

        new MaterialStyledDialog.Builder(this)
                .setDescription(cust.getCustomFont(Utility.mem().getLbl("ATTENZIONEZONA") , false))
                .setTitle(cust.getCustomFont(Utility.mem().getLbl("ZONANONSERVITA") , true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)

                .setPositiveText(cust.getCustomFont( Utility.mem().getLbl("REGISTRATIZONA") , true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        registratiFinalmente();
                    }
                })
                .setNegativeText( cust.getCustomFont( Utility.mem().getLbl("CHIUDI") , true))
                .show();

    }

    /**
     * Reads the fields again rather than taking them from doRegistrati, trimming each. The
     * delivery point may be null when no selection was required. Only the password is passed to
     * User.registrati, with this activity as context, and the confirmation field is not sent.
     */
    private void registratiFinalmente() {
        EditText edtPassword =  ((EditText)findViewById(R.id.edtPassword));
        EditText edtConfPassword =  ((EditText)findViewById(R.id.edtConfPassword));
        EditText edtEmail = ((EditText)findViewById(R.id.edtEmail));
        User u = new User();
        u.address = ((EditText)findViewById(R.id.edtAddress)).getText().toString().trim();
        u.cognome = ((EditText)findViewById(R.id.edtCognome)).getText().toString().trim();
        u.email = ((EditText)findViewById(R.id.edtEmail)).getText().toString().trim();
        u.nome = ((EditText)findViewById(R.id.edtNome)).getText().toString().trim();
        u.phone = ((EditText)findViewById(R.id.edtPhone)).getText().toString().trim();
        u.puntoConsegna = Utility.mem().crtPuntoConsegna;

        u.registrati(edtPassword.getText().toString().trim(),this);
        ((Button)findViewById(R.id.bttDoRegistrati)).setEnabled(true);
    }
}
