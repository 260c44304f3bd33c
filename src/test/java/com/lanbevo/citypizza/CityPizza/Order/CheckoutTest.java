/*
 * Takes a logged-in user through the cart to LastStepCartActivity and checks the last step. The
 * checks cover the payment types offered for each order type, the address and delivery point, the
 * invoice, the notes, the total and the order that reaches the backend. The checkout helper
 * returns only once the payment list has loaded, since each test reads it first. The failure test
 * stops the backend, the geofence test swaps the platform Geocoder for Geo to price delivery by
 * zone, and the PayPal test follows the option to the backend's payment page.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.Citta.CittaActivity;
import com.lanbevo.citypizza.CityPizza.Fattura.FatturaActivity;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.OrdiniFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The last step of the order (payment, address, delivery point, invoice, notes, sending) and its rules. */
public class CheckoutTest extends OrderingTest {

    /** Logged in, the dishes in the cart, a delivery time, on to the last step with its payment types loaded. */
    private LastStepCartActivity checkout(MainActivity ma, String orderType, String... dishes) {
        // Logging in first fills the form with the user's saved address and brings the user's 5.00
        // credit into the totals.
        loginAs("mario.rossi@example.com", "prova123");
        OrderActivity menu = openMenu(ma, orderType, "Menu");
        for (String dish : dishes) {
            addDish(menu, dish, 1);
        }
        CartActivity cart = openCart(menu);
        // A time is chosen through the change-time button before finish, so finish opens the last
        // step and not the time screen.
        cart.findViewById(R.id.bttCambiaOra).performClick();
        pickTime(cart, 0);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        LastStepCartActivity last = next(cart, LastStepCartActivity.class);
        // The payment types come from the backend after the activity opens, so the test waits
        // until the list is not empty.
        waitFor(() -> !last.tipiPagamento.isEmpty());
        return last;
    }

    /**
     * The text of every row is joined; each row ends in a newline, as the expected strings show.
     */
    private static String payments(LastStepCartActivity last) {
        AbsListView list = last.findViewById(R.id.listTipoPagamento);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(textOf(row(list, i)));
        }
        return sb.toString();
    }

    private static void pay(LastStepCartActivity last, String name) {
        AbsListView list = last.findViewById(R.id.listTipoPagamento);
        row(list, find(list, name)).performClick();
    }

    @Test
    public void orderIsSentWithPointInvoiceAndNotesThenShowsFirstInOrders() throws Exception {
        synchronized (backend) {
            // The user's Locali array is emptied under the lock, so the wait after sending can
            // expect exactly one entry.
            backend.data.getJSONArray("utenti").getJSONObject(0).put("Locali", new JSONArray());
        }
        MainActivity ma = startApp();
        LastStepCartActivity last = checkout(ma, "DELIVERY", "Margherita", "Diavola");
        // A delivery order offers four types, and only PayPal shows an extra price.
        assertEquals("Contanti alla consegna\nPaga alla consegna\nPayPal (+0.50 €)\nCarta di credito\n", payments(last));
        assertEquals("Via Dante 5", text(last, R.id.edtAddress));
        assertEquals("Milano", text(last, R.id.bttSelCitta));

        last.findViewById(R.id.bttSelCitta).performClick();
        CittaActivity citta = next(last, CittaActivity.class);
        AbsListView punti = citta.findViewById(R.id.listFilter);
        // The chosen point costs 1.50 and is sent as IDPuntoConsegna "2".
        row(punti, find(punti, "Sesto San Giovanni (+1.50 €)")).performClick();
        citta.findViewById(R.id.bttCompletato).performClick();
        // returnTo brings the last step back to the front, so it reads the point chosen in
        // CittaActivity.
        returnTo(last);
        assertEquals("Sesto San Giovanni (+1.50 €)", text(last, R.id.bttSelCitta));

        last.findViewById(R.id.bttRichiediFattura).performClick();
        FatturaActivity fattura = next(last, FatturaActivity.class);
        ((EditText) fattura.findViewById(R.id.edtRagioneSociale)).setText("Rossi srl");
        ((EditText) fattura.findViewById(R.id.edtIndirizzoFattura)).setText("Via Verdi 2, Milano");
        ((EditText) fattura.findViewById(R.id.edtPartitaIva)).setText("01234567890");
        fattura.findViewById(R.id.bttConfermaFattura).performClick();
        returnTo(last);
        // Once the invoice is confirmed, the button's text shows that an invoice was requested.
        assertEquals("Fattura richiesta", text(last, R.id.bttRichiediFattura));

        ((EditText) last.findViewById(R.id.edtNote)).setText("Citofono Rossi");
        pay(last, "Contanti alla consegna");
        assertEquals("10.50 €", text(last, R.id.txtPriceTotal)); // 14.00 - 5.00 credit + 1.50 delivery
        JSONObject ordine = sendOrder(last);
        assertEquals("Via Dante 5", ordine.getString("Indirizzo"));
        assertEquals("2", ordine.getString("IDPuntoConsegna"));
        assertEquals("10.50", ordine.getString("PrezzoTotale"));
        assertEquals("Citofono Rossi", ordine.getString("noteOrdine"));
        assertEquals("Rossi srl", ordine.getString("ragioneSociale"));
        assertEquals("01234567890", ordine.getString("partitaIva"));
        // The order is recorded under the user in the backend, so the wait ends when Locali holds
        // one entry.
        waitFor(() -> {
            synchronized (backend) {
                return backend.data.optJSONArray("utenti").optJSONObject(0).optJSONArray("Locali").length() == 1;
            }
        });
        // The success dialog's positive button closes the last step.
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(last.isFinishing());

        ma.findViewById(R.id.navigation_ordini).performClick();
        waitFor(() -> {
            OrdiniFragment tab = (OrdiniFragment) ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            return tab != null && !tab.ordini.isEmpty();
        });
        // The orders tab lists its orders in a view with the id listMessaggi; row 0 is the order
        // just sent.
        AbsListView orders = ma.findViewById(R.id.listMessaggi);
        assertTrue(textOf(row(orders, 0)).contains("10.50 €"));
        assertTrue(textOf(row(orders, 0)).contains("Via Dante 5"));
    }

    @Test
    public void takeawayOffersOnlyPaymentAtPickupAndNeedsNoAddress() throws Exception {
        LastStepCartActivity last = checkout(startApp(), "TAKEAWAY", "Diavola");
        assertEquals("Paga al ritiro\n", payments(last));
        ((EditText) last.findViewById(R.id.edtAddress)).setText("");
        pay(last, "Paga al ritiro");
        assertEquals(View.INVISIBLE, last.findViewById(R.id.edtAddress).getVisibility());
        assertEquals("2.50 €", text(last, R.id.txtPriceTotal)); // 7.50 - 5.00 credit, no delivery
        assertEquals("Paga al ritiro", sendOrder(last).getString("TipoPagamento"));
    }

    @Test
    public void anOrderThatCannotBeSentStopsWaitingAndSaysSo() throws Exception {
        LastStepCartActivity last = checkout(startApp(), "TAKEAWAY", "Diavola");
        pay(last, "Paga al ritiro");
        // The backend is stopped after the payment types have loaded, so only the send fails.
        backend.stop();
        last.findViewById(R.id.bttFinisciTutto).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains("Controlla la connessione a internet"));
        // The progress dialog held in last.dialog is closed on failure, so the screen is not left
        // waiting.
        assertFalse(last.dialog.isShowing());
    }

    /** The device's geocoder, answering the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Keys must equal the query the app builds, address, city and ", Italy", and each value
         * holds a latitude and a longitude.
         */
        static final Map<String, double[]> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                Address a = new Address(Locale.ITALY);
                a.setLatitude(PLACES.get(name)[0]);
                a.setLongitude(PLACES.get(name)[1]);
                out.add(a);
            }
            return out;
        }
    }

    @Test
    @Config(shadows = Geo.class)
    public void geofenceZonePricesTheDeliveryAndAnAddressOutsideIsRefused() throws Exception {
        synchronized (backend) {
            // The GEOFENCE module makes the last step price delivery by the zone that the address
            // falls in.
            backend.data.getJSONObject("location").getJSONArray("Moduli").put(new JSONObject().put("IDModulo", "9").put("Name", "GEOFENCE"));
        }
        Geo.PLACES.put("Via Dante 5 Milano, Italy", new double[]{45.4700, 9.1900}); // in Milano centro
        Geo.PLACES.put("Via Lontana 1 Milano, Italy", new double[]{45.3000, 9.0000}); // in no zone
        LastStepCartActivity last = checkout(startApp(), "DELIVERY", "Margherita", "Diavola");
        // An address inside a zone shows the zone's price next to the city, once the geocoding has
        // run.
        waitFor(() -> text(last, R.id.bttSelCitta).equals("Milano (+2.00 €)"));
        pay(last, "Contanti alla consegna");
        assertEquals("11.00 €", text(last, R.id.txtPriceTotal)); // 14.00 - 5.00 + the zone's 2.00

        EditText address = last.findViewById(R.id.edtAddress);
        // The field has to hold focus first, so that moving focus to the notes counts as leaving
        // it.
        address.requestFocus();
        address.setText("Via Lontana 1");
        last.findViewById(R.id.edtNote).requestFocus(); // leaving the field runs the check
        // Outside every zone the label falls back to the plain city, with no zone price.
        waitFor(() -> text(last, R.id.bttSelCitta).equals("Milano"));
        last.findViewById(R.id.bttFinisciTutto).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains("Non consegniamo a questo indirizzo"));
        synchronized (backend) {
            // The refused order never reaches the backend, so its order list stays empty.
            assertEquals(0, backend.data.getJSONArray("ordini").length());
        }
    }

    @Test
    public void paypalOpensThePaymentPageWhichAnswersUnpaid() throws Exception {
        MainActivity ma = startApp();
        LastStepCartActivity last = checkout(ma, "DELIVERY", "Margherita", "Diavola");
        pay(last, "PayPal");
        // Choosing PayPal adds its 0.50 extra to the total.
        assertEquals("9.50 €", text(last, R.id.txtPriceTotal)); // 14.00 - 5.00 + 0.50 PayPal
        last.findViewById(R.id.bttFinisciTutto).performClick();
        MaterialDialog paypal = dialog();
        assertTrue(textOf(paypal.getCustomView()).contains("Verrai ora reindirizzato su PayPal"));
        press(paypal, DialogAction.POSITIVE);

        Intent browser = shadowOf(last).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page URL carries location 1 and the new order's id, 101.
        assertEquals(backend.base() + "admin/formPayPal.php?IDLocation=1&IDOrdine=101", browser.getDataString());
        // The page is fetched from the backend over HTTP, and it reports the order as not paid.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("l'ordine risulta non pagato"));
        }
        returnTo(last); // back from the browser
        // Coming back from the browser finishes the last step.
        assertTrue(last.isFinishing());

        ma.findViewById(R.id.navigation_ordini).performClick();
        // On the orders tab the app warns in a dialog that the order is not paid.
        waitFor(() -> textOf(dialog().getCustomView()).contains("risulta non pagato"));
    }
}
