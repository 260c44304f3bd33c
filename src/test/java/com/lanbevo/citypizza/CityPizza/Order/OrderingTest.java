package com.lanbevo.citypizza.CityPizza.Order;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.AppTest;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Orario.OrarioActivity;
import com.lanbevo.citypizza.CityPizza.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** The steps the ordering features share: into the menu through MainActivity, rows of lists, a dish into the cart. */
public abstract class OrderingTest extends AppTest {

    /** The fifth nav item, the order type and the menu type, as the user picks them; waits for the dishes. */
    protected OrderActivity openMenu(MainActivity ma, String orderType, String menuType) {
        // The order type is chosen by its label from getLbl; the menu type is chosen by its plain
        // text.
        ma.findViewById(R.id.navigation_ordina).performClick();
        choose(Utility.mem().getLbl(orderType));
        choose(menuType);
        OrderActivity menu = next(ma, OrderActivity.class);
        // The dishes load asynchronously, so the menu is returned only once at least one has
        // arrived.
        waitFor(() -> menu.pietanze.size() > 0);
        return menu;
    }

    /** The row at position as the list's adapter draws it. */
    protected static View row(AbsListView list, int position) {
        // With a null convertView the adapter builds a new row on each call. The clicks on it
        // reach the listeners the adapter sets on that row.
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the row whose text contains the given text. */
    protected static int find(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textOf(row(list, i)).contains(text)) {
                return i;
            }
        }
        // fail throws, so this -1 is never returned; the compiler needs the return statement.
        fail(text + " not in the list");
        return -1;
    }

    protected static void tapRow(AbsListView list, String text) {
        int position = find(list, text);
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** The user is back on this screen (the one above it finished): it resumes. */
    protected static void returnTo(Activity a) {
        new Instrumentation().callActivityOnResume(a);
        // Running the main looper lets any work posted by onResume finish before the test checks
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the dish from the menu, sets its quantity with the + button and adds it to the order. */
    protected PietanzaDetailActivity addDish(OrderActivity menu, String title, int quantity) {
        tapRow(menu.findViewById(R.id.listPietanze), title);
        PietanzaDetailActivity detail = next(menu, PietanzaDetailActivity.class);
        for (int i = 1; i < quantity; i++) {
            detail.findViewById(R.id.bttMinus).performClick();
        }
        detail.findViewById(R.id.bttAddToOrder).performClick();
        returnTo(menu);
        return detail;
    }

    /** The cart bar of the menu opens the cart. */
    protected CartActivity openCart(OrderActivity menu) {
        menu.findViewById(R.id.viewCart).performClick();
        return next(menu, CartActivity.class);
    }

    /** In the delivery time picker the cart just opened: picks the slot at position, confirms, back to the cart. */
    /** Sends the order from the last step, expects the sent dialog, and returns the order the stand-in stored. */
    protected JSONObject sendOrder(LastStepCartActivity last) throws JSONException {
        last.findViewById(R.id.bttFinisciTutto).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains("Il tuo ordine è stato inviato"));
        return storedOrder();
    }

    protected static void pickTime(CartActivity cart, int position) {
        OrarioActivity orari = next(cart, OrarioActivity.class);
        // The picker lists 6 slots once they have loaded.
        waitFor(() -> orari.orari.size() == 6);
        row(orari.findViewById(R.id.listFilter), position).performClick();
        orari.findViewById(R.id.bttCompletato).performClick();
        returnTo(cart);
    }

    /** Types the text into the first text field of the dialog on screen and presses its positive button. */
    protected static void typeInDialog(String text) {
        MaterialDialog d = dialog();
        firstEdit(d.getCustomView()).setText(text);
        press(d, DialogAction.POSITIVE);
    }

    /**
     * This searches the view tree depth first and returns the first EditText it finds. It returns
     * null when the tree holds none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
