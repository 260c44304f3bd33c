package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.Core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity joins the app (Utility.ma, the location id from resources) before any backend answer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void onCreateJoinsTheAppAndReadsTheLocation() {
        Utility.mem().urlService = "http://127.0.0.1:9/closed";
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(ma, Utility.mem().ma);
        assertEquals(ma.getString(R.string.crtLocationId), Utility.mem().location);
        assertEquals(5, ((BottomNavigationView) ma.findViewById(R.id.nav_view)).getMenu().size());
    }
}
