/*
 * Tests the orders tab of MainActivity: the login prompt, the list of orders, an order's detail,
 * the prompt and payment pages for unpaid orders, and what the tab shows when a list cannot load.
 * Orders are placed straight through the service with ordina rather than through the screens. The
 * tests expect the first order to get id 101 and the second 102. The tab is opened with ordini,
 * which waits until its list holds the expected count.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.ui.Account.AccountFragment;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.DettaglioOrdineActivity;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.OrdiniFragment;

import org.junit.Test;

/** The orders tab, an order's detail, and paying an unpaid PayPal or Stripe order. */
public class OrdiniTest extends AppTest {

    /** Sends an order of two Margherita with Salame piccante, as the app's newOrdine does, paid with the given type. */
    static void ordina(String idTipoPagamento) throws Exception {
        // Calls the service's newOrdine with the logged user's token, so the caller must log in
        // first. The order is two of resource 11, each with ingredient 22 added.
        String res = fetch(Utility.mem().urlService, "action", "newOrdine", "IDLocation", "1",
                "token", Utility.mem().getUserLogged(Utility.mem().ma).token, "IDTipoPagamento", idTipoPagamento,
                "IDTempoConsegna", "1", "Indirizzo", "Via Dante 5", "IDPuntoConsegna", "2",
                "Resources", "[{\"IDResource\":\"11\",\"Qta\":2,\"Addons\":[{\"IDIngrediente\":\"22\",\"Piumeno\":\"1\"}]}]");
        // The response is passed as the message, so a failed order shows what the service
        // answered.
        assertTrue(res, res.contains("\"OK\""));
    }

    /** Opens the orders tab and waits for its list of n entries. */
    static ListView ordini(MainActivity ma, int n) {
        ma.findViewById(R.id.navigation_ordini).performClick();
        // The list view and its adapter exist only after the fragment has loaded, so both are
        // checked for null before the count.
        waitFor(() -> {
            ListView l = ma.findViewById(R.id.listMessaggi);
            return l != null && l.getAdapter() != null && l.getCount() == n;
        });
        return ma.findViewById(R.id.listMessaggi);
    }

    @Test
    public void ordersTabAsksToLogInThenListsTheOrdersNewestFirst() throws Exception {
        MainActivity ma = startApp();
        ma.findViewById(R.id.navigation_ordini).performClick();
        MaterialDialog prompt = dialog();
        assertTrue(textOf(prompt.getCustomView()).contains("Accedi per vedere quest'area"));
        press(prompt, DialogAction.POSITIVE);
        waitFor(() -> ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof AccountFragment);

        loginAs("mario.rossi@example.com", "prova123");
        // Order 101 uses type 5 and order 102 type 2; marking 101 paid gives the two rows
        // different status lines.
        ordina("5");
        ordina("2");
        backend.setPagato("101");
        ListView list = ordini(ma, 2);
        String newest = rowText(list, 0), older = rowText(list, 1);
        // The newest order, 102, comes first and is still to be paid at delivery; the older one
        // shows as paid.
        assertTrue(newest, newest.contains("16.50 €\nVia Dante 5\nOrdine ricevuto - Paga alla consegna"));
        assertTrue(older, older.contains("16.50 €\nVia Dante 5\nOrdine ricevuto - Pagato"));
    }

    @Test
    public void tappingAnOrderShowsItsDetail() throws Exception {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        ordina("1");
        tapRow(ordini(ma, 1), 0);
        DettaglioOrdineActivity detail = next(ma, DettaglioOrdineActivity.class);
        String shown = textOf(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Consegna a: Via Dante 5\nOrario di consegna: 19:00\nPagamento e consegna: Contanti alla consegna"));
        assertTrue(shown, shown.contains("Coins guadagnati: 16💰\nTotale da pagare\n16.50 €"));
        String riga = rowText(detail.findViewById(R.id.listContenutoOrdine), 0);
        // 2 × (6.50 for the dish + 1.00 for Salame piccante) gives the row's 15.00.
        assertTrue(riga, riga.startsWith("2x Margherita\n") && riga.contains(" + Salame piccante (+ 1.00 €)\n15.00 €"));
    }

    @Test
    public void unpaidPayPalAndStripeOrdersOpenThePaymentPage() throws Exception {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        // Type 5 makes order 101 and type 4 makes order 102; the URLs below show 102 going to
        // PayPal and 101 to Stripe.
        ordina("5");
        ordina("4");
        ListView list = ordini(ma, 2);
        MaterialDialog prompt = dialog();
        // With an unpaid order, opening the tab shows this prompt about the newest one, 102, and
        // its positive button opens that order's PayPal page.
        assertTrue(textOf(prompt.getCustomView()).contains("Il tuo ordine di 17.00 € risulta non pagato."));
        press(prompt, DialogAction.POSITIVE);
        paymentPage(ma, "admin/formPayPal.php?IDLocation=1&IDOrdine=102");
        tapRow(list, 1);
        paymentPage(ma, "admin/stripesyf/public/index.php?IDLocation=1&IDOrdine=101");
        // Opening the pages changes nothing on the backend: the stored order is still unpaid.
        assertEquals("0", storedOrder().getString("Pagato"));
    }

    @Test
    public void listsThatCannotLoadSaySoAndEachLoadDropsTheLastOnesDialog() {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        ordini(ma, 0);
        OrdiniFragment f = (OrdiniFragment) ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Keeps the first load's progress dialog so the test can check it is gone once a later
        // load has started.
        ProgressDialog first = f.dialog;
        backend.stop();
        ma.findViewById(R.id.bttPrenotazioni).performClick();
        noConnection(f);
        // The failed reservations load has removed the first load's dialog from its window, not
        // just hidden it.
        assertFalse(first.getWindow().getDecorView().isAttachedToWindow());
        ma.findViewById(R.id.bttOrdini).performClick();
        noConnection(f);
    }

    private static void noConnection(OrdiniFragment f) {
        MaterialDialog message = dialog();
        assertTrue(textOf(message.getCustomView()).contains("Controlla la connessione a internet"));
        // The fragment's current progress dialog must be hidden once the error message shows.
        assertFalse(f.dialog.isShowing());
        press(message, DialogAction.POSITIVE);
    }

    private void paymentPage(MainActivity ma, String path) throws Exception {
        // The payment page opens as a browser intent whose URL is the backend's base plus the
        // path; the page is then fetched to check its text.
        Intent browser = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.base() + path, browser.getDataString());
        String page = fetch(browser.getDataString());
        assertTrue(page, page.contains("l'ordine risulta non pagato"));
    }
}
