/*
 * Tests the kiosk build through OrderingTest's helpers. The home shows only the first and last
 * bottom tab items and a 64-wide logo, and the menu is a two-column grid. An order placed without
 * logging in is sent as a QRCODE order marked Kiosk, with an empty IDPerson. After confirming,
 * every ordering screen finishes and a new menu opens with an empty cart. tapClose finds the
 * action bar's close item by its text, and the last test uses it on each ordering screen.
 */
package com.lanbevo.citypizza.CityPizza.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderingTest;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;
import com.lanbevo.citypizza.CityPizza.R;

import org.json.JSONObject;
import org.junit.Test;

/** The kiosk build: its home, an order with no account through the kiosk screens, the close item. */
public class KioskTest extends OrderingTest {

    @Test
    public void homeShowsKioskStoriesWithOnlyHomeAndOrderTabs() {
        MainActivity ma = startApp();
        assertEquals(64, ma.findViewById(R.id.imgLogo).getLayoutParams().width); // the kiosk stories layout's logo
        ViewGroup items = (ViewGroup) ((ViewGroup) ma.findViewById(R.id.nav_view)).getChildAt(0);
        // The children of the bar's first child are checked by position: 0 and 4 are VISIBLE, and
        // 1 to 3 are INVISIBLE.
        int[] shown = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < shown.length; i++) {
            assertEquals("item " + i, shown[i], items.getChildAt(i).getVisibility());
        }
        ma.findViewById(R.id.navigation_ordina).performClick();
        // The order tab offers the TAKEAWAY and PRENOTATAVOLO labels, in that order.
        assertEquals("[" + Utility.mem().getLbl("TAKEAWAY") + ", " + Utility.mem().getLbl("PRENOTATAVOLO") + "]", dialog().getItems().toString());
    }

    @Test
    public void orderWithoutAccountIsSentAsKioskOrderAndTheKioskStartsOver() throws Exception {
        MainActivity ma = startApp();
        OrderActivity menu = openMenu(ma, "TAKEAWAY", "Menu");
        GridView dishes = menu.findViewById(R.id.listPietanze);
        assertEquals(2, dishes.getNumColumns());
        assertEquals(340, row(dishes, 0).findViewById(R.id.imgCover).getLayoutParams().height); // the full image
        // Two Margherita make 13.00 €, which is 6.50 each; the cart bar shows the count, its label
        // and that total.
        PietanzaDetailActivity detail = addDish(menu, "Margherita", 2);
        assertTrue(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.imgCover).getLayoutParams().width > 0); // the kiosk dish: the cover beside the texts
        assertEquals("2\nVedi carrello\n13.00 €\n", textOf(menu.findViewById(R.id.viewCart)));
        CartActivity cart = openCart(menu);
        assertEquals("13.00 €", text(cart, R.id.txtPriceTotal));
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        // The first finish press is followed by pickTime choosing the first slot, and the second
        // press then moves on to LastStepCartActivity.
        pickTime(cart, 0);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        LastStepCartActivity last = next(cart, LastStepCartActivity.class);
        waitFor(() -> !last.tipiPagamento.isEmpty());
        // The address field stays INVISIBLE in the kiosk's last step.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.edtAddress).getVisibility());
        row(last.findViewById(R.id.listTipoPagamento), 0).performClick();
        JSONObject ordine = sendOrder(last);
        assertEquals("QRCODE", ordine.getString("typeOrdine"));
        assertEquals("Kiosk", ordine.getString("ExtraData1"));
        assertEquals("13.00", ordine.getString("PrezzoTotale"));
        // IDPerson is sent empty because the test never logs in.
        assertEquals("", ordine.getString("IDPerson"));

        // Confirming the sent-order dialog must leave the last step, the cart and the menu all
        // finishing as each is resumed in turn.
        press(dialog(), DialogAction.POSITIVE);
        returnTo(cart);
        returnTo(menu);
        assertTrue(last.isFinishing() && cart.isFinishing() && menu.isFinishing());
        returnTo(ma);
        OrderActivity again = openMenu(ma, "TAKEAWAY", "Menu");
        returnTo(again);
        assertTrue(!again.isFinishing());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.viewCart).getVisibility()); // an empty cart
    }

    /** Taps the close item (item_chiudi) of the screen's action bar. */
    private static void tapClose(android.app.Activity a) {
        View bar = a.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches "Chiudi" ignoring case. Exactly one match is required per
        // screen, and the activity is named in the failure message.
        bar.findViewsWithText(found, "Chiudi", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(a.getClass().getSimpleName(), 1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void closeItemClosesMenuDishCartAndCheckout() {
        MainActivity ma = startApp();
        OrderActivity menu = openMenu(ma, "TAKEAWAY", "Menu");
        addDish(menu, "Diavola", 1);
        // The Margherita detail is opened and left open, so the close item is also checked on the
        // dish screen.
        tapRow(menu.findViewById(R.id.listPietanze), "Margherita");
        PietanzaDetailActivity detail = next(menu, PietanzaDetailActivity.class);
        CartActivity cart = openCart(menu);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        pickTime(cart, 0);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        LastStepCartActivity last = next(cart, LastStepCartActivity.class);
        // Screens are closed from the top down, from checkout back to the menu, and each must be
        // finishing right after its own close tap.
        for (android.app.Activity a : new android.app.Activity[] {last, cart, detail, menu}) {
            tapClose(a);
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
    }
}
