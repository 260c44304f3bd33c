/*
 * Robolectric tests that use the account tab the way a user would, against the backend that
 * AppTest starts for each test. Each test starts MainActivity from scratch, opens the account tab,
 * and then works through the dialogs, checking stored preferences, Firebase topic subscriptions,
 * the shared Utility state and what the screen shows.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.ui.Stories.StoriesFragment;

import org.junit.Test;

/** Features of the account tab: log in, the account's details, log out, recover the password. */
public class AccountTest extends AppTest {

    @Test
    public void logInShowsTheAccount() {
        MainActivity ma = startApp();
        tab(ma, R.id.navigation_account).findViewById(R.id.bttAccedi).performClick();
        MaterialDialog login = dialog();
        type(login.getCustomView(), "mario.rossi@example.com", "prova123");
        press(login, DialogAction.POSITIVE);
        MaterialDialog done = dialog();
        // The first dialog shown after logging in confirms the login.
        assertTrue(textOf(done.getCustomView()).contains("Accesso effettuato"));
        press(done, DialogAction.POSITIVE);

        SharedPreferences prefs = ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
        // A successful login stores the user id and a non-empty token in the UserLogged
        // preferences.
        assertEquals("1", prefs.getString("id", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
        // Logging in also subscribes the device to a Firebase topic tied to the user.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("citypizza_1_1"));
        // The account tab is rebuilt with the details list, and the user's full name goes in the
        // title.
        waitFor(() -> ma.findViewById(R.id.listUserDetail) != null);
        assertEquals("Mario Rossi", textOf(ma.findViewById(R.id.txtTitle)).trim());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        MainActivity ma = startApp();
        tab(ma, R.id.navigation_account).findViewById(R.id.bttAccedi).performClick();
        MaterialDialog login = dialog();
        type(login.getCustomView(), "mario.rossi@example.com", "sbagliata");
        press(login, DialogAction.POSITIVE);
        // The error dialog shows the ERRORLOGINUSER label, and no user is stored.
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("ERRORLOGINUSER")));
        assertNull(Utility.mem().getUserLogged(ma));
    }

    @Test
    public void detailsListTheUserWithCoinsAndCredit() {
        MainActivity ma = startApp();
        logIn(ma, "mario.rossi@example.com", "prova123");
        ListView list = tab(ma, R.id.navigation_account).findViewById(R.id.listUserDetail);
        waitFor(() -> list.getAdapter() != null);
        // rows adds a newline after each row's text, so this lists every detail row in turn,
        // including coins and the credit shown with two decimals and the euro sign.
        assertEquals("mario.rossi@example.com\n3331234567\nVia Dante 5\nMilano\n"
                + "Coins collezionati \uD83D\uDC49 30\nCredito residuo \uD83D\uDC49 5.00 €\n", rows(list));
    }

    @Test
    public void logOutClearsTheUserAndGoesHome() {
        MainActivity ma = startApp();
        logIn(ma, "mario.rossi@example.com", "prova123");
        // Adding a dish to the cart first shows that logging out also empties it.
        Utility.mem().ordine.pietanze.add(new Pietanza());
        tab(ma, R.id.navigation_account).findViewById(R.id.bttEsci).performClick();
        press(dialog(), DialogAction.POSITIVE);
        // Logging out returns to the home tab, which outside the aggregator build is
        // StoriesFragment.
        waitFor(() -> ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof StoriesFragment);

        // The default "x" tells an emptied token apart from a missing key: logging out stores "".
        assertEquals("", ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE).getString("token", "x"));
        assertNull(Utility.mem().getUserLogged(ma));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("citypizza_1_1"));
        assertTrue(Utility.mem().ordine.pietanze.isEmpty());
        // Logged out, the account tab shows the login button again.
        assertTrue(tab(ma, R.id.navigation_account).findViewById(R.id.bttAccedi) != null);
    }

    @Test
    public void recoverThePassword() {
        MainActivity ma = startApp();
        tab(ma, R.id.navigation_account).findViewById(R.id.bttPasswordDimenticata).performClick();
        MaterialDialog d = dialog();
        type(d.getCustomView(), "mario.rossi@example.com");
        press(d, DialogAction.POSITIVE);
        // A successful recovery request shows the DESCRRECPWDOK label.
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("DESCRRECPWDOK")));
    }
}
