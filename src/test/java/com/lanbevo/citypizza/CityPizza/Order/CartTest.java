/*
 * Drives CartActivity against the backend's data: a user with 5.00 credit, a 6.50 Margherita, a
 * 7.50 Diavola and the coupons SCONTO10 and MENO5. The first test goes through the rows, the
 * credit line, a percentage coupon, removing a line and changing the time. The second checks
 * refused coupons. The third sets location minimums and checks that the cart blocks a delivery
 * checkout but lets takeaway through. Totals are read as the formatted text of txtPriceTotal.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;

import com.afollestad.materialdialogs.DialogAction;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.R;

import org.junit.Test;

/** The cart (lines, total, removal, coupon, delivery time) and the rules it rests on. */
public class CartTest extends OrderingTest {

    /** Logged in (coupons need a user), the dishes in the cart. */
    private CartActivity cartWith(String... dishes) {
        // Login comes before opening the menu, so the cart starts with the user's credit row and
        // can take coupons.
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        OrderActivity menu = openMenu(ma, "DELIVERY", "Menu");
        // Each name adds its own line, so Diavola twice gives two dish rows; rows 0 to 2 are
        // dishes and row 3 is the credit.
        for (String dish : dishes) {
            addDish(menu, dish, 1);
        }
        return openCart(menu);
    }

    @Test
    public void cartListsLinesTakesACouponRemovesALineAndChangesTheTime() {
        CartActivity cart = cartWith("Margherita", "Diavola", "Diavola");
        AbsListView lines = cart.findViewById(R.id.listCartItems);
        assertTrue(textOf(row(lines, 1)).contains("1x Diavola\n7.50 €"));
        assertTrue(textOf(row(lines, 3)).contains("Credito"));
        assertTrue(textOf(row(lines, 3)).contains("-5.00 €"));
        assertEquals(-5.00, cart.itemsCart.get(3).price, 0.001); // the order's credit row
        assertEquals("16.50 €", text(cart, R.id.txtPriceTotal)); // 21.50 less 5.00 credit

        cart.findViewById(R.id.bttAddCoupon).performClick();
        typeInDialog("SCONTO10");
        // The coupon is checked against the backend, hence the wait; 10% of 21.50 is 2.15, which
        // the coupon row shows.
        waitFor(() -> text(cart, R.id.txtPriceTotal).equals("14.35 €")); // 21.50 - 10% - 5.00
        assertTrue(textOf(row(lines, find(lines, "SCONTO10"))).contains("-2.15 €"));

        // tapRow takes the first row that mentions Diavola, and the confirmation dialog's positive
        // button removes it.
        tapRow(lines, "Diavola");
        press(dialog(), DialogAction.POSITIVE);
        assertEquals("9.00 €", text(cart, R.id.txtPriceTotal)); // 14.00 - 5.00, the coupon dropped

        cart.findViewById(R.id.bttCambiaOra).performClick();
        // Time index 2 is the slot shown as 20:00, and finish then goes straight on to the last
        // step.
        pickTime(cart, 2);
        assertEquals("Consegna 20:00", text(cart, R.id.txtConsegna));
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        next(cart, LastStepCartActivity.class);
    }

    @Test
    public void couponRefusedWhenUnknownOrUnderItsThreshold() {
        CartActivity cart = cartWith("Margherita", "Diavola");
        cart.findViewById(R.id.bttAddCoupon).performClick();
        typeInDialog("NESSUNO");
        // An unknown code is answered with a "Codice non valido" dialog, which is closed before
        // the next try.
        waitFor(() -> textOf(dialog().getCustomView()).contains("Codice non valido"));
        press(dialog(), DialogAction.POSITIVE);

        cart.findViewById(R.id.bttAddCoupon).performClick();
        typeInDialog("MENO5"); // threshold 20, the items make 14.00
        waitFor(() -> textOf(dialog().getCustomView()).contains("serve un ordine di almeno 20"));
        // The total stays at 14.00 less 5.00 credit, so the refused coupon took nothing off.
        assertEquals("9.00 €", text(cart, R.id.txtPriceTotal)); // no discount
    }

    @Test
    public void locationMinimumsStopCheckoutExceptForTakeaway() throws Exception {
        synchronized (backend) {
            // The minimums are set on the location under the backend's lock before startApp, so
            // the app loads them.
            backend.data.getJSONObject("location").put("ImportoMinimo", "20").put("NumMinPietanze", "2");
        }
        MainActivity ma = startApp();
        OrderActivity menu = openMenu(ma, "DELIVERY", "Menu");
        addDish(menu, "Diavola", 1);
        CartActivity cart = openCart(menu);
        // With one dish the count rule is reported first, both in the info line and in the dialog
        // that finish opens.
        assertEquals("Aggiungi almeno 2 pietanze", text(cart, R.id.txtInfoOrario));
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains("Aggiungi almeno 2 pietanze"));
        // No activity was started, so finish did not move on.
        assertNull(shadowOf(cart).getNextStartedActivity());

        // A second dish meets the count, but 14.00 is still under 20, so the amount message takes
        // its place.
        addDish(menu, "Margherita", 1);
        cart = openCart(menu);
        assertEquals("Aggiungi prodotti per almeno 20.00 €", text(cart, R.id.txtInfoOrario));
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());

        // For takeaway the info line shows the service time from Utility.mem() instead of a
        // minimum.
        cart = openCart(openMenu(ma, "TAKEAWAY", "Menu"));
        assertEquals(Utility.mem().dataoraservizio, text(cart, R.id.txtInfoOrario));
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        next(cart, OrarioActivity.class); // no minimum: on to the delivery time
    }
}
