/*
 * Shows sort options and location tags the user can pick to shape a result list. loadData fills
 * the shared filtri list with two local sort entries and sends one POST for tags. Either callback
 * hands JSON to fillItemFilter, which appends the parsed items and only then attaches
 * FiltriAggAdapter to the list view. The adapter stores each pick as the user taps, so closing
 * needs no save step. When the window attaches, it is pushed to the bottom of the screen and
 * recolored from the theme values in Utility.mem().
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore.Lista;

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
import com.lanbevo.citypizza.CityPizza.Model.FilterItem;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterAggActivity extends AppCompatActivity {

    /**
     * Rows in display order: the two local sort entries first, then server tags in response order.
     * The adapter reads this same list by position and draws a header wherever type changes, so
     * entries of one type must stay next to each other.
     */
    public List<FilterItem> filtri = new ArrayList<FilterItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agg);

        Custom custom = new Custom();
        ((TextView) findViewById(R.id.txtTitle)).setText(custom.getCustomFont(Utility.mem().getLbl("PERSONALIZZARISULTATI"), true));

        Button b = (Button) findViewById(R.id.bttCompletato);
        // Closing only finishes the activity; each tap in the list has already stored its choice.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        b.setText(custom.getCustomFont(Utility.mem().getLbl("BTTCLOSE"), true));

        loadData();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Adds the two local sort options, then asks the server for location tags. If the request
     * fails, the list shows the two local options alone.
     */
    private void loadData() {

        // Both local entries share type ORDINAPER, so the adapter puts them under one header and
        // treats them as a single-choice sort. The id, random or distance, is what it stores when
        // one is picked.
        FilterItem fp = new FilterItem();
        fp.id = "random";
        fp.type = "ORDINAPER";
        fp.value = Utility.mem().getLbl("RANDOMFILTER");
        filtri.add(fp);

        FilterItem fp1 = new FilterItem();
        fp1.id = "distance";
        fp1.type = "ORDINAPER";
        fp1.value = Utility.mem().getLbl("DISTANCEFILTER");
        filtri.add(fp1);

        // No connection only triggers a message; the request below is still sent, and its failure
        // path leaves the two local entries.
        boolean connesso = Utility.hasConnectivity(Utility.mem().ma, true);
        if (!connesso) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        // The first argument is the AsyncHttpClient flag for fixing NoHttpResponseException, off
        // here, so certificates are checked. Ports 80 and 443 are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        String action = "getTagsLocation";
        client.post(Utility.mem().urlService + "?action=" + action + "&IDMarketplace=" + Utility.mem().aggregatore + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService) ;
                // The handler was created on the UI thread, so the library delivers this callback
                // there, which fillItemFilter needs since it touches views.
                fillItemFilter(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                // An empty JSON array still runs the adapter setup, so the list shows the local
                // sort entries alone.
                fillItemFilter("[]");
            }

        });

    }

    /**
     * Parses res as a JSON array and lets FilterItem.loadData read element i into a new item. An
     * element that throws is logged and skipped alone. If res is not a valid array, the outer
     * catch skips the adapter setup too, and the list stays empty, local entries included.
     * Example: two tags where loadData throws on the second give three rows: random, distance and
     * the first tag.
     */
    private void fillItemFilter(String res) {
        try {
            JSONArray array = new JSONArray(res);
            for (int i = 0; i < array.length(); i++) {
                try {

                    FilterItem fi = new FilterItem();
                    fi.loadData(array, i);
                    filtri.add(fi);
                } catch (Exception err) {
                    Log.i("CITYPIZZA", "Error parse data" + err.getMessage() + "  " + err.getStackTrace());
                }
            }

            ListView listView;
            listView = ((ListView) findViewById(R.id.listFilter));
            // The adapter gets this same filtri list together with this activity; 100 is passed as
            // its width argument.
            listView.setAdapter(new FiltriAggAdapter(this, filtri, 100, R.layout.filtri_list_layout, this));

            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            Log.i("GINGU", "CLICCATOOO");
                            FilterItem fi = filtri.get(position);

                        }
                    });

        } catch (Exception err) {
            Log.i("ERRORE JsonARRAY", err.getMessage());
        }
    }

    /**
     * Applies the Utility.mem() colors to the title and the button. It replaces the close label
     * set in onCreate with the apply label, since this runs later, from onAttachedToWindow.
     * MULTIPLY tints the button background rather than replacing it.
     */
    private void customizzami() {
        ((TextView) findViewById(R.id.txtTitle)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        ((Button) findViewById(R.id.bttCompletato)).setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        ((Button) findViewById(R.id.bttCompletato)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn),  PorterDuff.Mode.MULTIPLY);
        ((Button) findViewById(R.id.bttCompletato)).setText(Utility.mem().getLbl("BTTAPPLICA"));


    }

    /**
     * Moves the window to bottom gravity, then recolors. Any exception is only printed, including
     * the IllegalArgumentException that Color.parseColor throws on a malformed color string, so
     * the steps after it stay undone.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView
                    .getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            getWindowManager().updateViewLayout(decorView, params);
            customizzami();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
