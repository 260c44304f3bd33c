/*
 * Checks the first screen after startApp against the backend fixture's location data: the title,
 * the tab bar colour and labels, the StoriesFragment home and the service hours. The second test
 * sets the service flag to inactive before start and expects the waiting text and a disabled order
 * tab.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.ui.Stories.StoriesFragment;

import org.junit.Test;

/** The start loads the location, its labels and opening days, then shows the home tab. */
public class StartTest extends AppTest {

    @Test
    public void homeTabShowsWithTheBackendsColoursAndLabels() {
        MainActivity ma = startApp();
        // dataoraservizio is compared to an empty string until it changes, so the screen is read
        // only after the opening days have loaded.
        waitFor(() -> !Utility.mem().dataoraservizio.equals(""));

        assertEquals("City Pizza", ma.getSupportActionBar().getTitle().toString());
        BottomNavigationView nav = ma.findViewById(R.id.nav_view);
        // The bar background is compared as a parsed colour, so ColorTabBar must be a string that
        // Color.parseColor accepts.
        assertEquals(Color.parseColor(Utility.mem().ColorTabBar), ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals(Utility.mem().getLbl("MESSAGGI"), nav.getMenu().findItem(R.id.navigation_messaggi).getTitle().toString());
        assertTrue(ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof StoriesFragment);
        // Only part of the hours, " 19:00 - 23:", is matched, which leaves the closing minutes
        // free.
        assertTrue(Utility.mem().dataoraservizio.contains(" 19:00 - 23:"));
    }

    @Test
    public void closedServiceTellsTheWaitingText() throws Exception {
        // With ServizioAttivo set to "0", the location's TestoAttesa must appear in a dialog and
        // the order tab must be disabled.
        synchronized (backend) {
            backend.data.getJSONObject("location").put("ServizioAttivo", "0");
        }
        MainActivity ma = startApp();
        String testo = backend.data.getJSONObject("location").getString("TestoAttesa");
        assertTrue(textOf(dialog().getCustomView()).contains(testo));
        assertTrue(!((BottomNavigationView) ma.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_ordina).isEnabled());
    }
}
