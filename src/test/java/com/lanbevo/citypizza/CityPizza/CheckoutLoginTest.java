/*
 * Checks the login gate that the cart opens when nobody is logged in at checkout. A helper builds
 * a one-dish takeaway cart, chooses the first delivery time and presses finish until the gate
 * opens. One test logs in through the gate's dialog. The other asks for a forgotten password and
 * then goes to registration. Each test starts the app afresh and reads the logged-in user back
 * from Utility.mem().
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderingTest;
import com.lanbevo.citypizza.CityPizza.Utente.AccediActivity;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import org.junit.Test;

/** The login gate of the checkout (AccediActivity), reached from the cart when nobody is logged in. */
public class CheckoutLoginTest extends OrderingTest {

    /**
     * Finish is pressed once before pickTime chooses time index 0 and once after it; next then
     * returns the AccediActivity that the cart started.
     */
    private AccediActivity proceedFromTheCart(MainActivity ma) {
        OrderActivity menu = openMenu(ma, "TAKEAWAY", "Menu");
        addDish(menu, "Margherita", 1);
        CartActivity cart = openCart(menu);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        pickTime(cart, 0);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        return next(cart, AccediActivity.class);
    }

    @Test
    public void logInClosesTheGate() {
        MainActivity ma = startApp();
        AccediActivity gate = proceedFromTheCart(ma);
        gate.findViewById(R.id.bttAccedi).performClick();
        // The first dialog is the login form; its custom view takes the email and password typed
        // into it.
        MaterialDialog login = dialog();
        type(login.getCustomView(), "mario.rossi@example.com", "prova123");
        press(login, DialogAction.POSITIVE);
        // A second dialog confirms the login, and only pressing its positive button lets the gate
        // close.
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(gate.isFinishing());
        // Id "1" is the backend user whose credentials were typed, so the app stored that user as
        // the logged-in one.
        assertEquals("1", Utility.mem().getUserLogged(ma).id);
    }

    @Test
    public void forgottenPasswordAndRegisterFromTheGate() {
        MainActivity ma = startApp();
        AccediActivity gate = proceedFromTheCart(ma);
        gate.findViewById(R.id.bttPasswordDimenticata).performClick();
        MaterialDialog recover = dialog();
        type(recover.getCustomView(), "mario.rossi@example.com");
        press(recover, DialogAction.POSITIVE);
        // The recovery request is answered with a dialog that carries the DESCRRECPWDOK label
        // text.
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("DESCRRECPWDOK")));
        press(dialog(), DialogAction.POSITIVE);

        gate.findViewById(R.id.bttRegistrati).performClick();
        // Register hands over to RegistratiActivity and the gate finishes, so Back from
        // registration does not land on it.
        next(gate, RegistratiActivity.class);
        assertTrue(gate.isFinishing());
    }
}
