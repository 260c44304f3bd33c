/*
 * Tests the aggregator build, whose home lists marketplace locations near an address. It extends
 * OrderingTest for its ordering helpers and installs AppTest.Geocoding for every test; the
 * shadow's static found field sets the place that lookups return. start grants fine location and
 * builds MainActivity, then waits for the bottom tabs. savedAddress, called before start, writes
 * the MyAddress preferences, after which the home starts no welcome screen and loads its list. fix
 * feeds a GPS location through the LocationManager shadow and idles the looper.
 */
package com.lanbevo.citypizza.CityPizza.aggregatore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.lanbevo.citypizza.CityPizza.Aggregatore.Lista.FilterAggActivity;
import com.lanbevo.citypizza.CityPizza.Aggregatore.MyAddressActivity;
import com.lanbevo.citypizza.CityPizza.Aggregatore.SearchAddressActivity;
import com.lanbevo.citypizza.CityPizza.Aggregatore.WelcomeAggFullscreenActivity;
import com.lanbevo.citypizza.CityPizza.AppTest;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderingTest;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** Features of the aggregator build: the address, the list of the marketplace's locations, its filters, entering one. */
@Config(shadows = AppTest.Geocoding.class)
public class MarketplaceTest extends OrderingTest {

    /**
     * This is the one address used throughout. place gives it coordinates 45.4615, 9.1850, the
     * same values the saved preferences and the GPS fix use.
     */
    private static final String VIA_TORINO = "Via Torino 10, 20123 Milano";

    /** The aggregator build's start, with the device's position allowed; waits for the tabs. */
    private MainActivity start() {
        // The permission is granted before the activity is built; one test withdraws it again
        // after start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup takes the activity through creation to resumed and visible in one call.
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ma.findViewById(R.id.nav_view).getVisibility() == View.VISIBLE);
        return ma;
    }

    /** The address saved on an earlier run (Utility.saveAddressUtente's preferences). */
    private static void savedAddress() {
        // commit writes synchronously, so the values are stored before start runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyAddress", Context.MODE_PRIVATE).edit()
                .putString("address", VIA_TORINO).putString("lat", "45.4615").putString("lon", "9.1850").commit();
    }

    /**
     * houseNumber may be null to model a result without a street number, which the address screen
     * then refuses to accept.
     */
    private static Address place(String line, String houseNumber) {
        Address a = new Address(Locale.ITALY);
        a.setAddressLine(0, line);
        a.setSubThoroughfare(houseNumber);
        a.setLatitude(45.4615);
        a.setLongitude(9.1850);
        return a;
    }

    /**
     * This waits for the exact row count, so a list that is still loading or holds a different
     * number of rows keeps it waiting.
     */
    private static ListView locations(MainActivity ma, int count) {
        ListView list = ma.findViewById(R.id.listLocations);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void withoutAnAddressTheWelcomeAsksForOne() {
        MainActivity ma = start();
        WelcomeAggFullscreenActivity welcome = next(ma, WelcomeAggFullscreenActivity.class);
        assertEquals("Nuovo indirizzo", text(welcome, R.id.bttNuovoIndirizzo));
        welcome.findViewById(R.id.bttNuovoIndirizzo).performClick();
        next(welcome, SearchAddressActivity.class);

        Geocoding.found = place(VIA_TORINO, "10");
        welcome.findViewById(R.id.bttPosizioneAttuale).performClick();
        // The current-position button goes straight to MyAddressActivity, and the fix is then
        // resolved through Geocoding.found to the VIA_TORINO line.
        MyAddressActivity mine = next(welcome, MyAddressActivity.class);
        fix(mine);
        assertEquals(VIA_TORINO, text(mine, R.id.txtMyAddress));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.bttCompletato).getVisibility());
    }

    /**
     * A GPS fix at the shared coordinates is simulated, then the main looper is idled so the
     * location listener and anything it posts run before the caller asserts.
     */
    private static void fix(MyAddressActivity mine) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4615);
        here.setLongitude(9.1850);
        shadowOf((LocationManager) mine.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The permission is withdrawn after start, so MyAddressActivity must ask for it. The request
     * is answered as granted, which shows "Attendi..." until a fix arrives.
     */
    @Test
    public void thePositionIsLookedUpOnceAllowedAndAPlaceNotFoundCanBeRetried() {
        MainActivity ma = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeAggFullscreenActivity welcome = next(ma, WelcomeAggFullscreenActivity.class);
        welcome.findViewById(R.id.bttPosizioneAttuale).performClick();
        MyAddressActivity mine = next(welcome, MyAddressActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(mine).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mine.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Attendi...", text(mine, R.id.txtMyAddress));
        // A fix with no geocoding result leaves the field empty but enabled and the done button
        // visible. imgRefresh then retries, and the next fix fills in VIA_TORINO.
        Geocoding.found = null;
        fix(mine);
        assertEquals("", text(mine, R.id.txtMyAddress));
        assertTrue(mine.findViewById(R.id.txtMyAddress).isEnabled());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.bttCompletato).getVisibility());
        Geocoding.found = place(VIA_TORINO, "10");
        mine.findViewById(R.id.imgRefresh).performClick();
        fix(mine);
        assertEquals(VIA_TORINO, text(mine, R.id.txtMyAddress));
    }

    /**
     * Both screens are built through ActivityController so they can be paused, stopped and
     * destroyed explicitly. Afterwards the GPS provider must have no location requests left,
     * although no fix ever arrived.
     */
    @Test
    public void theAddressScreensStopTheGpsWhenTheyCloseWithoutAFix() {
        MainActivity ma = start();
        ActivityController<WelcomeAggFullscreenActivity> welcome = Robolectric.buildActivity(WelcomeAggFullscreenActivity.class, shadowOf(ma).getNextStartedActivity()).setup();
        welcome.get().findViewById(R.id.bttPosizioneAttuale).performClick();
        ActivityController<MyAddressActivity> mine = Robolectric.buildActivity(MyAddressActivity.class, shadowOf(welcome.get()).getNextStartedActivity()).setup();
        mine.pause().stop().destroy();
        welcome.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) ma.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * The search first finds nothing and shows "Indirizzo non trovato", then returns a result
     * without a house number. MyAddressActivity stays open with "Inserisci il numero civico" until
     * the typed line geocodes to a place with number 10.
     */
    @Test
    public void aSearchedAddressWithItsHouseNumberIsSavedAndShownOnTheHome() {
        MainActivity ma = start();
        WelcomeAggFullscreenActivity welcome = next(ma, WelcomeAggFullscreenActivity.class);
        welcome.findViewById(R.id.bttNuovoIndirizzo).performClick();
        SearchAddressActivity search = next(welcome, SearchAddressActivity.class);
        Geocoding.found = null;
        EditText field = search.findViewById(R.id.edtSearchAddress);
        field.setText("via torino milano");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Indirizzo non trovato", text(search, R.id.txtInfo));
        Geocoding.found = place("Via Torino, 20123 Milano", null);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Risultati trovati", text(search, R.id.txtInfo));
        ListView found = search.findViewById(R.id.listFilter);
        assertEquals("Via Torino, 20123 Milano\n", rows(found));
        row(found, 0).performClick();
        search.findViewById(R.id.bttCompletato).performClick();

        MyAddressActivity mine = next(search, MyAddressActivity.class);
        mine.findViewById(R.id.bttCompletato).performClick();
        assertEquals("Inserisci il numero civico", text(mine, R.id.txtInfoAddress));
        assertFalse(mine.isFinishing());
        Geocoding.found = place(VIA_TORINO, "10");
        ((EditText) mine.findViewById(R.id.txtMyAddress)).setText(VIA_TORINO);
        mine.findViewById(R.id.bttCompletato).performClick();
        assertTrue(mine.isFinishing());

        // The screens are resumed in stack order, search and then welcome, both already finishing.
        // The home then shows the saved address as its title and loads three locations.
        returnTo(search);
        returnTo(welcome);
        assertTrue(search.isFinishing() && welcome.isFinishing());
        returnTo(ma);
        assertEquals(VIA_TORINO, ma.getSupportActionBar().getTitle().toString());
        locations(ma, 3);
        assertEquals(VIA_TORINO, Utility.mem().getAddressUtente(ma));
    }

    /**
     * Rows are compared as full text in the list's order: 1.27, 2.85 and 1.18 km, which is not
     * sorted by distance. Row 0's cover alpha is 255 and row 2's is 128. Tapping row 2 shows a
     * dialog and starts no activity.
     */
    @Test
    public void theHomeListsTheLocationsNearTheAddress() {
        savedAddress();
        MainActivity ma = start();
        assertNull(shadowOf(ma).getNextStartedActivity());
        assertEquals(VIA_TORINO, ma.getSupportActionBar().getTitle().toString());
        ListView list = locations(ma, 3);
        assertEquals("\nPizzeria Navigli\nRipa di Porta Ticinese 7, 20143 Milano\nPizza, Fritti\n1.27 km\n", textOf(row(list, 0)));
        assertEquals("\nFriggitoria Isola\nVia Borsieri 12, 20159 Milano\nFritti\n2.85 km\n", textOf(row(list, 1)));
        assertEquals("\nGrano di Brera\nVia Fiori Chiari 3, 20121 Milano\nPizza, Senza glutine\n1.18 km\n", textOf(row(list, 2)));
        ImageView open = row(list, 0).findViewById(R.id.imgCover), closed = row(list, 2).findViewById(R.id.imgCover);
        assertEquals(255, open.getImageAlpha());
        assertEquals(128, closed.getImageAlpha());
        waitFor(() -> open.getDrawable() != null);

        tapRow(list, "Grano di Brera");
        assertTrue(textOf(dialog().getCustomView()).contains("Consegna in circa 30 minuti"));
        assertNull(shadowOf(ma).getNextStartedActivity());
    }

    /**
     * Choosing Distanza sets ma.typeOrder to "distance" before bttCompletato is pressed. With the
     * Pizza tag on, the reloaded list drops Friggitoria Isola, whose only tag is Fritti, and puts
     * 1.18 km before 1.27 km.
     */
    @Test
    public void sortingAndTagFiltersReloadTheList() {
        savedAddress();
        MainActivity ma = start();
        locations(ma, 3);
        assertEquals("Personalizza i risultati", text(ma, R.id.bttFiltri));
        ma.findViewById(R.id.bttFiltri).performClick();
        FilterAggActivity filters = next(ma, FilterAggActivity.class);
        ListView list = filters.findViewById(R.id.listFilter);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        row(list, find(list, "Distanza")).performClick();
        row(list, find(list, "Pizza")).performClick();
        assertEquals("distance", ma.typeOrder);
        filters.findViewById(R.id.bttCompletato).performClick();
        assertTrue(filters.isFinishing());

        returnTo(ma);
        ListView home = locations(ma, 2);
        assertTrue(textOf(row(home, 0)).contains("Grano di Brera"));
        assertTrue(textOf(row(home, 1)).contains("Pizzeria Navigli"));
    }

    @Test
    public void enteringALocationLeadsIntoItsOrdering() {
        savedAddress();
        MainActivity ma = start();
        tapRow(locations(ma, 3), "Friggitoria Isola");
        assertEquals("[Consegna a domicilio, Asporto]", dialog().getItems().toString()); // its modules: no table booking
        choose("Consegna a domicilio");
        choose("Menu");
        OrderActivity menu = next(ma, OrderActivity.class);
        waitFor(() -> menu.pietanze.size() > 0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cardView).getVisibility());
        assertEquals("102", Utility.mem().location);
        addDish(menu, "Diavola", 1);
        assertEquals("7.50 €", text(menu, R.id.txtPrice));
    }

    /**
     * A location is tapped and its dialog cancelled before registering, and the new user is then
     * stored with IDLocation "100".
     */
    @Test
    public void registrationAndLoginUseTheMarketplace() throws Exception {
        savedAddress();
        MainActivity ma = start();
        tapRow(locations(ma, 3), "Pizzeria Navigli");
        dialog().cancel();
        RegistratiActivity reg = openForm(ma, "luca.verdi@example.com", "segreta1", "segreta1");
        chooseCity(reg, 0);
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        press(dialog(), DialogAction.POSITIVE);
        assertEquals("100", user("luca.verdi@example.com").getString("IDLocation"));
        logIn(ma, "luca.verdi@example.com", "segreta1");
        assertEquals("Luca Verdi", Utility.mem().getUserLogged(ma).nome);
    }
}
