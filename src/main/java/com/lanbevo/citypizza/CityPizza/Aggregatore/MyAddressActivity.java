/*
 * Fills an address field from the ADDRESS intent extra or, when that extra is empty, from one GPS
 * fix turned into an address line by the platform Geocoder, and lets the user confirm it. Fine
 * location permission is requested first, and onCreate or onRequestPermissionsResult then picks
 * between the extra and the lookup by the same rule. iniziaIlrecupero disables the field and hides
 * the controls; onLocationChanged brings them back with the geocoded line, or with an empty field
 * on failure. Once the window is attached, customizzami sets labels, colours and click handlers.
 * Confirming geocodes the typed text, requires a house number, and then stores the address and
 * location in Utility.mem() and closes the screen.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;
import java.util.Locale;

public class MyAddressActivity extends AppCompatActivity implements LocationListener {

    /**
     * Assigned in onCreate before any lookup starts; onDestroy also relies on it to remove
     * updates.
     */
    protected LocationManager locationManager;
    private Location crtLoc;
    /**
     * The request code that onRequestPermissionsResult compares against.
     */
    private static final int ACCESS_FINE_LOCATION=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);

        // An empty string selects the GPS lookup; any other text is shown in the field as it is.
        String address=this.getIntent().getStringExtra("ADDRESS");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) { //ChECK FOR PERMISION
            // If the permission has not been granted yet, neither branch below runs here:
            // onRequestPermissionsResult runs them once the user allows it.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, ACCESS_FINE_LOCATION);
        }
        else {
            if(address.equals(""))
            {
                iniziaIlrecupero();
            }
            else
            {
                Custom custom=new Custom();
                EditText edtAddress=(EditText)findViewById(R.id.txtMyAddress);
                edtAddress.setText(custom.getCustomFont(address,false));
            }

        }

        // Registers a Calligraphy interceptor so views inflated through the ViewPumpContextWrapper
        // from attachBaseContext get the regular font by default, or the font named by a fontPath
        // attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Portrait is locked only below Android 8.0 (API 26); on 8.0 and later the orientation is
        // not set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void iniziaIlrecupero()
    {

        // GPS updates come every 500 ms or every 30 m. onLocationChanged removes them after the
        // first fix, and onDestroy if none came, so this works as a single lookup. Calling it
        // again, from the refresh icon, starts a new one.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 30, this);
        Button bttcompleta = (Button) findViewById(R.id.bttCompletato);
        bttcompleta.setVisibility(View.INVISIBLE);
        Custom custom=new Custom();
        EditText edtAddress=(EditText)findViewById(R.id.txtMyAddress);
        // The field is disabled, and the confirm and refresh controls are hidden, while waiting.
        // onLocationChanged turns them back on, with an empty field when geocoding fails.
        edtAddress.setEnabled(false);
        // The placeholder label stays in the field until onLocationChanged replaces it.
        edtAddress.setText(custom.getCustomFont(Utility.mem().getLbl("ATTENDI"), false));

        TextView txt = (TextView)findViewById(R.id.txtInfoAddress);
        // The current info text is restyled with the regular font before the view is hidden.
        txt.setText(custom.getCustomFont(txt.getText().toString(), false));
        txt.setVisibility(View.INVISIBLE);
        ImageView imgRefresh= (ImageView)findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(View.INVISIBLE);
    }

    /**
     * This callback and the next two only log; they change no views, so the field stays disabled
     * until a fix arrives.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.i("ONPRIVDEREDISABLED","disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("ONPRIVDERENABLED","enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("GINGU","STATUS CHANGE");
    }

    @Override
    public void onLocationChanged(Location location) {

        // Unregistered before geocoding, which can throw, so neither the success path nor the
        // catch path leaves updates running.
        locationManager.removeUpdates(this);

        Log.i("POSIZIONE OK",location.getLatitude()+"");
        Geocoder geocoder;
        List<Address> addresses;
        // The default locale decides the language of the returned address line.
        geocoder = new Geocoder(this, Locale.getDefault());
        try
        {
            // Asks for at most one result. An empty list makes get(0) throw, and the catch below
            // handles that: the field is emptied for the user to type the address or retry.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5
            // Only the first line of the first result is used; it is the text the user will
            // confirm.
            String address = addresses.get(0).getAddressLine(0);

            Custom custom= new Custom();
            TextView atxtMyAddress = (TextView)findViewById(R.id.txtMyAddress);
            atxtMyAddress.setText(custom.getCustomFont(address,false));

            Button bttcompleta = (Button) findViewById(R.id.bttCompletato);
            // The confirm button keeps its text but switches to the title font.
            bttcompleta.setText (custom.getCustomFont(bttcompleta.getText().toString(), true));
            bttcompleta.setVisibility(View.VISIBLE);
            EditText txtaddress = (EditText)findViewById(R.id.txtMyAddress);
            txtaddress.setText(custom.getCustomFont(txtaddress.getText().toString(),false));
            txtaddress.setEnabled(true);

            TextView txtInfo = (TextView)findViewById(R.id.txtInfoAddress);
            txtInfo.setText(custom.getCustomFont(txtInfo.getText().toString(), false));
            txtInfo.setVisibility(View.VISIBLE);
            ImageView imgRefresh= (ImageView)findViewById(R.id.imgRefresh);
            imgRefresh.setVisibility(View.VISIBLE);
        }
        catch(Exception ex)
        {
            // Reached when getFromLocation throws IOException, for example when no geocoding
            // service or network is available, or when get(0) fails on an empty result.
            Log.i("GINGU","ERR LOCATION:"+ex.getMessage());
            EditText txtaddress = (EditText)findViewById(R.id.txtMyAddress);
            // Replaces the waiting placeholder; txtInfoAddress stays hidden on this path because
            // iniziaIlrecupero hid it.
            txtaddress.setText("");
            txtaddress.setEnabled(true);
            findViewById(R.id.bttCompletato).setVisibility(View.VISIBLE);
            findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. On a denial nothing runs, so
        // the field keeps its layout text and no lookup starts.
        if (requestCode == ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The same choice as in onCreate, made once permission has been granted.
            String address=this.getIntent().getStringExtra("ADDRESS");
            if(address.equals(""))
            {
                iniziaIlrecupero();
            }
            else
            {
                ((EditText)findViewById(R.id.txtMyAddress)).setText(new Custom().getCustomFont(address,false));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates of a lookup that got no fix before the screen closed.
        locationManager.removeUpdates(this);
    }

    /**
     * Called from onAttachedToWindow. It takes the texts from Utility.mem().getLbl keys and the
     * colours from Utility.mem() strings, and wires the refresh icon to a new lookup and the
     * button to checkFeedbackAddress.
     */
    private void customizzami()
    {
        Custom custom= new Custom();

        Button bttcompleta = (Button) findViewById(R.id.bttCompletato);
        bttcompleta.setText(custom.getCustomFont(Utility.mem().getLbl("BTTCONFERMA"), true));
        bttcompleta.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        // MULTIPLY tints the existing button background and keeps its shape and shading.
        bttcompleta.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(custom.getCustomFont(Utility.mem().getLbl("POSIZIONEATTUALETITLE"),false));

        TextView txtInfo = (TextView)findViewById(R.id.txtInfoAddress);
        txtInfo.setText(custom.getCustomFont(Utility.mem().getLbl("POSIZIONEATTUALEBODY"),false));
        ImageView imgRefresh= (ImageView)findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniziaIlrecupero();
            }
        });

        bttcompleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFeedbackAddress();
            }
        });
    }

    /**
     * Turns the typed text into coordinates and a house number. It saves and finishes only when
     * both are found; otherwise it shows a red message in txtInfoAddress.
     */
    private void checkFeedbackAddress()
    {
        Button bttCompleta = (Button) findViewById(R.id.bttCompletato);
        EditText edtMyAddress = (EditText)findViewById(R.id.txtMyAddress);
        TextView txtInfo = (TextView)findViewById(R.id.txtInfoAddress);
        Custom custom= new Custom();

        // Disabled while the synchronous check runs and enabled again at the end on every path,
        // including after finish().
        bttCompleta.setEnabled(false);
        // Resets the info text to dark grey, so red only marks the result of this attempt.
        txtInfo.setTextColor(Color.parseColor("#333333"));

        try {
            // A null result is handled as "address not found" in the else branch below.
            LatLng loc = CityGram.getLocationFromAddress(getApplicationContext(), edtMyAddress.getText().toString());
            if (loc != null) {
                Log.i("GINGU", "OKKK:" + loc.latitude + " " + loc.longitude);
                String nNum=CityGram.getHouseNumber(this.getApplicationContext(),edtMyAddress.getText().toString());
                Log.i("GINGU","NUMERO CIVICO:"+nNum);

                // A matched address without a house number is rejected with the INSERISCICIVICO
                // label, and nothing is stored.
                if(nNum==null || nNum.equals(""))
                {
                    txtInfo.setText(custom.getCustomFont(Utility.mem().getLbl("INSERISCICIVICO"),false));
                    txtInfo.setTextColor(Color.parseColor("#FF0000"));
                    bttCompleta.setEnabled(true);
                    return;
                }
                else
                {
                    // The address text and its coordinates are set before saveAddressUtente is
                    // called, and riavvolgi is set before the screen closes.
                    Utility.mem().myAddress = edtMyAddress.getText().toString();

                    Utility.mem().myLocation = loc;
                    Utility.mem().saveAddressUtente();
                    Utility.mem().riavvolgi = true;
                    this.finish();
                }
            } else {
                txtInfo.setText(Utility.mem().getLbl("ERRINDIRIZZO"));
                txtInfo.setTextColor(Color.parseColor("#FF0000"));
            }
        }
        catch (Exception ex)
        {
            // Any exception from the lookups shows the same ERRINDIRIZZO message as a null match,
            // here with the regular font span.
            txtInfo.setText(custom.getCustomFont(Utility.mem().getLbl("ERRINDIRIZZO"),false));
            txtInfo.setTextColor(Color.parseColor("#FF0000"));
        }
        bttCompleta.setEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets ViewPump intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //========
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Moves the window to the bottom of the screen through the decor view's layout params. An
        // exception in these steps skips customizzami, leaving the labels and click handlers
        // unset.
        try {
            Log.i("GINGU","AQUI ARRIVO");
            final Window window = getWindow();
            final View rootView = window.getDecorView();
            WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams)rootView.getLayoutParams();
            wmlp.gravity = Gravity.BOTTOM;
            getWindowManager().updateViewLayout(rootView, wmlp);

            customizzami();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
