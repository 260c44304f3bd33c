package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;
import com.lanbevo.citypizza.CityPizza.Utente.AccediActivity;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import org.junit.Test;

/** Job: the login gate of the checkout (AccediActivity), reached from the cart when nobody is logged in. */
public class CheckoutLoginTest extends AppTest {

    private AccediActivity proceedFromTheCart(MainActivity ma) {
        ma.findViewById(R.id.navigation_ordina).performClick();
        choose(Utility.mem().getLbl("TAKEAWAY"));
        choose("Menu");
        OrderActivity menu = next(ma, OrderActivity.class);
        android.widget.AbsListView dishes = menu.findViewById(R.id.listPietanze);
        waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() > 0);
        dishes.performItemClick(null, 0, 0);
        next(menu, PietanzaDetailActivity.class).findViewById(R.id.bttAddToOrder).performClick();
        menu.findViewById(R.id.viewCart).performClick();
        CartActivity cart = next(menu, CartActivity.class);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        OrarioActivity orari = next(cart, OrarioActivity.class);
        ListView slots = orari.findViewById(R.id.listFilter);
        waitFor(() -> slots.getAdapter() != null);
        slots.getAdapter().getView(0, null, slots).performClick();
        orari.findViewById(R.id.bttCompletato).performClick();
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        return next(cart, AccediActivity.class);
    }

    @Test
    public void logInClosesTheGate() {
        MainActivity ma = startApp();
        AccediActivity gate = proceedFromTheCart(ma);
        gate.findViewById(R.id.bttAccedi).performClick();
        MaterialDialog login = dialog();
        type(login.getCustomView(), "mario.rossi@example.com", "prova123");
        press(login, DialogAction.POSITIVE);
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(gate.isFinishing());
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
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("DESCRRECPWDOK")));
        press(dialog(), DialogAction.POSITIVE);

        gate.findViewById(R.id.bttRegistrati).performClick();
        next(gate, RegistratiActivity.class);
        assertTrue(gate.isFinishing());
    }
}
