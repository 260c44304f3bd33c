/*
 * Tests the prize wheel reached from the account tab's coins row, using the backend fixture's
 * first user and its prize list. tapCoins logs in and clicks the row. spin then opens
 * SpinWheelActivity, waits for the four prizes, presses the spin button and idles the main looper
 * so the spin and its result dialog can run. Outcomes are checked in the action bar title, the
 * result dialog and the user's stored TotCoins and PremiVinti.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.SpinWheel.SpinWheelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The prize wheel, opened by tapping the coins row of the account. */
public class SpinWheelTest extends AppTest {

    /** Logs in and taps the coins row: the wheel is asked for. */
    private void tapCoins(MainActivity ma) {
        logIn(ma, "mario.rossi@example.com", "prova123");
        ListView details = tab(ma, R.id.navigation_account).findViewById(R.id.listUserDetail);
        waitFor(() -> details.getAdapter() != null);
        // The coins row is found by position, as the second-to-last line of the rows text; with
        // six lines the index is 6 - 2 = 4. The next assertion checks that the row starts with
        // COINSCOLLEZIONATI, so a changed layout fails here.
        int coins = rows(details).split("\n").length - 2;
        assertTrue(rows(details).split("\n")[coins].startsWith(Utility.mem().getLbl("COINSCOLLEZIONATI")));
        // performItemClick is called with a null view and the index as both position and id, which
        // fires the list's item click listener.
        details.performItemClick(null, coins, coins);
    }

    /** Opens the wheel and spins it until it stops. */
    private SpinWheelActivity spin(MainActivity ma) {
        tapCoins(ma);
        SpinWheelActivity wheel = next(ma, SpinWheelActivity.class);
        ListView prizes = wheel.findViewById(R.id.listPremiVincenti);
        waitFor(() -> prizes.getAdapter() != null);
        assertEquals("Bibita omaggio\nDolce omaggio\nPizza omaggio\nSconto di 5 €\n", rows(prizes));
        wheel.findViewById(R.id.bttLanciaGiro).performClick();
        // Ten seconds of the main looper's clock are run, so the spin's delayed work has finished
        // before the wheel is returned.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return wheel;
    }

    @Test
    public void aSpinPicksAPrizeAndCostsCoins() throws Exception {
        SpinWheelActivity wheel = spin(startApp());
        String shown = textOf(dialog().getCustomView());
        waitFor(() -> wheel.getSupportActionBar().getTitle().toString().endsWith("Coins: 20"));
        JSONObject mario = backend.data.getJSONArray("utenti").getJSONObject(0);
        assertEquals("20", mario.getString("TotCoins"));
        JSONArray won = mario.getJSONArray("PremiVinti");
        if (won.length() == 0) {
            assertTrue(shown.contains(Utility.mem().getLbl("NONHAIVINTO")));
        } else {
            // IDPremio is matched to the premi array by subtracting one, so IDPremio 3 reads index
            // 2.
            int prize = won.getJSONObject(0).getInt("IDPremio");
            assertTrue(shown.contains(backend.data.getJSONArray("premi").getJSONObject(prize - 1).getString("Title")));
        }
    }

    @Test
    public void theWheelCannotSpinBeforeItsPrizesArrive() {
        MainActivity ma = startApp();
        tapCoins(ma);
        // The backend is stopped after the coin tap but before the wheel activity is built, so the
        // spin button's state is checked with no prizes loaded.
        backend.stop(); // the prize list never arrives
        SpinWheelActivity wheel = next(ma, SpinWheelActivity.class);
        assertFalse(wheel.findViewById(R.id.bttLanciaGiro).isEnabled());
    }

    /**
     * With TotCoins set to 5 before start, the spin shows NOCOINSDESCR, and neither the title nor
     * the stored total changes.
     */
    @Test
    public void tooFewCoinsDoNotSpin() throws Exception {
        synchronized (backend) {
            backend.data.getJSONArray("utenti").getJSONObject(0).put("TotCoins", "5");
        }
        SpinWheelActivity wheel = spin(startApp());
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("NOCOINSDESCR")));
        assertTrue(wheel.getSupportActionBar().getTitle().toString().endsWith("Coins: 5"));
        assertEquals("5", backend.data.getJSONArray("utenti").getJSONObject(0).getString("TotCoins"));
    }
}
