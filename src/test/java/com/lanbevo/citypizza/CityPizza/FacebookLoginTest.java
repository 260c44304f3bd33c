/*
 * Checks the login button on the account tab, which is visible once the backend's location lists
 * the LOGINFACEBOOK module. With no current access token a click shows no dialog and logs nobody
 * in. With a token, the click asks for a phone number, logs the person in and adds a backend user
 * holding the token's id, email and the phone number. The SDK's current token is static, so it is
 * cleared after every test.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.lanbevo.citypizza.CityPizza.Core.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in with Facebook from the account tab, through the sign-in stand-in. */
public class FacebookLoginTest extends AppTest {

    @After
    public void signOut() {
        // The current token lives for the whole process, so without this reset a later test would
        // start already signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void signedInPersonIsLoggedInWithTheirPhone() throws Exception {
        // The module is added under the backend's lock and before startApp, so the app loads a
        // location that already lists LOGINFACEBOOK.
        synchronized (backend) {
            backend.data.getJSONObject("location").getJSONArray("Moduli").put(new JSONObject("{\"IDModulo\":\"7\",\"Name\":\"LOGINFACEBOOK\"}"));
        }
        MainActivity ma = startApp();
        View facebook = tab(ma, R.id.navigation_account).findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        facebook.performClick();
        waitFor(() -> true);
        // With no token, the click leaves no dialog behind and no user in memory.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Utility.mem().getUserLogged(ma));

        // The token carries a token string, the external id fb42, the first and last name and the
        // email that the checks below look for.
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "fb42", "Anna", "Bianchi", "anna.bianchi@example.com"));
        facebook.performClick();
        MaterialDialog phone = dialog();
        // The phone dialog shows the PRENDITELBODY label before it asks for the number.
        assertTrue(textOf(phone.getCustomView()).contains(Utility.mem().getLbl("PRENDITELBODY")));
        type(phone.getCustomView(), "3209876543");
        press(phone, DialogAction.POSITIVE);
        assertTrue(textOf(dialog().getCustomView()).contains(Utility.mem().getLbl("ACCESSOOK")));

        assertEquals("Anna Bianchi", Utility.mem().getUserLogged(ma).nome);
        // The new user is at index 1, after the user already at index 0, and stores the token's id
        // as IdExt together with the typed phone.
        JSONObject anna = backend.data.getJSONArray("utenti").getJSONObject(1);
        assertEquals("fb42", anna.getString("IdExt"));
        assertEquals("3209876543", anna.getString("Phone"));
        assertEquals("anna.bianchi@example.com", anna.getString("Email"));
    }
}
