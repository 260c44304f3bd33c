package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Core.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.AppServices;
import com.squareup.picasso.PicassoProvider;

/**
 * Runs the app from its start against the backend stand-in: a fresh Utility pointed at the
 * stand-in, then MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Reads of backend.data synchronize on this object.
     */
    protected AppServices backend;

    @Before
    public void startBackend() throws Exception {
        // Android creates the manifest's content providers at start; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(PicassoProvider.class);
        backend = new AppServices(new File("stubs/backend"));
        backend.start();
        Field instance = Utility.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clears Utility's singleton so each test gets a fresh Utility.mem(), with no user, cart
        // or location carried over.
        instance.set(null, null);
        // Set after the reset and before MainActivity starts, so every request goes to the local
        // backend.
        Utility.mem().urlService = backend.base() + "admin/phpService/AppServices.php";
        Utility.mem().baseURL = backend.base();
        Utility.mem().baseURLimage = backend.base() + "admin/app_images/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The first order the stand-in stored. */
    protected org.json.JSONObject storedOrder() throws org.json.JSONException {
        synchronized (backend) {
            // Throws JSONException when no order has been stored.
            return backend.data.getJSONArray("ordini").getJSONObject(0);
        }
    }

    /** Starts MainActivity and waits until the home screen is built from the backend. */
    protected MainActivity startApp() {
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fragment in nav_host_fragment means startApp has built the screen.
        waitFor(() -> ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null);
        return ma;
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 tries 20 ms apart, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the callbacks the HTTP client posted to the main looper before checking.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Polling goes on.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from the queue. This fails when none was
        // queued or a different activity was asked for.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built from that intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog on screen, once one shows. */
    protected static MaterialDialog dialog() {
        // Only a MaterialDialog still showing counts, not a dismissed earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** All the text a view shows, its children's included. */
    protected static String textOf(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            // A TextView is a leaf: its text plus a newline, so the joined text has one line per
            // view.
            return ((android.widget.TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(textOf(g.getChildAt(i)));
            }
        }
        // A view that is neither text nor group gives an empty string.
        return sb.toString();
    }

    /** Picks the item with this text in the list dialog on screen, as a tap on its row. */
    protected static void choose(String text) {
        MaterialDialog d = dialog();
        // Exact text match. The child index is taken as the item position, so the dialog's rows
        // must be laid out from the first one.
        int position = d.getItems().indexOf(text);
        if (position < 0) {
            fail(text + " not offered in " + d.getItems());
        }
        d.getRecyclerView().getChildAt(position).performClick();
        // Lets the selection callback run before returning.
        ShadowLooper.idleMainLooper();
    }

    protected static void press(Dialog d, DialogAction which) {
        ((MaterialDialog) d).getActionButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- Shared helpers: logging in through the app, and posting to the stand-in as a client would.

    /** Logs in through the app's own login (Utility.checkLogin, i.e. CityGram.doLogin), waits for it and closes its dialog. */
    protected static void loginAs(String email, String pwd) {
        // Uses the activity kept in Utility.mem().ma, so startApp must have run first.
        Utility.checkLogin(Utility.mem().ma, email, pwd, false, "", "", "", "", "", "", "");
        waitFor(() -> Utility.mem().getUserLogged(Utility.mem().ma) != null);
        // Closes the confirmation dialog the login shows.
        press(dialog(), DialogAction.POSITIVE);
    }

    /** Fetches the URL (a GET, or a form post of the given name, value, ... pairs) and returns the page. */
    protected static String fetch(String url, String... params) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // setDoOutput makes this a POST. Only values are URL-encoded, names are sent as given.
        if (params.length > 0) {
            StringBuilder body = new StringBuilder();
            // Pairs: an odd count throws ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws IOException on an error status instead of returning the page.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The text a list's row shows, as its adapter draws it. */
    protected static String rowText(android.widget.ListView l, int i) {
        // A fresh view from the adapter, not the one on screen, so rows off screen work too.
        return textOf(l.getAdapter().getView(i, null, l));
    }

    /** Taps a list's row. */
    protected static void tapRow(android.widget.ListView l, int i) {
        // Row i's id is passed as i.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        ShadowLooper.idleMainLooper();
    }

    // ---- Helpers of the account features: tabs, typing, logging in.

    /** Taps a tab of the bottom navigation and returns the view of the fragment it shows. */
    protected static android.view.View tab(MainActivity ma, int itemId) {
        ma.findViewById(itemId).performClick();
        // Runs the looper once so the fragment transaction commits.
        waitFor(() -> true);
        // Throws when nothing is in nav_host_fragment, as on the aggregator home.
        return ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
    }

    /** Types the texts into the EditTexts under the view, in their order. */
    protected static void type(android.view.View root, String... texts) {
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            android.view.View v = todo.pollFirst();
            if (v instanceof android.widget.EditText) fields.add((android.widget.EditText) v);
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                // Children are pushed in reverse, so the depth-first walk yields fields in layout
                // order.
                for (int i = g.getChildCount() - 1; i >= 0; i--) todo.addFirst(g.getChildAt(i));
            }
        }
        // More texts than fields throws IndexOutOfBoundsException. Extra fields are left as they
        // are.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }

    /** Logs in from the account tab with email and password, and closes the dialog that tells it. */
    protected static void logIn(MainActivity ma, String email, String password) {
        tab(ma, R.id.navigation_account).findViewById(R.id.bttAccedi).performClick();
        MaterialDialog login = dialog();
        type(login.getCustomView(), email, password);
        press(login, DialogAction.POSITIVE);
        // The second dialog is the one that confirms the login.
        press(dialog(), DialogAction.POSITIVE);
    }

    /** The text of every row of the list, as its adapter draws them. */
    protected static String rows(android.widget.ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No recycled view is passed, so every row is drawn, including those off screen.
            sb.append(textOf(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    // ---- Registering from the account tab (shared with the aggregator's features), and the
    // device's geocoder (registration's zone check, the aggregator's address screens).

    /** Opens the registration form from the account tab and fills it in, privacy accepted. */
    protected static com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity openForm(MainActivity ma, String email, String password, String confirm) {
        tab(ma, R.id.navigation_account).findViewById(R.id.bttRegistrati).performClick();
        com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity reg = next(ma, com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity.class);
        ((android.widget.EditText) reg.findViewById(R.id.edtNome)).setText("Luca");
        ((android.widget.EditText) reg.findViewById(R.id.edtCognome)).setText("Verdi");
        ((android.widget.EditText) reg.findViewById(R.id.edtEmail)).setText(email);
        ((android.widget.EditText) reg.findViewById(R.id.edtAddress)).setText("Via Milano 3");
        ((android.widget.EditText) reg.findViewById(R.id.edtPhone)).setText("3471112222");
        ((android.widget.EditText) reg.findViewById(R.id.edtPassword)).setText(password);
        ((android.widget.EditText) reg.findViewById(R.id.edtConfPassword)).setText(confirm);
        ((android.widget.CheckBox) reg.findViewById(R.id.chbPrivacy)).setChecked(true);
        return reg;
    }

    /** In the form, picks the delivery city at row and confirms it. */
    protected static void chooseCity(com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity reg, int row) {
        reg.findViewById(R.id.bttSeleCitta).performClick();
        com.lanbevo.citypizza.CityPizza.Citta.CittaActivity citta = next(reg, com.lanbevo.citypizza.CityPizza.Citta.CittaActivity.class);
        android.widget.ListView list = citta.findViewById(R.id.listFilter);
        list.getAdapter().getView(row, null, list).performClick();
        citta.findViewById(R.id.bttCompletato).performClick();
        // Confirming a city closes the city screen.
        org.junit.Assert.assertTrue(citta.isFinishing());
    }

    /** The stand-in's user with this email, or null. */
    protected org.json.JSONObject user(String email) throws Exception {
        synchronized (backend) {
            org.json.JSONArray users = backend.data.getJSONArray("utenti");
            for (int i = 0; i < users.length(); i++) {
                // Returns the first user whose email matches exactly.
                if (users.getJSONObject(i).getString("Email").equals(email)) return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Geocodes every address, and every position, to the one place a test sets (null: not found). */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Geocoding {
        /**
         * Static, so one value serves every Geocoder and stays set across tests until reset.
         */
        public static android.location.Address found;

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
            // Ignores the name, the result count and the bounding box.
            return found == null ? java.util.List.of() : java.util.List.of(found);
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            return found == null ? java.util.List.of() : java.util.List.of(found);
        }
    }
}
