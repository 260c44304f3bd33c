/*
 * Gates the final cart step behind a scanned QR code and a typed value. The scan button checks
 * camera permission and opens SimpleScannerActivity, which writes extraData1 and extraData2 into
 * the shared Utility.mem() state. Because onResume runs again when the scanner closes, it shows
 * the forward button only when both values are non-empty. The forward button then needs the edit
 * text filled, stores it as extraData3 and opens LastStepCartActivity. Theme colours and label
 * texts are read from Utility.mem().
 */
package com.lanbevo.citypizza.CityPizza.QRCode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbevo.citypizza.CityPizza.Carrello.LastStepCartActivity;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class QRCodeActivity extends AppCompatActivity {
    /**
     * Scanner class remembered while the camera permission request is pending, so
     * onRequestPermissionsResult can start it once the permission is granted.
     */
    private Class<?> mClss;
    /**
     * Request code that ties the permission result back to the request made in launchActivity.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_code);
        getSupportActionBar().setTitle(Utility.mem().locationName);
        initView();
        // Sets up ViewPump with a Calligraphy interceptor whose default font is
        // SourceSansPro-Regular and whose per-view font attribute is R.attr.fontPath.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared riavvolgi flag is set the activity finishes; the lines below still run
        // on its views before it is destroyed.
        if (Utility.mem().riavvolgi) {
            finish();
        }
        Button btt = findViewById(R.id.bttVaiAvantiQRCode);
        TextView txt = (TextView) findViewById(R.id.txtIstruzioniQrCode);

        //Visualizziamo il bottone andare avanti solo se scansionato uno dei QR Code
        //Inoltre settiamo la label che comunica lo stato del QRCode
        if (Utility.mem().extraData1.equals("") || Utility.mem().extraData2.equals("")) {
            // Either value empty means no accepted scan yet, because SimpleScannerActivity clears
            // both when it starts and sets them only for a matching code.
            btt.setVisibility(View.INVISIBLE);
            txt.setText(Utility.mem().getLbl("ISTRUZIONIQRCODE"));
            txt.setTextColor(Color.parseColor("#000000"));
        } else {
            // onResume runs again when the scanner closes, so a good scan reveals the forward
            // button here, and a rescan that clears the values hides it above.
            btt.setVisibility(View.VISIBLE);
            txt.setText(Utility.mem().getLbl("QRCODEOK"));
            // ColorPrice must be a colour string that Color.parseColor accepts, such as a hex
            // value, or parseColor throws.
            txt.setTextColor(Color.parseColor(Utility.mem().ColorPrice));
        }
    }

    private void initView() {
        customizzami();

    }

    private void customizzami() {
        TextView txt;
        Button btt;
        //Settiamo il colore della status bar nel caso di API 21 +
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        //Inizilizziamo la text label
        txt = (TextView) findViewById(R.id.txtIstruzioniQrCode);
        txt.setText(Utility.mem().getLbl("ISTRUZIONIQRCODE"));

        btt = (Button) findViewById(R.id.bttRilevaQRcode);
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        // MULTIPLY tints the button's existing background drawable with ColorBgBtn instead of
        // replacing it.
        btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        btt.setText(Utility.mem().getLbl("RILEVAQRCODE"));
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through launchActivity so the camera permission is checked before the
                // scanner opens.
                launchActivity(SimpleScannerActivity.class);
            }
        });

        btt = (Button) findViewById(R.id.bttVaiAvantiQRCode);
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        btt.setText(Utility.mem().getLbl("VAIALLOSTEPFINALE"));
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText edt = findViewById(R.id.edtExtraData);
                // Only an exactly empty field shows the error dialog and stays here; any other
                // text, even spaces, is accepted.
                if (edt.getText().toString().equals("")) {
                    Utility.mem().showMSG("BODYERRQRCODE", "TITLEERRQRCODE", QRCodeActivity.this);
                } else {
                    // Stored in the shared state next to the two scanned values before the final
                    // step opens.
                    Utility.mem().extraData3 = edt.getText().toString();
                    Intent newIntentObj = new Intent(getApplicationContext(), LastStepCartActivity.class);
                    startActivity(newIntentObj);
                }
            }
        });
        // Hidden at creation; onResume sets its visibility each time this screen returns to the
        // foreground, including after the scanner closes.
        btt.setVisibility(View.INVISIBLE);

        //Settiamo gli hint dell'interfaccia grafica
        EditText edt = findViewById(R.id.edtExtraData);
        edt.setHint(Utility.mem().getLbl("INSERISCINUMOMBRELLONE"));

    }

    public void launchActivity(Class<?> clss) {
        // Without camera permission the target class is saved and the permission is requested, and
        // the start waits for the result; with permission the activity starts at once.
        if (ContextCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mClss = clss;
            ActivityCompat.requestPermissions(QRCodeActivity.this, new String[]{Manifest.permission.CAMERA}, ZXING_CAMERA_PERMISSION);
        } else {
            startActivity(new Intent(QRCodeActivity.this, clss));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the saved class only for this request code with a granted first result; a denial,
        // or an empty result array from a cancelled request, does nothing and leaves the user
        // here.
        if (requestCode == ZXING_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mClss != null) {
            startActivity(new Intent(QRCodeActivity.this, mClss));
        }
    }
}
