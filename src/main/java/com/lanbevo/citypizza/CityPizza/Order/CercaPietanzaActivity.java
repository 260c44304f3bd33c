/*
 * Searches the current menu for dishes and lists the matches, with a cart summary bar that opens
 * the cart. initView runs a first search and wires the search button, which sends the field's text
 * to the server again through loadData. fillPietanze swaps the results into the shared pietanze
 * list and riempiLista binds it. Tapping a dish opens PietanzaDetailActivity and remembers the
 * tapped position. onResume refreshes the list and the cart bar when returning, so quantities and
 * totals changed in other screens show up here.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.provider.AlarmClock;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CercaPietanzaActivity extends AppCompatActivity {
    /**
     * Shared with the adapter: the adapter is created once over this same list instance, so
     * results must be replaced in place (clear and add) rather than by assigning a new list.
     */
    public List<Pietanza> pietanze = new ArrayList<Pietanza>();
    private PietanzeListAdapter tlaPiet;
    /**
     * Position of the last tapped dish, restored by riempiLista so that returning from the detail
     * screen shows the same part of the list.
     */
    int lastPositionScroll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerca_pietanza);
        getSupportActionBar().hide();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        initView();
    }

    private void initView() {
        // The first search runs with whatever the search field holds at this point, before any
        // user input.
        loadData();
        // COSTRUISCO DISEGNO
        customizzami();

        final View cart = findViewById(R.id.viewCart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), CartActivity.class);
                startActivity(i);
            }
        });
        // The cart bar, its quantity badge and its price are coloured from the configured cart
        // colours.
        cart.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart),
                PorterDuff.Mode.MULTIPLY);

        ((TextView) findViewById(R.id.txtQuantCart))
                .getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart),
                PorterDuff.Mode.MULTIPLY);
        ((TextView) findViewById(R.id.txtQuantCart)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));
        ((TextView) findViewById(R.id.txtPrice)).setTextColor(Color.parseColor(Utility.mem().ColorTxtCart));
        final Button bt = (Button) findViewById(R.id.bttSearch);
        bt.setText(Utility.mem().getLbl("CERCA"));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        costruisciCart();

        EditText edt = (EditText) findViewById(R.id.edtSearch);
        edt.setHint(Utility.mem().getLbl("CERCANELMENU") + "...");
        edt.requestFocus();
    }

    /**
     * Hides the whole cart bar when there is no order or the order has no dishes; otherwise shows
     * the item count and the formatted total from calcolaPrice(true, false).
     */
    private void costruisciCart() {
        final View cart = findViewById(R.id.viewCart);
        final TextView txtQuant = (TextView) findViewById(R.id.txtQuantCart);
        final TextView txtProd = (TextView) findViewById(R.id.txtVediCarrello);
        final TextView txtPrice = (TextView) findViewById(R.id.txtPrice);

        if (Utility.mem().ordine == null || Utility.mem().ordine.pietanze.size() == 0) {
            cart.setVisibility(View.INVISIBLE);
            txtQuant.setVisibility(View.INVISIBLE);
            txtProd.setVisibility(View.INVISIBLE);
            txtPrice.setVisibility(View.INVISIBLE);
        } else {
            cart.setVisibility(View.VISIBLE);
            txtQuant.setVisibility(View.VISIBLE);
            txtProd.setVisibility(View.VISIBLE);
            txtPrice.setVisibility(View.VISIBLE);
            txtQuant.setText(Utility.mem().ordine.calcolaQuantita() + "");

            txtPrice.setText(Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true, false)));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the list is still empty, because the request has not
        // returned, so this refresh only runs when coming back to a screen that already has
        // results.
        if (pietanze.size() > 0) {
            riempiLista();

            // The cart bar is rebuilt because the detail or cart screens may have changed the
            // order.
            costruisciCart();
        }
    }

    private void loadData() {
        if (!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));


        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        EditText edt = (EditText) findViewById(R.id.edtSearch);
        // An empty token is sent when no user is logged in.
        String token = "";
        if (Utility.mem().getUserLogged(this) != null)
            token = Utility.mem().getUserLogged(this).token;

        RequestParams params = new RequestParams();
        params.add("IDService", "");
        params.add("IDCategory", "");
        params.add("searchQuery", edt.getText().toString());
        params.add("Popolare", "");
        // Results are requested as one page of up to 1000 items starting from the first, so there
        // is no paging.
        params.add("start", "0");
        params.add("limit", "1000");
        params.add("onlyNextEvent", "");
        params.add("token", token);
        // Codice restricts the search to the menu type currently selected in the shared state.
        params.add("Codice", Utility.mem().currentTipoMenu);
        String url = Utility.mem().urlService + "?action=getResourceList&" +
                "IDLocation=" + Utility.mem().location +
                "&IDLang=" + Utility.mem().lang;

        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A failed request is only logged, so the previous results stay on screen.
                Log.i("GINGU", "ERROR");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

                Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);
                fillPietanze(responseString);
            }
        });

    }

    private void fillPietanze(String respody) {
        // Clearing first makes each search replace the earlier results instead of adding to them.
        pietanze.clear();
        try {
            JSONArray jsonArray = new JSONArray(respody);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Pietanza pietanza = new Pietanza();
                    pietanza.loadData(jsonArray, i);

                    pietanze.add(pietanza);

                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }
            riempiLista();

        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
            // Even when the response is not a JSON array, the list is rebound, so the cleared,
            // empty result list is shown instead of stale dishes.
            riempiLista();
        }

    }

    /**
     * Binds the results to the ListView. The adapter is built only once, over the full display
     * width and the shared pietanze list. It is set again on each call so the ListView redraws
     * from the current contents. The adapter receives Utility.mem().ma as its context, not this
     * activity.
     */
    private void riempiLista() {
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int colWidth = size.x;
        ListView listView = (ListView) findViewById(R.id.listPietanze);
        Log.i("GINGU", "POSTION:" + lastPositionScroll);
        if (tlaPiet == null) {
            tlaPiet = new PietanzeListAdapter(
                    Utility.mem().ma
                    , pietanze
                    , colWidth
                    , R.layout.pietanze_list_layout
            );
        }
        listView.setAdapter(tlaPiet);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i("GINGU", "CLICCATOOO");

                // The dish is read from pietanze by the tapped position, which matches the adapter
                // rows because the adapter wraps this same list.
                Pietanza obj = pietanze.get(position);
                Intent i = new Intent(getApplicationContext(), PietanzaDetailActivity.class);
                lastPositionScroll = position;
                // The dish is passed under AlarmClock.EXTRA_MESSAGE as the key, so
                // PietanzaDetailActivity must read it with that same key.
                i.putExtra(AlarmClock.EXTRA_MESSAGE, obj);
                startActivity(i);
            }
        });
        // Scrolls back to the last tapped dish; it is 0 until a dish has been opened.
        listView.setSelection(lastPositionScroll);
    }


    private void customizzami() {
        // customizzo colorBgBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        // The action bar is still coloured, even though onCreate hides it.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));
        // customizzo editext

        ((EditText) findViewById(R.id.edtSearch)).setTextColor(Color.parseColor(Utility.mem().ColorText));
        // customizzo bottoni

        ((Button) findViewById(R.id.bttSearch)).setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        ((Button) findViewById(R.id.bttSearch)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        Custom c = new Custom();
        c.setFontText((EditText) findViewById(R.id.edtSearch), true, 18);
        c.setFontButton((Button) findViewById(R.id.bttSearch), true, 18, true);


    }
}
