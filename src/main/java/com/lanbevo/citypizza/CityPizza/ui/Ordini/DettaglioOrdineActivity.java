/*
 * Displays one order received through the launching Intent: header fields, total, earned coins,
 * and the ordered dishes listed through CartAdapter. onCreate reads the order and fills the views
 * in initFields. It then recolours and restyles them in customizzami using colours held in
 * Utility.mem(), and finally sets up ViewPump with a Calligraphy default font.
 */
package com.lanbevo.citypizza.CityPizza.ui.Ordini;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Carrello.CartAdapter;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

public class DettaglioOrdineActivity extends AppCompatActivity {

    private Ordine o;
    /**
     * After initFields runs, this points to the order's own pietanze list rather than to a copy.
     */
    public List<Pietanza> itemsCart = new ArrayList<Pietanza>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_ordine);

        // The extra must hold an Ordine under the key "Ordine". initFields reads its fields
        // straight away, so a missing extra leaves o null and fails there.
        o = (Ordine) getIntent().getSerializableExtra("Ordine");
        // Must follow setContentView, because both helpers look up views in that layout.
        initFields();


        customizzami();

        // ViewPump.init installs a process-wide interceptor, so the Calligraphy default font
        // applies to views inflated through ViewPump after this call.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());



    }

    private void customizzami() {
        // The status bar colour can only be set from API 21. On older versions the status bar
        // keeps its default, while the action bar below is still recoloured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed, which stops onCreate.
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));
        TextView txt = findViewById(R.id.txtDataOra);
        txt.setTextColor(Color.parseColor(Utility.mem().ColorText));

        txt = findViewById(R.id.txtAddress);
        txt.setTextColor(Color.parseColor(Utility.mem().ColorText));

        txt = findViewById(R.id.txtPagamento);
        txt.setTextColor(Color.parseColor(Utility.mem().ColorText));

        txt = findViewById(R.id.txtTotal);
        txt.setTextColor(Color.parseColor(Utility.mem().ColorText));

        txt = findViewById(R.id.txtTotalprice);
        // The price uses ColorPrice, while the other text views share ColorText.
        txt.setTextColor(Color.parseColor(Utility.mem().ColorPrice));

        Custom t = new Custom();
        t.setCustomActionBar(getSupportActionBar());

        t.setFontTextLeaveColor((TextView) findViewById(R.id.txtDataOra), false, 16);
        t.setFontTextLeaveColor((TextView) findViewById(R.id.txtAddress), false, 16);
        t.setFontTextLeaveColor((TextView) findViewById(R.id.txtPagamento), false, 16);
        t.setFontTextLeaveColor((TextView) findViewById(R.id.txtTotal), true,18);
        t.setFontTextLeaveColor((TextView) findViewById(R.id.txtTotalprice), true,18);


    }

    private void initFields() {
        TextView txt = findViewById(R.id.txtDataOra);
        // Each line joins a looked-up label with the order value wrapped in <b>, and Html.fromHtml
        // turns that into bold styled text. The values are inserted into the markup as they are.
        txt.setText(Html.fromHtml(Utility.mem().getLbl("ORDINEDEL") +  ": <b>" +  o.dataora + "</b>"));

        txt = findViewById(R.id.txtAddress);
        txt.setText(Html.fromHtml(Utility.mem().getLbl("CONSEGNAA")  + ": <b>" + o.address + "</b>" ));

        txt = findViewById(R.id.txtPagamento);
        // Puts two lines in one view: the delivery time from orario.value and the payment type
        // name, separated by <br/>.
        txt.setText(Html.fromHtml(Utility.mem().getLbl("TEMPODICONSEGNA") + ": <b>" + o.orario.value + "</b><br/>" + Utility.mem().getLbl("Pagamento e consegna") + ": <b>" + o.payType.nome + "</b>") );

        txt = findViewById(R.id.txtTotalprice);
        txt.setText(Utility.getPriceFormat(o.total));

        txt = findViewById(R.id.txtTotal);
        txt.setText(Utility.mem().getLbl("TOTDAPAGARE"));

        // Coins are shown only when positive; with 0 or less, the view keeps the layout's text.
        if (o.coins > 0) {
            txt = findViewById(R.id.txtCoinsGuadagnati);
            txt.setText(Utility.mem().getLbl("COINSGUADAGNATI") + ": " + o.coins + "\uD83D\uDCB0" );
        }


        // popolo pietanze
        try{

            ListView listView = (ListView) findViewById(R.id.listContenutoOrdine);

            itemsCart = o.pietanze;

            CartAdapter adapter = new CartAdapter(this,itemsCart,100,R.layout.cartitem_list_layout, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        } catch (Exception ex) {
            // If binding the dish list fails, the failure is logged and the header fields already
            // set stay in place.
            Log.i("ERRORE JsonARRAY",ex.getMessage());
        }
    }

}
