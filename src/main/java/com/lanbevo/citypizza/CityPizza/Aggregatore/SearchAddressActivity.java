/*
 * Lets the user type an address, looks it up through CityGram.searchAddress and shows the single
 * match in a list, with a hidden confirm button that opens MyAddressActivity. Once the window is
 * attached it is pinned to the bottom of the screen. Only then are labels, colours and listeners
 * applied, so the search field starts searching on focus loss and on keyboard search, done or
 * Enter. Labels and colours come from the shared Utility.mem() store, which also holds riavvolgi
 * and myAddress. onResume reads those two to close this screen once an address has been chosen.
 * Touches outside the focused field hide the keyboard.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends AppCompatActivity {

    /**
     * Starts empty; the confirm button sends whatever it holds as the ADDRESS extra.
     */
    public String currentAddress="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);


        // Installs a process-wide ViewPump configuration whose Calligraphy interceptor applies the
        // default font to views inflated through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Below Android 8.0 the screen is locked to portrait; from 8.0 on no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This check does not clear riavvolgi. When the welcome screen started this one, this
        // screen finishes first and leaves the flag set, and the welcome screen then clears it and
        // finishes too. An empty myAddress keeps the screen open.
        if(Utility.mem().riavvolgi && !Utility.mem().myAddress.equals("")){
            finish();
        }
    }

    /**
     * Called from onAttachedToWindow, so it runs after the gravity change. It styles the title,
     * hint and button and wires every listener of the search field.
     */
    private void customizzami() {
        Custom cus=new Custom();
        Button btt =(Button)findViewById(R.id.bttCompletato);
        btt.setText(cus.getCustomFont(Utility.mem().getLbl("BTTCONFERMA"),true));
        btt.setTextColor(Color.parseColor(Utility.mem().ColorBg));
        // MULTIPLY tints the existing background drawable with ColorBgBtn rather than replacing
        // it, so the button keeps its shape.
        btt.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        btt.setVisibility(View.INVISIBLE); // Nascondo il tasto

        TextView testo=(TextView)findViewById(R.id.txtTitle);
        testo.setText(cus.getCustomFont(Utility.mem().getLbl("CERCAINDIRIZZO"),false));

        EditText ed=(EditText)findViewById(R.id.edtSearchAddress);
        ed.setHint(cus.getCustomFont(Utility.mem().getLbl("CERCAINDIRIZZO"),false));


        btt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intenttt = new Intent(getApplicationContext(), MyAddressActivity.class);
                intenttt.putExtra("ADDRESS",currentAddress);
                startActivity(intenttt);

            }
        });

        /*
            Implemento il listerner di cambio focus. Quando il campo perde il focus
            avvio la ricerca con il testo inserito
         */
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field runs a search with whatever text it holds, even an empty
                // string.
                if (!hasFocus) {
                    String cerca = ((EditText) v).getText().toString();
                    loadData(cerca);
                }
            }
        });

        /*
        Cerco lo street address quando confermo dalla tastiera (cerca, fatto o invio)
         */
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search or done action matches whatever the event. An Enter key matches only on
                // its key-down, so its key-up does not search a second time.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter is not treated as a search: it falls through to the hint below
                    // and returns false, so the editor handles the key itself.
                    if (event == null || !event.isShiftPressed()) {
                        String cerca=v.getText().toString();
                        // Chiamo la funzione di ricerca dell'indirizzo
                        loadData(cerca);
                        return true;
                    }
                }
                // Any other action shows the CLICKONSEARCH hint and returns false, leaving the
                // event to the default handling.
                TextView info=(TextView)findViewById(R.id.txtInfo);
                info.setText(Utility.mem().getLbl("CLICKONSEARCH"));
                return false;
            }
        });
    }

    /**
     * Waits for CityGram.searchAddress to return one string. A null or empty result and any
     * exception both show INDIRIZZONONTROVATO and leave the current list as it was.
     */
    private void loadData(String indirizzo) {
        TextView info=(TextView)findViewById(R.id.txtInfo);
        String indirizzoOk="";
        try {
            indirizzoOk = CityGram.searchAddress(getApplicationContext(), indirizzo );
            if(indirizzoOk !=null && !indirizzoOk.equals("")){
                Log.i("GINGU", "OKKK:" + indirizzoOk);
                info.setText(Utility.mem().getLbl("RISULTATITROVATI"));
                ListView lv = (ListView) findViewById(R.id.listFilter);
                // The list holds exactly one entry, the returned address, and each successful
                // search replaces the earlier adapter.
                List<String> elements = new ArrayList<>();
                elements.add(indirizzoOk);
                AddressAdapter adapter = new AddressAdapter(this, elements, 100, R.layout.address_list_layout);
                lv.setAdapter(adapter);
                adapter.setParent(this);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Log.i("GINGU", "CLICCATOOO");
                    }
                });
            }else{
                info.setText(Utility.mem().getLbl("INDIRIZZONONTROVATO"));
                Log.i("GINGU", "NIENTe");
            }



        } catch (Exception e) {
            info.setText(Utility.mem().getLbl("INDIRIZZONONTROVATO"));
            Log.i("GINGU", "NIENTe");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The decor view's layout parameters are set to bottom gravity and pushed to the window
        // manager before customizzami. An exception in these steps is printed and skips
        // customizzami, leaving the views unstyled and without listeners.
        try {
            Log.i("GINGU", "AQUI ARRIVO");
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            getWindowManager().updateViewLayout(window.getDecorView(), lp);

            customizzami();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public  void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and printed, and nothing is hidden.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
    Quando tocco fuori dal campo di testo attivo, nascondo la tastiera
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View view = getCurrentFocus();

        // Only ACTION_UP and ACTION_MOVE are checked, and only while an EditText holds focus;
        // editors whose class lies in android.webkit are skipped by name.
        if (view != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Moves the raw screen touch into the field's parent coordinates. With the field at
            // screen x 100 and left 20, a touch at raw x 50 gives 50 + 20 - 100 = -30, which is
            // below left 20, so it counts as outside.
            float x = ev.getRawX() + view.getLeft() - scrcoords[0];
            float y = ev.getRawY() + view.getTop() - scrcoords[1];

            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((getWindow().getDecorView().getApplicationWindowToken()),0);
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

}
