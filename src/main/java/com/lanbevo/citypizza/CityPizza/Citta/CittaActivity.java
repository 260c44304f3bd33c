/*
 * A screen for picking a delivery point: the list in Utility.mem().punticonsegna is shown through
 * CittaAdapter, and the adapter's row clicks store the choice in Utility.mem().crtPuntoConsegna.
 * The intent's EXTRA_MESSAGE string is passed on as the caller type, which decides whether prices
 * appear. The confirm button only closes the screen. Once attached to its window, the activity
 * moves the window to the bottom of the display and applies colours and the button label from
 * Utility.mem().
 */
package com.lanbevo.citypizza.CityPizza.Citta;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CittaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citta);
        // The adapter calls equals on this value in every getView, so the extra must be present.
        loadData(getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE));
        initView();

        // Registers SourceSansPro as the default font through a Calligraphy interceptor. It
        // affects views inflated through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Portrait is locked only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initView(){
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(Utility.mem().getLbl("SELEZIONACITTA"));
        Button btnBottom = (Button) findViewById(R.id.bttCompletato);
        // This label is later replaced with COMPLETATO by customizzami once the window is
        // attached.
        btnBottom.setText(Utility.mem().getLbl("CONFERMACITTA"));
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here, because the selected point is already written to
                // Utility.mem() by the adapter's click handler.
                finish();
            }
        });
    }


    private void loadData(String type){

        ListView listView = (ListView) findViewById(R.id.listFilter);
        // The adapter receives the same list object that the item-click handler indexes into.
        CittaAdapter adp = new CittaAdapter(this,Utility.mem().punticonsegna, 100, R.layout.citta_list_layout, type);

        listView.setAdapter(adp);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU","CLICCATOOO");
                PuntoConsegna pl = Utility.mem().punticonsegna.get(i);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets the font interceptor act on inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void customizzami(){
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorText));

        Button btnBottom = (Button) findViewById(R.id.bttCompletato);
        btnBottom.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        // MULTIPLY tints the existing button background with ColorBgBtn instead of replacing it.
        btnBottom.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        btnBottom.setText(Utility.mem().getLbl("COMPLETATO"));
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            View view = getWindow().getDecorView();
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // Anchors the window at the bottom of the screen; updateViewLayout applies the changed
            // parameters.
            windowParams.gravity = Gravity.BOTTOM;

            getWindowManager().updateViewLayout(view, windowParams);
            customizzami();
        } catch (Exception ex) {
            // Exceptions are caught and printed, including any thrown by Color.parseColor in
            // customizzami for an unparsable colour string.
            ex.printStackTrace();
        }
    }
}
