package com.lanbevo.citypizza.CityPizza;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.ui.Stories.StoriesFragment;

import org.junit.Test;

/**
 * The start, as the host does it here (README): the backend stand-in runs, the app points at it,
 * MainActivity launches in Robolectric, and what the first screen shows is printed.
 */
public class StartApp extends AppTest {

    /**
     * Asserts nothing. It prints the title, the tab names joined by " | ", and the first story's
     * counter, image and action text.
     */
    @Test
    public void start() {
        MainActivity ma = startApp();
        StoriesFragment home = (StoriesFragment) ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Waits until the stories have arrived, so that get(0) below has an item.
        waitFor(() -> !home.stories.isEmpty());

        System.out.println("Title: " + ma.getSupportActionBar().getTitle());
        Menu tabs = ((BottomNavigationView) ma.findViewById(R.id.nav_view)).getMenu();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            names.append(i == 0 ? "" : " | ").append(tabs.getItem(i).getTitle());
        }
        System.out.println("Tabs: " + names);
        System.out.println("Story " + ((TextView) ma.findViewById(R.id.txtNumStories)).getText() + ": "
                + home.stories.get(0).image + " - " + ((TextView) ma.findViewById(R.id.txtAction)).getText());
    }
}
