/*
 * Shows a bottom-anchored screen for changing the ingredients of the dish held in
 * Utility.mem().pda.p. onCreate takes that shared dish, fills the title, price and done button,
 * then requests the dish's ingredient list from the service. On a successful reply,
 * fillIngredienti parses the JSON array, sorts it and hands it to an IngredientiAdapter. The
 * adapter edits the public field p directly. The done button only closes the screen, because every
 * tap has already written the dish back to shared memory.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.CustomComparatorIngrediente;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ingrediente;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ModificaIngredientiActivity extends AppCompatActivity {
    /**
     * The dish being edited. It is the same object kept in Utility.mem().pda.p, which the adapter
     * reads and changes through this field.
     */
    public Pietanza p;
    /**
     * Filled only by fillIngredienti. Its order after sorting fixes the section grouping shown by
     * the adapter.
     */
    public List<Ingrediente> ingredienti = new ArrayList<Ingrediente>();
    @Override
    protected  void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_ingredienti);

        // Must run before loadData, which sends p.code, and before the adapter is built, since
        // both rely on p.
        p = Utility.mem().pda.p;

        TextView txtTitleModifica = ((TextView)findViewById(R.id.txtTitle));
        txtTitleModifica.setText(p.value);
        TextView txtPriceModifica = ((TextView)findViewById(R.id.txtPrice));
        txtPriceModifica.setText(Utility.getPriceFormat(p.price));

        Button btt = ((Button)findViewById(R.id.bttCompletato));
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No saving here: the adapter has already stored each change in shared memory.
                finish();
            }
        });

        btt.setText(Utility.mem().getLbl("MODIFICACOMPLETATA"));

        loadData();

        // Sets up the font interceptor that attachBaseContext wraps the context with, using
        // SourceSansPro-Regular as the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Portrait is locked only below Android O; on newer versions the orientation is left
        // unset.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
            // Moves the window to the bottom of the screen. The decor view's layout parameters
            // exist only after attachment, which is why this runs here and not in onCreate.
            layoutParams.gravity = Gravity.BOTTOM;
            this.getWindowManager().updateViewLayout(decorView, layoutParams);
            // Runs inside the try block, so a failure while styling is printed and the screen
            // still opens.
            customizzami();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData() {



        // A missing connection only shows a notice; the request below is still sent.
        if (!Utility.hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));

        }

            // The arguments are the flag for skipping SSL certificate checks (set false here),
            // then the HTTP port 80 and the HTTPS port 443.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.add("IDResource",p.code);
            params.add("Type","");
            // The dish code identifies the resource and the location goes in the query string. A
            // failed request leaves the list empty and tells the user there is no connection.
            client.post(Utility.mem().urlService + "?action=getIngredienti&IDLocation=" + Utility.mem().location,params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int returnCode, cz.msebera.android.httpclient.Header[] header, String result) {
                    Log.i("GINGU","RESULT:" + result + Utility.mem().urlService);
                    fillIngredienti(result);
                }
                @Override
                public void onFailure(int returnCode,  cz.msebera.android.httpclient.Header[] header, String data, Throwable error) {
                    Log.i("GINGU","ERROR");
                    Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), ModificaIngredientiActivity.this);
                }
            });

    }
    private void fillIngredienti(String result) {
        try {
            // Expects a JSON array of ingredient objects. If the text is not an array, the outer
            // catch logs it and no adapter is set, leaving the list empty.
            JSONArray jr = new JSONArray(result);
            for(int i = 0; i < jr.length(); i++) {
                try{
                    Ingrediente pc = new Ingrediente();
                    // An element that fails to load is logged and skipped, so one bad entry does
                    // not drop the rest.
                    pc.loadData(jr,i);
                    ingredienti.add(pc);


                } catch (Exception e){
                    Log.i("CITYPIZZA", "Error parse data"+ e.getMessage() + "  " +e.getStackTrace());
                }
            }
            Log.i("GINUG","QUI ARRIVOOO");
            ListView lv = (ListView)findViewById(R.id.listFilter);
            // Sorting happens before the adapter is attached, because the adapter draws a section
            // header wherever the type changes between neighbouring rows.
            Collections.sort(ingredienti, new CustomComparatorIngrediente());
            // The activity is passed both as the Context and as the owner, giving the adapter
            // access to p.
            lv.setAdapter(new IngredientiAdapter(ModificaIngredientiActivity.this,ingredienti,100,R.layout.ingredienti_list_layout,ModificaIngredientiActivity.this));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("GINGU","CLICCATOOO");
                    // Only reads the tapped item; the ingredient changes are handled by the click
                    // listener the adapter sets on each row.
                    Ingrediente pcSel = ingredienti.get(i);
                }
            });

        }catch(Exception ex){
            // A null exception message would make this Log call throw from inside the catch block.
            Log.i("ERRORE JsonARRAY",ex.getMessage());
        }

    }
    private void customizzami() {
        ((TextView)findViewById(R.id.txtTitle)).setTextColor(Color.parseColor(Utility.mem().ColorText));

        ((Button)findViewById(R.id.bttCompletato)).setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        ((Button)findViewById(R.id.bttCompletato)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        // Fonts are set after the colours. All values come from the shared settings in
        // Utility.mem().
        Custom custom = new Custom();
        custom.setFontText(((TextView)findViewById(R.id.txtTitle)),true,24);
        custom.setFontButton(((Button)findViewById(R.id.bttCompletato)),true,22,true);
        custom.setFontText(((TextView)findViewById(R.id.txtPrice)),false,20);

    }

}
