/*
 * Full-screen camera scanner that decodes a code, checks its underscore-separated fields and, on a
 * match, stores two of them in the shared Utility.mem() state before closing back to
 * QRCodeActivity. Both values are cleared on creation, so leaving without an accepted scan leaves
 * them empty. The camera runs between onResume and onPause. Each result ends in one of three ways:
 * finishing, showing an error dialog that closes the scanner, or resuming the preview for another
 * try.
 */
package com.lanbevo.citypizza.CityPizza.QRCode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.zxing.Result;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.StringTokenizer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Cleared first so that a cancelled or rejected scan keeps the forward button in
        // QRCodeActivity hidden.
        Utility.mem().extraData1 = "";
        Utility.mem().extraData2 = "";
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("GINGU", rawResult.getText()); // Prints scan results
        Log.v("GINGU", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        String str = rawResult.getText();

        try {
            // StringTokenizer skips empty runs between underscores. Token one is dropped, tokens
            // two and three must be SYF and LIDO, token four must equal the current location, and
            // tokens five and six become extraData1 and extraData2. With location L,
            // "X_SYF_LIDO_L_A_7" stores A and 7, and any tokens after the sixth are ignored.
            StringTokenizer tokenizer = new StringTokenizer(str, "_");
            // More than five means at least six tokens; fewer shows the toast and waits for
            // another scan.
            if (tokenizer.countTokens() > 5) {
                tokenizer.nextToken();
                String applicazione1 = tokenizer.nextToken();
                String applicazione2 = tokenizer.nextToken();
                String area = tokenizer.nextToken();
                String mezzo = tokenizer.nextToken();
                String mezzo1 = tokenizer.nextToken();

                if (applicazione1.equals("SYF") && applicazione2.equals("LIDO") && area.equals(Utility.mem().location)) {
                    Log.i("GINGU", "QR CODE VALIDO");
                    Utility.mem().extraData1 = mezzo;
                    Utility.mem().extraData2 = mezzo1;
                    // Closing returns to QRCodeActivity, whose onResume now finds both values set
                    // and shows its forward button.
                    finish();

                } else {
                    // A well-formed code that does not match is not retried; the preview is not
                    // resumed, and closing the dialog finishes the scanner with both values still
                    // empty.
                    new MaterialStyledDialog.Builder(this)
                            .setDescription(" ")
                            .setTitle(Utility.mem().getLbl("BODYERRQRCODE"))
                            .setStyle(Style.HEADER_WITH_ICON)
                            .setIcon(R.drawable.warningb)
                            .setHeaderColor(R.color.warning)
                            .withDarkerOverlay(true)
                            .setPositiveText(Utility.mem().getLbl("CHIUDI"))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    //Chiudo lo scanner
                                    finish();
                                }
                            })
                            .show();
                }
            } else {
                Toast.makeText(this, "QR Code non riconosciuto", Toast.LENGTH_SHORT).show();
                // resumeCameraPreview registers this handler again so the next decoded frame
                // reaches handleResult.
                mScannerView.resumeCameraPreview(this);
            }

        } catch (Exception e) {
            // Any exception while parsing or comparing falls back to the same toast and retry as a
            // short code.
            Toast.makeText(this, "QR Code non riconosciuto", Toast.LENGTH_SHORT).show();
            mScannerView.resumeCameraPreview(this);
        }

    }


}
