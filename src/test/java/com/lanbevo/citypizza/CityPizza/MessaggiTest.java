/*
 * Covers the messages tab, a push message and the older GCM broadcast path. The first test sees
 * the tab ask a logged-out user to log in and move them to the account tab. After logging in and
 * placing an order, the tab lists the single message the backend produced, and rebuilding the
 * fragment's view does not duplicate it. The push test hands a RemoteMessage to the messaging
 * service and opens the activity it starts. The broadcast test checks that the receiver passes the
 * message to its intent service under a wake lock, which is released once the service has run.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbevo.citypizza.CityPizza.Core.Messaging.GCMNotificationIntentService;
import com.lanbevo.citypizza.CityPizza.Core.Messaging.GestioneMessaggistica;
import com.lanbevo.citypizza.CityPizza.Core.Messaging.NotificaRicevutaActivity;
import com.lanbevo.citypizza.CityPizza.ui.Account.AccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

/** The messages tab and a push message. */
public class MessaggiTest extends AppTest {

    @Test
    public void messagesTabAsksToLogInThenListsTheUsersMessages() throws Exception {
        MainActivity ma = startApp();
        ma.findViewById(R.id.navigation_messaggi).performClick();
        MaterialDialog prompt = dialog();
        assertTrue(textOf(prompt.getCustomView()).contains("Accedi per vedere quest'area"));
        press(prompt, DialogAction.POSITIVE);
        // Confirming the prompt puts AccountFragment in nav_host_fragment; the list fills later,
        // so the test waits for it.
        waitFor(() -> ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof AccountFragment);

        loginAs("mario.rossi@example.com", "prova123");
        // Placing this order makes the backend create the message the list is expected to show.
        OrdiniTest.ordina("1");
        ma.findViewById(R.id.navigation_messaggi).performClick();
        // The adapter arrives asynchronously, so the wait needs a non-null list, an adapter and
        // exactly one row.
        waitFor(() -> {
            ListView l = ma.findViewById(R.id.listMessaggi);
            return l != null && l.getAdapter() != null && l.getCount() == 1;
        });
        String row = rowText(ma.findViewById(R.id.listMessaggi), 0);
        assertTrue(row, row.contains("Ordine ricevuto\nAbbiamo ricevuto il tuo ordine n. 101 di € 16.50."));

        // The same fragment builds its view again (as on coming back to it): the message shows once.
        androidx.fragment.app.Fragment messages = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once, so a list that appended to its old data would show two rows here.
        ma.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        ma.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        ListView again = ma.findViewById(R.id.listMessaggi);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(1, again.getCount());
    }

    @Test
    public void pushMessageShowsItsTitleAndTextUntilOk() {
        startApp();
        GestioneMessaggistica service = Robolectric.buildService(GestioneMessaggistica.class).create().get();
        // The message has a title, a text and a bgcolor data entry, and is given straight to
        // onMessageReceived.
        service.onMessageReceived(new RemoteMessage("citypizza_1", Collections.singletonMap("bgcolor", "#D00000"), "Pizza gratis", "Solo stasera"));
        // The service starts NotificaRicevutaActivity; the test builds that activity from the same
        // intent, so it gets the message extras.
        Intent started = shadowOf(service).getNextStartedActivity();
        NotificaRicevutaActivity a = Robolectric.buildActivity(NotificaRicevutaActivity.class, started).setup().get();
        MaterialDialog d = dialog();
        // The dialog shows the title and the text on separate lines, joined by a newline.
        assertTrue(textOf(d.getCustomView()).contains("Pizza gratis\nSolo stasera"));
        press(d, DialogAction.POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void legacyGcmBroadcastGoesToItsService() {
        // The broadcast uses the legacy C2DM receive action with a message extra; it is sent
        // ordered, with no permission, to the app's receiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Ciao");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
        waitFor(() -> true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Ciao", started.getStringExtra("message"));
        // The receiver takes a wake lock while it starts the service, so the lock is held until
        // the service has run.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Running the service's command with flags 0 and start id 1 does its work, and the wait
        // then expects the lock to be released.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        waitFor(() -> !lock.isHeld());
    }
}
