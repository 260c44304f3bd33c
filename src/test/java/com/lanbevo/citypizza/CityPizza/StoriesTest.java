/*
 * Exercises the home tab's stories with the fixture's three stories, counted in txtNumStories as
 * "1 di 3". swipe feeds a down, a move and an up event straight into the story image's touch
 * listener, taken from its Robolectric shadow, so gestures need no real input dispatch. A left
 * swipe shows the second story, whose up arrow starts an ACTION_VIEW intent. A right swipe goes
 * back, and an upward swipe opens the first story's dish in PietanzaDetailActivity.
 */
package com.lanbevo.citypizza.CityPizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The stories of the home tab: the first shows, swipes move, a MENU story opens its dish, a LINK story its page. */
public class StoriesTest extends AppTest {

    /**
     * Events start at 400, 600 with one shared down time, the move stops halfway and the up lands
     * at the full offset. For dx -300 the path ends at 100, 600, a leftward swipe; a negative dy
     * is upward.
     */
    private static void swipe(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 600, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 600 + dy / 2, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 600 + dy, 0));
    }

    @Test
    public void swipesMoveBetweenStoriesAndOpenTheirAction() {
        MainActivity ma = startApp();
        TextView num = ma.findViewById(R.id.txtNumStories);
        View image = ma.findViewById(R.id.imgContentStory);
        waitFor(() -> num.getText().toString().equals("1 di 3"));

        swipe(image, -300, 0);
        assertEquals("2 di 3", num.getText().toString());
        ma.findViewById(R.id.imgUp).performClick();
        Intent link = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/promozioni", link.getDataString());

        swipe(image, 300, 0);
        assertEquals("1 di 3", num.getText().toString());
        swipe(image, 0, -300);
        // The dish screen's start is awaited with peek, which leaves the intent queued for next to
        // take.
        waitFor(() -> shadowOf(ma).peekNextStartedActivity() != null);
        PietanzaDetailActivity detail = next(ma, PietanzaDetailActivity.class);
        // The dish travels in the intent as a Serializable extra under AlarmClock.EXTRA_MESSAGE.
        Pietanza dish = (Pietanza) detail.getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        assertEquals("Margherita", dish.value);
        assertEquals("Margherita", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void leavingTheStoriesStopsTheirTimer() {
        MainActivity ma = startApp();
        TextView num = ma.findViewById(R.id.txtNumStories);
        ProgressBar bar = ma.findViewById(R.id.progressBar);
        waitFor(() -> num.getText().toString().equals("1 di 3"));
        // After switching to the account tab, a second of looper time must leave the progress bar
        // where it was.
        tab(ma, R.id.navigation_account);
        int progress = bar.getProgress();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void upArrowWithNoStoriesDoesNothing() throws Exception {
        synchronized (backend) {
            // With an empty stories array the counter reads "1 di 0", and the up arrow must start
            // no activity.
            backend.data.put("stories", new JSONArray());
        }
        MainActivity ma = startApp();
        waitFor(() -> ((TextView) ma.findViewById(R.id.txtNumStories)).getText().toString().equals("1 di 0"));
        ma.findViewById(R.id.imgUp).performClick();
        assertNull(shadowOf(ma).getNextStartedActivity());
    }
}
