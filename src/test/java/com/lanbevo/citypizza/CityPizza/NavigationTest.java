/*
 * Checks the bottom navigation: four items swap the fragment in nav_host_fragment, and the fifth
 * opens a chooser. Choosing takeaway and then the table menu sets the order type and menu kind in
 * Utility.mem() and opens the menu activity. Choosing table booking opens PrenotaTavolo. Options
 * are matched by the label text the app loaded, read through getLbl.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Order.OrderActivity;
import com.lanbevo.citypizza.CityPizza.PrenotaTavolo.PrenotaTavolo;
import com.lanbevo.citypizza.CityPizza.ui.Account.AccountFragment;
import com.lanbevo.citypizza.CityPizza.ui.Messaggi.MessaggiFragment;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.OrdiniFragment;
import com.lanbevo.citypizza.CityPizza.ui.Stories.StoriesFragment;

import org.junit.Test;

/** The bottom navigation switches tabs; its fifth item leads into ordering or table booking. */
public class NavigationTest extends AppTest {

    /**
     * tab selects the item, and the fragment is then read back from the host so the caller can
     * check its class.
     */
    private static Fragment tap(MainActivity ma, int itemId) {
        tab(ma, itemId);
        return ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void tabsSwitch() {
        MainActivity ma = startApp();
        assertTrue(tap(ma, R.id.navigation_ordini) instanceof OrdiniFragment);
        assertTrue(tap(ma, R.id.navigation_messaggi) instanceof MessaggiFragment);
        assertTrue(tap(ma, R.id.navigation_account) instanceof AccountFragment);
        assertTrue(tap(ma, R.id.navigation_home) instanceof StoriesFragment);
    }

    @Test
    public void fifthItemAsksHowToOrderThenTheMenu() {
        MainActivity ma = startApp();
        ma.findViewById(R.id.navigation_ordina).performClick();
        // choose matches visible text, so the option is named by the loaded TAKEAWAY label and not
        // by the key.
        choose(Utility.mem().getLbl("TAKEAWAY"));
        choose("Menu al tavolo");
        OrderActivity menu = next(ma, OrderActivity.class);
        assertEquals("TAKEAWAY", Utility.mem().currentOrderType);
        // The "Menu al tavolo" choice records CONTACTLESS as the menu kind.
        assertEquals("CONTACTLESS", Utility.mem().currentTipoMenu);
        assertTrue(menu.findViewById(R.id.listPietanze) != null);

        // The fifth item is used again from the same MainActivity, this time to reach table
        // booking.
        ma.findViewById(R.id.navigation_ordina).performClick();
        choose(Utility.mem().getLbl("PRENOTATAVOLO"));
        next(ma, PrenotaTavolo.class);
    }
}
