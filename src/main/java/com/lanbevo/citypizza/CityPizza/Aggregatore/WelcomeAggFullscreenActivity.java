/*
 * Shows the full-screen starting point for choosing a delivery address, with a cover image and two
 * styled buttons. When fine-location permission is already held, it starts GPS updates that stop
 * after the first fix; otherwise it only asks for the permission. The current-position button
 * opens MyAddressActivity with an empty ADDRESS, and the new-address button opens
 * SearchAddressActivity. Colours, labels and the riavvolgi and myAddress state live in
 * Utility.mem(), and onResume clears riavvolgi and finishes once an address is set.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class WelcomeAggFullscreenActivity extends AppCompatActivity  implements LocationListener{
    private Location crtLoc;
    /**
     * Request code passed to requestPermissions; despite its name it is only an int tag, here 1.
     */
    private static final int ACCESS_FINE_LOCATION=1;
    protected LocationManager locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_agg_fullscreen);
        getSupportActionBar().hide();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // When the permission is missing, only the system dialog is shown; updates are registered
        // only on the granted branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Richiedo il permesso in locazione
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION);
        }
        else{
            // Uses the GPS provider with at least 500 ms and 30 m between updates, delivered to
            // this activity's LocationListener methods.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 30, this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // ColorTabBar must be a string Color.parseColor accepts, such as #RRGGBB; otherwise it
            // throws IllegalArgumentException and onCreate fails.
            w.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Both methods look up views in the content view, so they must follow setContentView.
        customizzami();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before any fix stops the updates it asked for.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing riavvolgi here ends the back-stack unwind that SearchAddressActivity leaves
        // running. The screen finishes only when myAddress is non-empty; with an empty address the
        // flag is cleared and the screen stays.
        if(Utility.mem().riavvolgi){
            Utility.mem().riavvolgi=false;
            if(!Utility.mem().myAddress.equals("")){
                finish();
            }

        }
    }


    //Provider Impostazioni GPS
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
        // Only the first fix is used: updates stop at once and the location is only logged.
        locationManager.removeUpdates(this);
        Log.i("POSIZIONE OK",""+location.getLatitude());

    }



    private void customizzami(){
        Button btt=(Button)findViewById(R.id.bttNuovoIndirizzo);
        Custom cus=new Custom();
        btt.setText(cus.getCustomFont(Utility.mem().getLbl("BTTNUOVOINDIRIZZO"),true));
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        // The same variable is reused for the second button, which gets identical styling.
        btt =(Button)findViewById(R.id.bttPosizioneAttuale);
        btt.setText(cus.getCustomFont(Utility.mem().getLbl("BTTPOSIZIONEATTUALE"),true));
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

    }

    private void initView() {

        final Button btn =(Button)findViewById(R.id.bttPosizioneAttuale);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intenttt = new Intent(getApplicationContext(), MyAddressActivity.class);
                // Sends an empty ADDRESS, unlike SearchAddressActivity, whose confirm button sends
                // its currentAddress.
                intenttt.putExtra("ADDRESS","");
                startActivity(intenttt);

            }
        });
        final Button btn1 =(Button)findViewById(R.id.bttNuovoIndirizzo);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intenttt = new Intent(getApplicationContext(), SearchAddressActivity.class);
                startActivity(intenttt);

            }
        });

        ImageView immi=(ImageView)findViewById(R.id.imgFullScreen);
        // The image URL is the plain concatenation of baseURLimage and ImageCopertina, so
        // baseURLimage must carry any needed separator.
        Picasso.get().load(Utility.mem().baseURLimage + Utility.mem().ImageCopertina).into(immi);


    }
}
