/*
 * Drives RegistratiActivity's registration form against the backend fixture inherited from
 * AppTest. Each test starts MainActivity, fills the form through openForm, presses the register
 * button and reads the dialog that follows by a label from Utility.mem(). Results are checked both
 * on screen and in the backend's stored user records, so the assertions depend on the fixture's
 * seeded data. The geofence test edits the location's modules before startApp, so the app starts
 * with that change already in the data.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.UrlExt.UrlExternalActivity;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** Register from the account tab; the form's checks and the delivery zone check. */
public class RegisterTest extends AppTest {

    /**
     * This is the success path: the passwords match, delivery point index 1 is chosen and the
     * privacy link is opened before submitting. The stored IDPuntoConsegna "2" ties that spinner
     * choice to the backend record, and the same credentials must then log in as user id "2",
     * named Luca Verdi.
     */
    @Test
    public void registerThenLogIn() throws Exception {
        MainActivity ma = startApp();
        RegistratiActivity reg = openForm(ma, "luca.verdi@example.com", "segreta1", "segreta1");
        chooseCity(reg, 1);
        reg.findViewById(R.id.bttLeggiPrivacy).performClick();
        // The privacy button opens UrlExternalActivity, and its WebView must have loaded
        // privacy.html under the backend's base URL, read through the Robolectric WebView shadow.
        UrlExternalActivity privacy = next(reg, UrlExternalActivity.class);
        assertEquals(backend.base() + "privacy.html", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webViewExt)).getLastLoadedUrl());

        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("LOGINOK")));
        // The form is expected to be finishing once the LOGINOK dialog is confirmed.
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(reg.isFinishing());
        assertEquals("2", user("luca.verdi@example.com").getString("IDPuntoConsegna"));

        // Logging in through the main activity shows that the new record can be used, not only
        // that it was stored.
        logIn(ma, "luca.verdi@example.com", "segreta1");
        assertEquals("2", Utility.mem().getUserLogged(ma).id);
        assertEquals("Luca Verdi", Utility.mem().getUserLogged(ma).nome);
    }

    @Test
    public void formChecksAndTheBackendStopARegistration() throws Exception {
        MainActivity ma = startApp();
        RegistratiActivity reg = openForm(ma, "mario.rossi@example.com", "segreta1", "segreta2");
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("ERRPUNTOCONSEGNA")));
        // Each error dialog is dismissed before the form is changed and submitted again.
        press(dialog(), DialogAction.POSITIVE);
        chooseCity(reg, 0);
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("ERRPWDNONCOINCIDE")));
        press(dialog(), DialogAction.POSITIVE);
        ((EditText) reg.findViewById(R.id.edtConfPassword)).setText("segreta1");
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("EMAILGIAREGISTRATA")));
        // The user list still holds one entry, so the refused registration stored nothing.
        assertEquals(1, backend.data.getJSONArray("utenti").length());
    }

    /**
     * Geocoding is installed as a shadow, and its static found field is set before each submit. A
     * null value yields POSIZIONENONTROVATA; a point at 45.60, 9.40 yields ZONANONSERVITA.
     * Accepting that warning still completes the registration with LOGINOK and the address Via
     * Milano 3.
     */
    @Test
    @Config(shadows = Geocoding.class)
    public void outsideTheDeliveryZonesAsksFirst() throws Exception {
        // The backend object is locked while its data is changed, the same way every edit to
        // backend.data in these tests is done.
        synchronized (backend) {
            backend.data.getJSONObject("location").getJSONArray("Moduli").put(new JSONObject("{\"IDModulo\":\"9\",\"Name\":\"GEOFENCE\"}"));
        }
        // found is static, so it is set explicitly here instead of keeping whatever an earlier
        // test left.
        Geocoding.found = null;
        MainActivity ma = startApp();
        RegistratiActivity reg = openForm(ma, "luca.verdi@example.com", "segreta1", "segreta1");
        chooseCity(reg, 0);
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("POSIZIONENONTROVATA")));
        press(dialog(), DialogAction.POSITIVE);

        Geocoding.found = new Address(Locale.ITALY);
        Geocoding.found.setLatitude(45.60);
        Geocoding.found.setLongitude(9.40);
        reg.findViewById(R.id.bttDoRegistrati).performClick();
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("ZONANONSERVITA")));
        // Accepting the out-of-zone warning carries on with the registration instead of stopping
        // it.
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("LOGINOK")));
        assertEquals("Via Milano 3", user("luca.verdi@example.com").getString("Address"));
    }
}
