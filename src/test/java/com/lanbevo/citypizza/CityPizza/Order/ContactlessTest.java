/*
 * Drives one contactless beach order from the menu, through the cart, the time picker, the QR code
 * screen and its scanner, to the last step and the order the backend stored. Before the app
 * starts, the test adds a LIDO module to the backend's location. It then scans an invalid code, a
 * valid one, a short one and a valid one again, checking after each scan whether the QR screen
 * lets the user go on. The sent order is checked for the fields the accepted code carried and for
 * the typed extra data.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanbevo.citypizza.CityPizza.Carrello.CartActivity;
import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.QRCode.QRCodeActivity;
import com.lanbevo.citypizza.CityPizza.QRCode.SimpleScannerActivity;
import com.lanbevo.citypizza.CityPizza.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The contactless order at the beach (module LIDO, menu type CONTACTLESS) through the QR code of the umbrella. */
public class ContactlessTest extends OrderingTest {

    /**
     * Builds a ZXing scan result with the given text and the QR format, and no raw bytes or
     * points, in the form the scanner's handleResult receives it.
     */
    private static Result qr(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void scannedCodeAndUmbrellaNumberGoWithTheOrder() throws Exception {
        // The backend's data is changed under its lock and before startApp, so the app already
        // finds module 7, LIDO, among the location's modules.
        synchronized (backend) {
            backend.data.getJSONObject("location").getJSONArray("Moduli").put(new JSONObject().put("IDModulo", "7").put("Name", "LIDO"));
        }
        MainActivity ma = startApp();
        OrderActivity menu = openMenu(ma, "TAKEAWAY", "Menu al tavolo");
        addDish(menu, "Diavola", 1);
        CartActivity cart = openCart(menu);
        cart.findViewById(R.id.bttFinisciTutto).performClick(); // no time yet: the time picker
        pickTime(cart, 0);
        cart.findViewById(R.id.bttFinisciTutto).performClick();
        QRCodeActivity qrCode = next(cart, QRCodeActivity.class);
        // The forward button stays hidden until a code has been accepted.
        assertEquals(View.INVISIBLE, qrCode.findViewById(R.id.bttVaiAvantiQRCode).getVisibility());

        qrCode.findViewById(R.id.bttRilevaQRcode).performClick(); // the camera is asked for; the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(qrCode).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission does not by itself call back the screen, so the callback is
        // invoked by hand with the granted result, which opens the scanner.
        qrCode.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        SimpleScannerActivity scanner = next(qrCode, SimpleScannerActivity.class);
        scanner.handleResult(qr("P_SYF_LIDO_2_B_12")); // another location's code
        assertTrue(textOf(dialog().getCustomView()).contains("Codice QR non valido"));
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(scanner.isFinishing());

        qrCode.findViewById(R.id.bttRilevaQRcode).performClick();
        scanner = next(qrCode, SimpleScannerActivity.class);
        scanner.handleResult(qr("P_SYF_LIDO_1_B_12"));
        // An accepted code closes the scanner with no dialog, and the QR screen shows its read
        // message once it resumes.
        assertTrue(scanner.isFinishing());
        returnTo(qrCode);
        assertEquals("Codice QR letto", text(qrCode, R.id.txtIstruzioniQrCode));
        qrCode.findViewById(R.id.bttRilevaQRcode).performClick(); // scanned again: too few fields, then back
        scanner = next(qrCode, SimpleScannerActivity.class);
        scanner.handleResult(qr("P_SYF_LIDO_1"));
        assertEquals("QR Code non riconosciuto", ShadowToast.getTextOfLatestToast());
        // A short code only shows a toast and leaves the scanner open, so the test finishes it.
        scanner.finish();
        returnTo(qrCode);
        // The rejected rescan has hidden the forward button again, so a valid code must be scanned
        // anew before going on.
        assertEquals(View.INVISIBLE, qrCode.findViewById(R.id.bttVaiAvantiQRCode).getVisibility());
        qrCode.findViewById(R.id.bttRilevaQRcode).performClick();
        next(qrCode, SimpleScannerActivity.class).handleResult(qr("P_SYF_LIDO_1_B_12"));
        returnTo(qrCode);
        ((EditText) qrCode.findViewById(R.id.edtExtraData)).setText("27");
        qrCode.findViewById(R.id.bttVaiAvantiQRCode).performClick();

        LastStepCartActivity last = next(qrCode, LastStepCartActivity.class);
        waitFor(() -> !last.tipiPagamento.isEmpty());
        assertEquals("12", text(last, R.id.edtAddress));
        row(last.findViewById(R.id.listTipoPagamento), 0).performClick();
        JSONObject ordine = sendOrder(last);
        // The code's trailing fields, B and 12, go out as ExtraData1 and ExtraData2, and 12 is
        // also the address shown above. The typed 27 goes out as ExtraData3, and the total is one
        // Diavola at 7.50.
        assertEquals("QRCODE", ordine.getString("typeOrdine"));
        assertEquals("B", ordine.getString("ExtraData1"));
        assertEquals("12", ordine.getString("ExtraData2"));
        assertEquals("27", ordine.getString("ExtraData3"));
        assertEquals("7.50", ordine.getString("PrezzoTotale"));
    }
}
