/*
 * Keeps app state in the Utility.mem() singleton, which this activity updates and reads: location,
 * colours, labels, address and order choices. onCreate starts the load, and the navigation is only
 * built once startApp is called back. After that, each tab change goes through mostraFragment.
 * Ordering follows a fixed chain: ordina offers the ways to order, scegli stores the chosen one,
 * loadTipiMenu picks a menu type, and apriMenu stores it and opens OrderActivity. In the
 * aggregator build, mostraLocations fills the home list, and a tap on a row calls entraLocation to
 * switch the current location.
 */
package com.lanbevo.citypizza.CityPizza;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Aggregatore.Lista.FilterAggActivity;
import com.lanbevo.citypizza.CityPizza.Aggregatore.Lista.HomeAggAdapter;
import com.lanbevo.citypizza.CityPizza.Aggregatore.WelcomeAggFullscreenActivity;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.FilterItem;
import com.lanbevo.citypizza.CityPizza.Model.Location;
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
 * account) and leads into ordering and table booking. In the aggregator build (isAggregatore "1")
 * the location is the marketplace: its home lists the locations near the saved address, and
 * entering one makes it the current location and leads into its ordering.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order type sent with the marketplace request; it is part of the cache key in
     * mostraLocations.
     */
    public String typeOrder = "";
    /**
     * The chosen tag filters; their ids are joined into the Tags request parameter.
     */
    public List<FilterItem> filtriAgg = new ArrayList<>();

    private BottomNavigationView navView;
    /**
     * The address, order type and tags of the last marketplace request; an unchanged key skips a
     * new request.
     */
    private String chiaveLocations = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        // Stays hidden until initAllView has themed the navigation and given it its labels.
        navView.setVisibility(View.INVISIBLE);

        // Puts this activity into the shared state, where other code reaches it as ma.
        Utility.mem().ma = this;
        CityGram cg = new CityGram();
        cg.loadDataLocation(this);
        if (aggregatore()) {
            // Keeps the current location id as the marketplace id, because entraLocation later
            // replaces location with the chosen location.
            Utility.mem().aggregatore = Utility.mem().location;
        }
        cg.loadLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The riavvolgi flag is cleared each time the activity comes back to the front.
        Utility.mem().riavvolgi = false;
        if (findViewById(R.id.layoutAgg).getVisibility() == View.VISIBLE) {
            // When the aggregator home is showing, the key is worked out again on return, so a
            // changed address, order type or filter set triggers a new request.
            mostraLocations();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once the labels are loaded (first is false when they are a chosen location's own:
     * then its ordering starts). In the aggregator build, without a saved address the welcome
     * screen asks for one.
     */
    public void startApp(boolean first) {
        if (!first) {
            ordina();
            return;
        }
        // Read before the view is built; only the aggregator build needs an address before its
        // home can list anything.
        boolean senzaIndirizzo = aggregatore() && Utility.mem().getAddressUtente(this).equals("");
        initAllView();
        // On the first start, a closed service is reported to the user straight away.
        checkServizio(true);
        if (senzaIndirizzo) {
            startActivity(new Intent(this, WelcomeAggFullscreenActivity.class));
        }
    }

    private boolean aggregatore() {
        return getResources().getString(R.string.isAggregatore).equals("1");
    }

    /**
     * Builds the screen with the backend's colours and labels and shows the home tab.
     */
    public void initAllView() {
        getSupportActionBar().setTitle(Utility.mem().locationName);
        // Color.parseColor throws if the colour string from the backend is malformed.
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
                // The order item opens the ordering flow instead of a page; returning false leaves
                // the current tab selected.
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
        // Any value other than "1", the empty string included, counts as closed, and the order tab
        // is then disabled.
        boolean attivo = Utility.mem().servizioAttivo.equals("1");
        navView.getMenu().findItem(R.id.navigation_ordina).setEnabled(attivo);
        if (!attivo && avvisa) {
            Utility.mem().showMSG(Utility.mem().locationName, Utility.mem().testoAttesa);
        }
        return attivo;
    }

    public void cambiaFragment(int menuItemId) {
        // Setting the checked item in code does not run the selection listener, so the content is
        // shown directly afterwards.
        navView.getMenu().findItem(menuItemId).setChecked(true);
        mostraFragment(menuItemId);
    }

    private void mostraFragment(int menuItemId) {
        // Outside the aggregator build, home shows StoriesFragment through the final else below.
        boolean home = aggregatore() && menuItemId == R.id.navigation_home;
        findViewById(R.id.layoutAgg).setVisibility(home ? View.VISIBLE : View.GONE);
        findViewById(R.id.nav_host_fragment).setVisibility(home ? View.GONE : View.VISIBLE);
        if (home) {
            mostraLocations();
            return;
        }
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
        // commitAllowingStateLoss does not throw when state has already been saved, for example
        // when this runs from a network callback; such a transaction can be lost if the activity
        // is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, f).commitAllowingStateLoss();
    }

    /**
     * The aggregator's home: the address in the action bar and the locations near it, asked for
     * again only when the address, the ordering or the tag filters changed since the last time.
     */
    private void mostraLocations() {
        getSupportActionBar().setTitle(Utility.mem().myAddress);
        getSupportActionBar().show();
        Button filtri = findViewById(R.id.bttFiltri);
        filtri.setText(Utility.mem().getLbl("PERSONALIZZARISULTATI"));
        // The click listener is set again on every call, replacing the previous one.
        filtri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FilterAggActivity.class));
            }
        });
        String tags = "";
        for (FilterItem f : filtriAgg) {
            // Each id gets a trailing comma, so ids 3 and 7 give "3,7,".
            tags += f.id + ",";
        }
        // Example key: "Via Roma 1|DELIVERY|3,7,". With an empty address nothing is sent and the
        // current list stays.
        String chiave = Utility.mem().myAddress + "|" + typeOrder + "|" + tags;
        if (Utility.mem().myAddress.equals("") || chiave.equals(chiaveLocations)) {
            return;
        }
        // The key is stored before the answer arrives, so a failed request is not repeated until
        // one of its parts changes.
        chiaveLocations = chiave;
        RequestParams params = new RequestParams();
        params.add("action", "getLocationsMarketplace");
        params.add("IDMarketplace", Utility.mem().aggregatore);
        params.add("IDLang", Utility.mem().lang);
        // The coordinates are sent as decimal strings.
        params.add("Lat", Utility.mem().myLocation.latitude + "");
        params.add("Lon", Utility.mem().myLocation.longitude + "");
        params.add("TypeOrder", typeOrder);
        params.add("Tags", tags);
        // Arguments: no fix for the no-response exception, port 80 for HTTP and 443 for HTTPS.
        new AsyncHttpClient(false, 80, 443).post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                final List<Location> locations = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        Location l = new Location();
                        l.loadData(arr, i);
                        locations.add(l);
                    }
                } catch (Exception ex) {
                    // A parse error part way through keeps the locations read so far, and they are
                    // still shown.
                    Log.i("GINGU", "ERROR locations " + ex.getMessage());
                }
                ListView list = findViewById(R.id.listLocations);
                list.setAdapter(new HomeAggAdapter(MainActivity.this, locations, 100, R.layout.homeagg_list_layout));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A row's position is its index in locations, since the adapter is built
                        // from that same list.
                        entraLocation(locations.get(position));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Makes the tapped location the current one; its labels load next, then startApp(false) leads
     * into its ordering.
     */
    private void entraLocation(Location l) {
        // The chosen location's data replaces the current location's in the shared state.
        Utility.mem().idLocationAgg = l.id;
        Utility.mem().objLocation = l;
        Utility.mem().location = l.id;
        Utility.mem().locationName = l.name;
        Utility.mem().logoUrl = l.logoUrl;
        Utility.mem().ImageCopertina = l.ImageCopertina;
        Utility.mem().servizioAttivo = l.servizioAttivo;
        // Loads the chosen location's labels; according to startApp's comment, the ordering then
        // starts from there.
        new CityGram().loadLabels(true);
    }

    /**
     * The fifth tab: how to order (delivery, take away, business), or the table booking; where
     * there is only one choice nothing is asked.
     */
    private void ordina() {
        // A closed service shows the waiting text and stops here.
        if (!checkServizio(true)) {
            return;
        }
        final List<String> scelte = new ArrayList<>();
        // a kiosk has no address to deliver to
        if (!getResources().getString(R.string.kioskMode).equals("1")) {
            scelte.add("DELIVERY");
        }
        // Take away is always offered, so the list always has at least one entry.
        scelte.add("TAKEAWAY");
        if (CityGram.getModulo("BUSINESS")) {
            scelte.add("BUSINESS");
        }
        if (CityGram.getModulo("PRENOTAZIONETAVOLI")) {
            scelte.add("PRENOTATAVOLO");
        }
        // Example: a kiosk with neither module has only TAKEAWAY, which is chosen without a
        // dialog.
        if (scelte.size() == 1) {
            scegli(scelte.get(0));
            return;
        }
        List<String> testi = new ArrayList<>();
        // The dialog's texts are built in the same order as scelte, so the tapped position indexes
        // scelte.
        for (String s : scelte) {
            testi.add(Utility.mem().getLbl(s));
        }
        new MaterialDialog.Builder(this)
                .title(Utility.mem().getLbl("PRONTOADORDINARE"))
                .items(testi)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        scegli(scelte.get(position));
                    }
                })
                .show();
    }

    private void scegli(String scelta) {
        // Booking a table skips the menu types and opens its own screen.
        if (scelta.equals("PRENOTATAVOLO")) {
            startActivity(new Intent(this, PrenotaTavolo.class));
            return;
        }
        if (scelta.equals("DELIVERY")) {
            Utility.mem().currentOrderType = "DELIVERY";
        } else if (scelta.equals("TAKEAWAY")) {
            Utility.mem().currentOrderType = "TAKEAWAY";
        } else {
            // The only other value that reaches here from ordina is BUSINESS.
            Utility.mem().currentOrderType = "BUSINESS";
        }
        loadTipiMenu();
    }

    /**
     * Asks the backend for the menu types; with more than one, the user picks it.
     */
    private void loadTipiMenu() {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The query values are added to the URL, and the POST body is empty.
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
                        // tipi and testi are filled together, so a dialog position indexes tipi.
                        testi.add(t.descrizione);
                    }
                } catch (Exception ex) {
                    // A parse error keeps the menu types read before it.
                    Log.i("GINGU", "ERROR tipi menu " + ex.getMessage());
                }
                if (tipi.size() < 2) {
                    // With no types, null is passed and the type codes are cleared; with exactly
                    // one, it is used without asking.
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
                // On failure the error is only logged and OrderActivity is not opened.
                Log.i("GINGU", "ERROR");
            }
        });
    }

    private void apriMenu(TipoMenu tipo) {
        // OrderActivity reads the type through these two shared fields, which are set before it
        // starts.
        Utility.mem().currentTipoMenu = tipo == null ? "" : tipo.codice;
        Utility.mem().currentOtherTypeMenu = tipo == null ? "" : tipo.tipo;
        startActivity(new Intent(this, OrderActivity.class));
    }
}
