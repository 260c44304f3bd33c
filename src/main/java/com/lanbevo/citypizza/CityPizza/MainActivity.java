package com.lanbevo.citypizza.CityPizza;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.FilterItem;
import com.lanbevo.citypizza.CityPizza.Model.TipoMenu;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.PrenotaTavolo.PrenotaTavolo;
import com.lanbevo.citypizza.CityPizza.ui.Account.AccountFragment;
import com.lanbevo.citypizza.CityPizza.ui.Messaggi.MessaggiFragment;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.OrdiniFragment;
import com.lanbevo.citypizza.CityPizza.ui.Stories.StoriesFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The launcher: loads the location from the backend, then shows the tabs (home, orders, messages,
 * account) and leads into ordering and table booking.
 */
public class MainActivity extends AppCompatActivity {

    public String typeOrder = "";
    public List<FilterItem> filtriAgg = new ArrayList<>();

    private BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        navView.setVisibility(View.INVISIBLE);

        Utility.mem().ma = this;
        CityGram cg = new CityGram();
        cg.loadDataLocation(this);
        cg.loadLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.mem().riavvolgi = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once the labels are loaded (first is false when they are a chosen location's own).
     */
    public void startApp(boolean first) {
        initAllView();
        checkServizio(true);
    }

    /**
     * Builds the screen with the backend's colours and labels and shows the home tab.
     */
    public void initAllView() {
        getSupportActionBar().setTitle(Utility.mem().locationName);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        navView.setBackgroundColor(Color.parseColor(Utility.mem().ColorTabBar));
        ColorStateList tint = ColorStateList.valueOf(Color.parseColor(Utility.mem().ColorTextBtn));
        navView.setItemIconTintList(tint);
        navView.setItemTextColor(tint);
        navView.getMenu().findItem(R.id.navigation_home).setTitle(Utility.mem().getLbl("HOME"));
        navView.getMenu().findItem(R.id.navigation_ordini).setTitle(Utility.mem().getLbl("ORDINI"));
        navView.getMenu().findItem(R.id.navigation_messaggi).setTitle(Utility.mem().getLbl("MESSAGGI"));
        navView.getMenu().findItem(R.id.navigation_account).setTitle(Utility.mem().getLbl("ACCOUNT"));
        navView.getMenu().findItem(R.id.navigation_ordina).setTitle(Utility.mem().getLbl("ORDINA"));
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.navigation_ordina) {
                    ordina();
                    return false;
                }
                mostraFragment(item.getItemId());
                return true;
            }
        });
        navView.setVisibility(View.VISIBLE);
        cambiaFragment(R.id.navigation_home);
    }

    /**
     * Tells the user the waiting text when the service is closed. Returns whether it is open.
     */
    public boolean checkServizio(boolean avvisa) {
        boolean attivo = Utility.mem().servizioAttivo.equals("1");
        navView.getMenu().findItem(R.id.navigation_ordina).setEnabled(attivo);
        if (!attivo && avvisa) {
            Utility.mem().showMSG(Utility.mem().locationName, Utility.mem().testoAttesa);
        }
        return attivo;
    }

    public void cambiaFragment(int menuItemId) {
        navView.getMenu().findItem(menuItemId).setChecked(true);
        mostraFragment(menuItemId);
    }

    private void mostraFragment(int menuItemId) {
        Fragment f;
        if (menuItemId == R.id.navigation_ordini) {
            f = new OrdiniFragment();
        } else if (menuItemId == R.id.navigation_messaggi) {
            f = new MessaggiFragment();
        } else if (menuItemId == R.id.navigation_account) {
            f = new AccountFragment();
        } else {
            f = new StoriesFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, f).commitAllowingStateLoss();
    }

    /**
     * The fifth tab: how to order (delivery, take away, business), or the table booking; where
     * there is only one choice nothing is asked.
     */
    private void ordina() {
        if (!checkServizio(true)) {
            return;
        }
        final List<String> scelte = new ArrayList<>();
        scelte.add("DELIVERY");
        scelte.add("TAKEAWAY");
        if (CityGram.getModulo("BUSINESS")) {
            scelte.add("BUSINESS");
        }
        if (CityGram.getModulo("PRENOTAZIONETAVOLI")) {
            scelte.add("PRENOTATAVOLO");
        }
        List<String> testi = new ArrayList<>();
        for (String s : scelte) {
            testi.add(Utility.mem().getLbl(s));
        }
        new MaterialDialog.Builder(this)
                .title(Utility.mem().getLbl("PRONTOADORDINARE"))
                .items(testi)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        String scelta = scelte.get(position);
                        if (scelta.equals("PRENOTATAVOLO")) {
                            startActivity(new Intent(MainActivity.this, PrenotaTavolo.class));
                            return;
                        }
                        if (scelta.equals("DELIVERY")) {
                            Utility.mem().currentOrderType = "DELIVERY";
                        } else if (scelta.equals("TAKEAWAY")) {
                            Utility.mem().currentOrderType = "TAKEAWAY";
                        } else {
                            Utility.mem().currentOrderType = "BUSINESS";
                        }
                        loadTipiMenu();
                    }
                })
                .show();
    }

    /**
     * Asks the backend for the menu types; with more than one, the user picks it.
     */
    private void loadTipiMenu() {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(Utility.mem().urlService + "?action=getTipiMenu&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang, new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                final List<TipoMenu> tipi = new ArrayList<>();
                List<String> testi = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        TipoMenu t = new TipoMenu();
                        t.loadData(arr, i);
                        tipi.add(t);
                        testi.add(t.descrizione);
                    }
                } catch (Exception ex) {
                    Log.i("GINGU", "ERROR tipi menu " + ex.getMessage());
                }
                if (tipi.size() < 2) {
                    apriMenu(tipi.size() == 1 ? tipi.get(0) : null);
                    return;
                }
                new MaterialDialog.Builder(MainActivity.this)
                        .title(Utility.mem().getLbl("SELEZIONATIPO"))
                        .items(testi)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                apriMenu(tipi.get(position));
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    private void apriMenu(TipoMenu tipo) {
        Utility.mem().currentTipoMenu = tipo == null ? "" : tipo.codice;
        Utility.mem().currentOtherTypeMenu = tipo == null ? "" : tipo.tipo;
        startActivity(new Intent(this, OrderActivity.class));
    }
}
