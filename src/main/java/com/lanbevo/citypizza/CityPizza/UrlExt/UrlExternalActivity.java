/*
 * Shows a web page full screen inside the app. onCreate hides the action bar, takes the address
 * passed in the launching Intent and loads it into the layout's WebView. On Lollipop and later it
 * colours the status bar with the app's configured tab-bar colour.
 */
package com.lanbevo.citypizza.CityPizza.UrlExt;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

public class UrlExternalActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_external);
        getSupportActionBar().hide();

        // The sender must store the address under AlarmClock.EXTRA_MESSAGE as a String, because
        // any other type fails this cast.
        String url = (String) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        WebView browser = (WebView) findViewById(R.id.webViewExt);
        Log.i("GINGU","CARICO URL"+url);
        browser.loadUrl(url);

        // setStatusBarColor exists only from API 21. It takes effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Color.parseColor throws
        // IllegalArgumentException if ColorTabBar is not a valid colour string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
    }
}
