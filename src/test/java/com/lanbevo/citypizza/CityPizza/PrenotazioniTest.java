/*
 * Tests table booking through the PrenotaTavolo wizard and the reservations list of the orders
 * tab, including cancelling a reservation and the messages shown once the backend is stopped.
 * prenota drives the wizard one list at a time, picking the day, the time and the party size with
 * scegli, which waits for each list to show the wanted row. Reservations are made either through
 * the wizard or directly on the backend with prenotazione. They are then read back from
 * backend.data and from the reservations list.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.PrenotaTavolo.PrenotaTavolo;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.OrdiniFragment;
import com.lanbevo.citypizza.CityPizza.ui.Ordini.PrenotazioniAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

/** The reservations tab (cancelling one) and booking a table. */
public class PrenotazioniTest extends AppTest {

    /** Opens the orders tab, then its reservations, and waits for n of them. */
    private static ListView prenotazioni(MainActivity ma, int n) {
        ma.findViewById(R.id.navigation_ordini).performClick();
        // The reservations button belongs to the orders fragment, so it is looked up only after
        // the tab has been shown.
        waitFor(() -> ma.findViewById(R.id.bttPrenotazioni) != null);
        ma.findViewById(R.id.bttPrenotazioni).performClick();
        return lista(ma, n);
    }

    private static ListView lista(MainActivity ma, int n) {
        ListView l = ma.findViewById(R.id.listMessaggi);
        // listMessaggi also shows orders, so the wait checks the adapter's type before trusting
        // the count.
        waitFor(() -> l.getAdapter() instanceof PrenotazioniAdapter && l.getCount() == n);
        return l;
    }

    /** Taps the row showing this text in the booking wizard's list, once it shows. */
    private static void scegli(PrenotaTavolo p, String text) {
        ListView l = p.findViewById(R.id.lstPreno);
        // The same list is reused for each step, so the wait needs it visible, filled and holding
        // the wanted row before tapping.
        waitFor(() -> l.getVisibility() == View.VISIBLE && l.getAdapter() != null && indexOf(l, text) >= 0);
        tapRow(l, indexOf(l, text));
    }

    private static int indexOf(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Compares the whole trimmed row text, so a longer label that merely contains the text
            // is not picked.
            if (rowText(l, i).trim().equals(text)) return i;
        }
        return -1;
    }

    /** From the fifth item: the first day offered (tomorrow), the time, the party size. */
    private static PrenotaTavolo prenota(MainActivity ma, String ora, String persone) {
        ma.findViewById(R.id.navigation_ordina).performClick();
        choose(Utility.mem().getLbl("PRENOTATAVOLO"));
        PrenotaTavolo p = next(ma, PrenotaTavolo.class);
        waitFor(() -> !p.giorniList.isEmpty());
        // The day row shows the day's id, so the first day offered is tapped by that id.
        scegli(p, p.giorniList.get(0).id);
        scegli(p, ora);
        scegli(p, persone);
        return p;
    }

    /** Confirms the form and returns the text of the dialog that answers. */
    private static String conferma(PrenotaTavolo p) {
        p.findViewById(R.id.bttConfPrenotazione).performClick();
        return textOf(dialog().getCustomView());
    }

    @Test
    public void bookingATableShowsInTheReservationsAndTakesItsTable() throws Exception {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        PrenotaTavolo p = prenota(ma, "19:30", "8 persone");
        waitFor(() -> p.findViewById(R.id.finalLayout).getVisibility() == View.VISIBLE);
        EditText mail = p.findViewById(R.id.edtMail);
        // The name field is already filled from the logged user.
        assertEquals("Mario Rossi", ((EditText) p.findViewById(R.id.edtNome)).getText().toString());
        mail.setText("mario.rossi");
        // This address is refused, and once the dialog is dismissed the same form accepts the
        // corrected one.
        assertTrue(conferma(p).contains("Email non valida"));
        press(dialog(), DialogAction.POSITIVE);
        mail.setText("mario.rossi@example.com");
        assertTrue(conferma(p).contains("Prenotazione confermata"));
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(p.isFinishing());

        JSONObject b = backend.data.getJSONArray("prenotazioni").getJSONObject(0);
        // Joins three fields to check them in one assertion: table 6, person 1 and a confirmed
        // state.
        assertEquals("6 1 CONFERMATA", b.getString("IDTavolo") + " " + b.getString("IDPerson") + " " + b.getString("StatoPrenotazione"));
        String row = rowText(prenotazioni(ma, 1), 0);
        // The row shows the stored date, the time, an empty line, the party size with the name,
        // and the state.
        assertTrue(row, row.contains(b.getString("DataPrenotazioneIT") + "\n19:30\n\n8 persone - Mario Rossi\nConfermata"));

        // The only table for eight is taken at 19:30 now: the wizard says so and asks the party size again.
        prenota(ma, "19:30", "8 persone");
        // Looks through every shown dialog for a visible one with this message, rather than only
        // the one dialog() returns.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing()
                        && textOf(((MaterialDialog) d).getCustomView()).contains("Nessun tavolo libero per questo numero di persone")) return true;
            }
            return false;
        });
        // The second attempt stores nothing: there is still only one reservation.
        assertEquals(1, backend.data.getJSONArray("prenotazioni").length());
    }

    @Test
    public void aBookingOrAStepThatCannotReachTheServerSaysSo() {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        PrenotaTavolo p = prenota(ma, "19:30", "8 persone");
        waitFor(() -> p.findViewById(R.id.finalLayout).getVisibility() == View.VISIBLE);
        backend.stop();
        assertTrue(conferma(p).contains("Non è stato possibile prenotare il tavolo"));
        assertFalse(p.dialog.isShowing());
        press(dialog(), DialogAction.POSITIVE);
        // The party size step also needs the server, so it fails with the connection message and
        // hides the progress dialog.
        p.findViewById(R.id.bttPersone).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains("Controlla la connessione a internet"));
        assertFalse(p.dialog.isShowing());
    }

    /** Books table 3 for four at 20:30 tomorrow for Mario Rossi, as the app's insertPrenotazione does. */
    private static void prenotazione() throws Exception {
        // Tomorrow is counted on the Europe/Rome calendar rather than the machine's default zone.
        fetch(Utility.mem().urlService, "action", "insertPrenotazione", "IDSala", "1", "IDTempoConsegna", "12",
                "DataPrenotazione", LocalDate.now(ZoneId.of("Europe/Rome")).plusDays(1).toString(), "IDTavolo", "3",
                "NominativoUtente", "Mario Rossi", "EmailUtente", "mario.rossi@example.com", "IDPerson", "1", "PostiPrenotati", "4");
    }

    /** Logged in with that booking, taps it in the reservations; returns their fragment, its prompt showing. */
    private static OrdiniFragment annullamento(MainActivity ma) throws Exception {
        // The booking is inserted before login, so it is already there when the list loads.
        prenotazione();
        loginAs("mario.rossi@example.com", "prova123");
        tapRow(prenotazioni(ma, 1), 0);
        return (OrdiniFragment) ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void aCancellationThatFailsSaysSo() throws Exception {
        MainActivity ma = startApp();
        OrdiniFragment f = annullamento(ma);
        // The backend stops only after the prompt shows, so only the cancellation request fails.
        backend.stop();
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(textOf(dialog().getCustomView()).contains("Controlla la connessione a internet"));
        assertFalse(f.dialog.isShowing());
    }

    @Test
    public void aCancellationAnsweredAfterLeavingTheTabIsKept() throws Exception {
        MainActivity ma = startApp();
        OrdiniFragment f = annullamento(ma);
        // The button is clicked directly, and the tab is left right after, before the
        // cancellation's answer arrives.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ma.findViewById(R.id.navigation_home).performClick(); // before the answer comes
        // Runs the pending fragment change now, so the orders fragment is gone while the request
        // is still out.
        ma.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !f.dialog.isShowing());
        // The backend still marks the reservation cancelled, although its fragment was left.
        assertEquals("ANNULLATA", backend.data.getJSONArray("prenotazioni").getJSONObject(0).getString("StatoPrenotazione"));
    }

    @Test
    public void cancellingAReservationMarksItCancelled() throws Exception {
        MainActivity ma = startApp();
        prenotazione();
        loginAs("mario.rossi@example.com", "prova123");
        ListView list = prenotazioni(ma, 1);
        assertTrue(rowText(list, 0).contains("20:30\n\n4 persone - Mario Rossi\nConfermata"));
        tapRow(list, 0);
        MaterialDialog confirm = dialog();
        assertTrue(textOf(confirm.getCustomView()).contains("Vuoi annullare questa prenotazione?"));
        press(confirm, DialogAction.POSITIVE);
        MaterialDialog fatto = dialog();
        assertTrue(textOf(fatto.getCustomView()).contains("Prenotazione annullata"));
        press(fatto, DialogAction.POSITIVE);
        // The wait holds until the reloaded list shows the row as cancelled.
        waitFor(() -> rowText(lista(ma, 1), 0).contains("4 persone - Mario Rossi\nAnnullata"));
        assertEquals("ANNULLATA", backend.data.getJSONArray("prenotazioni").getJSONObject(0).getString("StatoPrenotazione"));
    }
}
