/*
 * Collects invoicing details for an order. initView fills hints and button labels from
 * Utility.mem().getLbl, applies colours with customizzami and prefills the fields from the
 * UserLogged preferences. Confirming requires ragioneSociale, indirizzoFattura and piva, writes
 * all six fields back to the same preferences and sets Utility.mem().richiediFattura to "1". The
 * other button sets the flag to "0" and closes without saving. The activity returns no result, so
 * callers learn the outcome only through that shared flag and the preferences.
 */
package com.lanbevo.citypizza.CityPizza.Fattura;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FatturaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fattura);
        // getSupportActionBar is non-null only when the theme provides an action bar, and the
        // title text is looked up by label key.
        getSupportActionBar().setTitle(Utility.mem().getLbl("DATIFATTURAZIONE"));
        // Installs the process-wide ViewPump configuration so Calligraphy applies the default
        // font, and the fontPath attribute can override it per view. It takes effect through the
        // context wrapper in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        initView();
    }

    private void initView(){
        TextView txt=(TextView)findViewById(R.id.txtIntro);
        txt.setText(Utility.mem().getLbl("RICHIEDIFATTURADESCR"));
        EditText edt=(EditText)findViewById(R.id.edtRagioneSociale);
        // The asterisk marks the three fields that checkAndGoFattura requires; the optional fields
        // below carry none.
        edt.setHint(Utility.mem().getLbl("RAGIONESOCIALE")+"*");

        edt=(EditText)findViewById(R.id.edtIndirizzoFattura);
        edt.setHint(Utility.mem().getLbl("INDIRIZZO")+"*");

        edt=(EditText)findViewById(R.id.edtPartitaIva);
        edt.setHint(Utility.mem().getLbl("PARTITAIVA")+"*");

        edt=(EditText)findViewById(R.id.edtCodUnivoco);
        edt.setHint(Utility.mem().getLbl("CODICEUNIVOCO"));
        edt=(EditText)findViewById(R.id.edtCodFisc);
        edt.setHint(Utility.mem().getLbl("CODICEFISCALE"));
        edt=(EditText)findViewById(R.id.edtPec);
        edt.setHint(Utility.mem().getLbl("PEC"));


        Button btt=(Button)findViewById(R.id.bttConfermaFattura);
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndGoFattura();
            }
        });
        btt=(Button)findViewById(R.id.bttNonVoglioFattura);
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here. Typed values are discarded and any previously saved
                // ones stay in preferences.
                Utility.mem().richiediFattura="0";
                finish();
            }
        });
        // customizzami reads richiediFattura to decide whether the decline button is visible.
        customizzami();
        loadData();


    }

    private void loadData(){
        SharedPreferences shared;
        // Uses the same UserLogged file through the MainActivity held in Utility.mem().ma, so that
        // reference must already be set. Absent keys leave the fields empty.
        shared = Utility.mem().ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
        String ragioneSociale = (shared.getString("ragioneSociale", ""));
        String indirizzoFattura = (shared.getString("indirizzoFattura", ""));
        String piva = (shared.getString("piva", ""));
        String coduni =(shared.getString("coduni", ""));
        String codfisc = (shared.getString("codfisc", ""));
        String pec = (shared.getString("pec", ""));
        ((EditText)findViewById(R.id.edtRagioneSociale)).setText(ragioneSociale);
        ((EditText)findViewById(R.id.edtIndirizzoFattura)).setText(indirizzoFattura);
        ((EditText)findViewById(R.id.edtPartitaIva)).setText(piva);
        ((EditText)findViewById(R.id.edtCodUnivoco)).setText(coduni);
        ((EditText)findViewById(R.id.edtCodFisc)).setText(codfisc);
        ((EditText)findViewById(R.id.edtPec)).setText(pec);
    }
    /**
     * Values are trimmed first, so blank input counts as empty. For example, piva "   " becomes
     * "", and the ERRFIELDVUOTIFATTURA error is shown while the activity stays open and nothing is
     * saved.
     */
    private void checkAndGoFattura() {
        String ragioneSociale =((EditText)findViewById(R.id.edtRagioneSociale)).getText().toString().trim();
        String indirizzoFattura = ((EditText)findViewById(R.id.edtIndirizzoFattura)).getText().toString().trim();
        String piva =((EditText)findViewById(R.id.edtPartitaIva)).getText().toString().trim();
        String coduni =((EditText)findViewById(R.id.edtCodUnivoco)).getText().toString().trim();
        String codfisc =((EditText)findViewById(R.id.edtCodFisc)).getText().toString().trim();
        String pec =((EditText)findViewById(R.id.edtPec)).getText().toString().trim();
        if (ragioneSociale.equals("") || indirizzoFattura.equals("") || piva.equals("")){
            Utility.mem().showError("ERRFIELDVUOTIFATTURA",this);
        }else{
            // The flag is set before saving. commit writes synchronously, so the values are stored
            // before finish, and empty optional fields overwrite earlier ones.
            Utility.mem().richiediFattura="1";
            SharedPreferences shared;
            shared = Utility.mem().ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = shared.edit();
            e.putString("ragioneSociale", ragioneSociale);
            e.putString("indirizzoFattura", indirizzoFattura);
            e.putString("piva", piva);
            e.putString("coduni", coduni);
            e.putString("codfisc", codfisc);
            e.putString("pec", pec);
            e.commit();
            finish();
        }
    }

    private void customizzami(){

        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException unless ColorTabBar is a valid
            // colour string such as "#RRGGBB".
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));

        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        Button btt=(Button)findViewById(R.id.bttConfermaFattura);
        // The text takes ColorBg, and the MULTIPLY filter on the next line tints the existing
        // background by ColorBgBtn rather than replacing it.
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        ((Button)findViewById(R.id.bttConfermaFattura)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        btt.setText(Utility.mem().getLbl("CONFERMADATIFATTURA"));

        btt=(Button)findViewById(R.id.bttNonVoglioFattura);

        btt.setTextColor(Color.parseColor("#111111"));
        ((Button)findViewById(R.id.bttNonVoglioFattura)).getBackground().setColorFilter(Color.parseColor("#eeeeee"), PorterDuff.Mode.MULTIPLY);
        btt.setText(Utility.mem().getLbl("NONVOGLIOFATTURA"));
        // The button is offered only after an earlier confirmation set the flag to "1", and
        // INVISIBLE keeps its space in the layout. richiediFattura must not be null here.
        if (Utility.mem().richiediFattura.equals("1")) btt.setVisibility(View.VISIBLE);
        else btt.setVisibility(View.INVISIBLE);

        Custom cs=new Custom();
        cs.setCustomActionBar(this.getSupportActionBar());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which is how the font configuration takes effect.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
