/*
 * Lets the user pick a delivery time for the current order, on a screen whose window is pinned to
 * the bottom of the display. onCreate starts an asynchronous request for the location's delivery
 * times and sets up the title and confirm button. When the response arrives, fillOrari parses it
 * into orari and binds it to an OrariAdapter, which stores the user's choice directly in the
 * shared order. Because the choice is already saved by the adapter, the confirm button only closes
 * the screen. Colours and fonts are applied in onAttachedToWindow, after the window exists.
 */
package com.lanbevo.citypizza.CityPizza.Orario;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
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
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Orario;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrarioActivity extends AppCompatActivity {
    public List<Orario> orari = new ArrayList<Orario>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orario);
        loadData();
        initView();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Below Android O the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation, which is how the
        // Calligraphy default font reaches the views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText(Utility.mem().getLbl("TEMPODICONSEGNA"));
        final Button bt = (Button) findViewById(R.id.bttCompletato);
        bt.setText(Utility.mem().getLbl("CONFERMAORARIO"));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing needs saving here, since OrariAdapter has already written the chosen
                // slot into Utility.mem().ordine.
                finish();
            }
        });
    }

    private void loadData() {
        // The no-connection message is only shown; the request below is still sent.
        if (!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        // Arguments: no workaround for missing HTTP responses, with port 80 for HTTP and port 443
        // for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        // The delivery type goes in the POST body, while the action, location and language travel
        // in the query string.
        params.add("TipoConsegna", Utility.mem().currentOrderType);

        String url = Utility.mem().urlService + "?action=getAllTempiConsegna&" +
                "IDLocation=" + Utility.mem().location +
                "&IDLang=" + Utility.mem().lang;

        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // On failure the error is only logged, so the list is never bound and no
                // empty-list message is set.
                Log.i("GINGU", "ERROR");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

                Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);
                fillOrari(responseString);
            }
        });

    }

    /**
     * Each array element is parsed in its own try block, so one malformed entry is logged and
     * skipped while the rest still appear. If the whole response is not a JSON array, the outer
     * catch logs it and no list is shown. Entries are appended to orari without clearing it first,
     * so each call adds to what is already there.
     */
    private void fillOrari(String respody) {
        try {
            JSONArray jsonArray = new JSONArray(respody);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Orario orario = new Orario();

                    orario.loadData(jsonArray, i);
                    orari.add(orario);


                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }

            Log.i("GINUG", "QUI ARRIVOOO");
            ListView listView = (ListView) findViewById(R.id.listFilter);
            TextView txtEmptyView = (TextView) findViewById(android.R.id.empty);
            txtEmptyView.setText(Utility.mem().getLbl("EMPTYORARI"));
            listView.setEmptyView(txtEmptyView);
            // With no time slots the confirm button is hidden, and the empty view shows the
            // EMPTYORARI label instead.
            if (orari.size() == 0)
                findViewById(R.id.bttCompletato).setVisibility(View.INVISIBLE);
            else
                findViewById(R.id.bttCompletato).setVisibility(View.VISIBLE);
            // The adapter is given the orari list itself, so it shows exactly the entries parsed
            // above.
            listView.setAdapter(new OrariAdapter(
                    OrarioActivity.this
                    , orari
                    , 100
                    , R.layout.orari_list_layout

            ));
            // This listener only logs and reads the entry; the actual selection is handled by the
            // row's own click listener in OrariAdapter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.i("GINGU", "CLICCATOOO");

                    Orario orario = orari.get(position);

                }
            });
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }

    }

    /**
     * Applies the configured colours and fonts to the title and confirm button. It is called from
     * onAttachedToWindow, so it runs after onCreate has set the label texts.
     */
    private void customizzami() {
        ((TextView) findViewById(R.id.txtTitle)).setTextColor(Color.parseColor(Utility.mem().ColorText));

        ((Button) findViewById(R.id.bttCompletato)).setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        ((Button) findViewById(R.id.bttCompletato)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        Custom c = new Custom();
        c.setFontText((TextView) findViewById(R.id.txtTitle), true, 24);
        c.setFontButton((Button) findViewById(R.id.bttCompletato), true, 22, true);


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            View view = getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // Bottom gravity on the decor view's layout parameters anchors the whole window to the
            // bottom of the screen.
            layoutParams.gravity = Gravity.BOTTOM;
            getWindowManager().updateViewLayout(view, layoutParams);
            customizzami();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
