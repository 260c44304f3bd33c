/*
 * Shows a slideshow of stories fetched from the service, one full-screen image at a time, with a
 * progress bar that moves to the next story when it fills. loadStories posts getStories,
 * fillStories parses the reply into stories, and costruisciStorie resets to the first item and
 * calls showStoryItem. showStoryItem loads the image, shows or hides the call-to-action, updates
 * the "n DI total" counter and restarts the timer through startLoading. The timer, the swipes and
 * the up arrow all move or read crtStoryItem. An index outside the list wraps back to 0. Swiping
 * up or tapping the arrow runs checkAndAction, which either fetches a dish and opens its detail
 * screen or opens a link. The Handler h and the Runnable r hold the single running timer, and
 * onDestroyView cancels it.
 */
package com.lanbevo.citypizza.CityPizza.ui.Stories;

import android.provider.AlarmClock;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.OnSwipeTouchListener;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.Model.StoryItem;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StoriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoriesFragment extends Fragment {


    /**
     * Filled only by fillStories and read by the swipe handlers, the arrow, the timer and
     * showStoryItem.
     */
    public List<StoryItem> stories = new ArrayList<>();
    private View root;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * timer ticks run on that thread.
     */
    final Handler h = new Handler();
    /**
     * Tick counter for the current story; the bar shows time/10.
     */
    private int time = 0;
    /**
     * Index of the story on screen. Swipes and the timer may push it to -1 or to stories.size(),
     * and showStoryItem brings such values back to 0.
     */
    private int crtStoryItem;
    /**
     * The timer runnable last scheduled; startLoading replaces it, and its removal cancels pending
     * ticks.
     */
    private Runnable r;
    public StoriesFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the fragment gets no arguments.
     */
    public static StoriesFragment newInstance(String param1, String param2) {
        StoriesFragment fragment = new StoriesFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A kioskMode string resource of "1" selects the kiosk layout; the same check later hides
        // bottom navigation items.
        if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!= null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1"))
            root = inflater.inflate(R.layout.fragment_stories_kiosk, container, false);
        else
            root = inflater.inflate(R.layout.fragment_stories, container, false);

        if (getResources().getString(R.string.isAggregatore)!= null && getResources().getString(R.string.isAggregatore).equals("1")) {
            // In aggregator mode, the action bar changes only once an address is known.
            if (!Utility.mem().myAddress.equals("") ) {
                Utility.mem().ma.getSupportActionBar().setTitle(Utility.mem().myAddress);
                Utility.mem().ma.getSupportActionBar().hide();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Utility.mem().ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
        ImageView imgLogo = (ImageView) root.findViewById(R.id.imgLogo);
        Log.i("GINGU","IMG:"+Utility.mem().baseURLimage + Utility.mem().logoUrl);
        Picasso.get().load(Utility.mem().baseURLimage + Utility.mem().logoUrl).into(imgLogo);
        imgLogo.setClipToOutline(true);

        ProgressBar pb = (ProgressBar) root.findViewById(R.id.progressBar);
        // SRC_IN tints the bar's progress drawable solid white.
        pb.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);

        ImageView contentImage = (ImageView) root.findViewById(R.id.imgContentStory) ;


        contentImage.setOnTouchListener(new OnSwipeTouchListener(getContext()) {


            public void onSwipeTop() {
                Log.i("GINGU GEST","SWIP TOP");
                // Before stories arrive, size is 0, so the check fails and a swipe up does
                // nothing.
                if (crtStoryItem < stories.size()) {
                    StoryItem item = stories.get(crtStoryItem);

                    checkAndAction(item);
                }

            }
            public void onSwipeRight() {
                Log.i("GINGU GEST","SWIP RIGHT");
                // Back one story; from the first story the index becomes -1, which showStoryItem
                // resets to 0.
                crtStoryItem--;
                showStoryItem();
            }
            public void onSwipeLeft() {

                Log.i("GINGU GEST","SWIP LEFT");

                // Forward one story; after the last one the index equals the size and wraps to the
                // first story.
                crtStoryItem++;
                showStoryItem();


            }
            public void onSwipeBottom() {
                Log.i("GINGU GEST","SWIP BOTTOM");

            }

        });


        ImageView imgUp = (ImageView) root.findViewById(R.id.imgUp) ;
        imgUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the swipe-up path, a tap acts only on a valid index (none before stories load).
                if (crtStoryItem < stories.size()) {
                    StoryItem item = stories.get(crtStoryItem);

                    checkAndAction(item);
                }
            }
        });


        // The request is asynchronous, so the view returns first and the stories appear when the
        // reply is parsed.
        loadStories();
        if (Utility.mem().ma.getResources().getString(R.string.kioskMode)!= null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
            // Children 1 to 3 of the bottom menu are made INVISIBLE, so only the first item shows;
            // they keep their layout space.
            BottomNavigationView navView = (BottomNavigationView) Utility.mem().ma.findViewById(R.id.nav_view);
            BottomNavigationMenuView v = (BottomNavigationMenuView) navView.getChildAt(0);
            v.getChildAt(1).setVisibility(View.INVISIBLE);
            v.getChildAt(2).setVisibility(View.INVISIBLE);
            v.getChildAt(3).setVisibility(View.INVISIBLE);

        }


        return root;
    }



    private void checkAndAction(StoryItem item) {
        // MENU acts only while servizioAttivo is "1"; LINK opens item.url in whatever app handles
        // ACTION_VIEW; any other type, such as NESSUNA, does nothing.
        if (item.tipo.equals("MENU") && Utility.mem().servizioAttivo.equals("1")){
            showPietanza(item);
        } else if (item.tipo.equals("LINK")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(item.url)));
        }
    }

    private void showPietanza(StoryItem item) {
        // Without connectivity a message is shown, but the request below is still sent.
        boolean _connesso = Utility.mem().hasConnectivity(Utility.mem().ma, true);
        if (!_connesso)  //FLIP NO CONN
            Utility.mem().showMSG( Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        // 80 and 443 are the HTTP and HTTPS ports.
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        // Sends an empty token when no user is logged in.
        String token = Utility.mem().getUserLogged(getContext()) != null ? Utility.mem().getUserLogged(getContext()).token : "";
        RequestParams params = new RequestParams();
        // The story's value is the resource id to fetch.
        params.add("IDResource", item.value);
        params.add("token", token);
        String request = Utility.mem().urlService + "?action=getResource&IDLocation=" + Utility.mem().location + "&IDLang="+Utility.mem().lang;
        client.post(request, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                //called when response HTTP status is "200 OK"
                try {

                    // Each element of the reply array becomes a Pietanza and starts its own detail
                    // activity, so a reply of n elements starts n activities; an element that
                    // fails to parse is logged and skipped.
                    JSONArray jsonArray = new JSONArray(res);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            Pietanza pietanza = new Pietanza();
                            pietanza.loadData(jsonArray, i);
                            Intent itemDetails = new Intent(getContext(), PietanzaDetailActivity.class);
                            itemDetails.putExtra(AlarmClock.EXTRA_MESSAGE, pietanza);
                            startActivity(itemDetails);

                        } catch (Exception e) {
                            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                        }
                    }
                        // Then the slideshow restarts from the first story with a fresh timer.
                        costruisciStorie();


                } catch (Exception e) {
                    Log.i("ERRORE JsonARRAY", "" + e.getMessage());
                }
            }

            // Failures are only logged; the slideshow keeps running.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.i("GINGU", "ERROR");
            }

        });
    }

    private void loadStories() {
        boolean _connesso = Utility.mem().hasConnectivity(Utility.mem().ma, true);
        if (!_connesso)  //FLIP NO CONN
            Utility.mem().showMSG( Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        String idLoc = Utility.mem().location;
        // In aggregator mode the stories come from the aggregatore id instead of the current
        // location.
        if (getResources().getString(R.string.isAggregatore)!= null && getResources().getString(R.string.isAggregatore).equals("1")) {
            idLoc = Utility.mem().aggregatore;
        }
        String request = Utility.mem().urlService + "?action=getStories&IDLocation=" + idLoc + "&IDLang=" +  Utility.mem().lang ;
        // The body carries no parameters; all selectors are in the query string.
        client.post(request, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                //called when response HTTP status is "200 OK"
                Log.i("GINGU", "RESULT:"+res+Utility.mem().urlService);
                fillStories(res);


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.i("GINGU", "ERROR");
            }

        });
    }

    private void fillStories(String res) {
        // Clears first so a reply replaces the list rather than adding to it. If the whole reply
        // is not a JSON array, the list stays empty and costruisciStorie is not called.
        stories.clear();
        try {

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    StoryItem item = new StoryItem();
                    item.loadData(jsonArray, i);
                    stories.add(item);

                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }
            costruisciStorie();


        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", "" + e.getMessage());

        }

    }

    private void costruisciStorie() {
        TextView numStory = ((TextView)root.findViewById(R.id.txtNumStories));
        // Shows "1 DI n" before any check; with an empty list it reads "1 DI 0".
        numStory.setText("1 "+ Utility.mem().getLbl("DI")+" "+stories.size());
        ProgressBar pb = (ProgressBar) root.findViewById(R.id.progressBar);
        pb.setProgress(0);
        crtStoryItem =0;
        showStoryItem();
    }

    private void showStoryItem() {

        // A valid index shows that story; anything else falls to the wrap branch below.
        if (stories.size() > crtStoryItem && crtStoryItem >= 0 ) {

            ImageView contentImage = (ImageView) root.findViewById(R.id.imgContentStory) ;
            Picasso.get().load(Utility.mem().baseURLimage + stories.get(crtStoryItem).image).into(contentImage);
            ImageView imgUp = (ImageView) root.findViewById(R.id.imgUp) ;
            TextView txtUp = (TextView) root.findViewById(R.id.txtAction) ;
            // "NESSUNA" marks a story with no action, so the arrow and its text are hidden;
            // otherwise testoCTA labels the action.
            if (stories.get(crtStoryItem).tipo.equals("NESSUNA")) {
                imgUp.setVisibility(View.INVISIBLE);
                txtUp.setVisibility(View.INVISIBLE);
            } else {
                imgUp.setVisibility(View.VISIBLE);
                txtUp.setVisibility(View.VISIBLE);
                txtUp.setText(stories.get(crtStoryItem).testoCTA);

            }

            TextView numStory = ((TextView)root.findViewById(R.id.txtNumStories));
            // The counter is 1-based: index 2 of 5 shows "3 DI 5".
            numStory.setText((crtStoryItem+1)+" "+ Utility.mem().getLbl("DI")+" "+stories.size());
            // Each story shown restarts the timer from zero, so a swipe gives the new story its
            // full time.
            startLoading();
        } else {
            ProgressBar pb = (ProgressBar) root.findViewById(R.id.progressBar);
            // Out of range: go back to the first story. Recursion happens only with a non-empty
            // list, where index 0 is valid, so it goes one level deep. With an empty list nothing
            // is shown and no timer starts.
            crtStoryItem = 0;
            pb.setProgress(0);
            if (stories.size() > 0)
                showStoryItem();
        }


    }

    private void startLoading() {
        // Cancels the pending tick so only one timer advances stories. The first call needs no
        // reset because time starts at 0.
        if (r != null) {
            h.removeCallbacks(r);
            time = 0;
        }
        // Every 50 ms the counter grows by 3 and the bar gets time/10, so the counter reaches 1100
        // after 367 ticks, about 18 seconds, before the next story; progress above the bar's max
        // is clamped.
        r = new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) root.findViewById(R.id.progressBar);
                pb.setProgress(time/10, true);
                time+= 3;
                if (time/10 < 110) {
                    Log.d("TimerExample", "Going for... " + time);
                    h.postDelayed(this, 50);
                } else {
                    // Time is up: move to the next story; past the end, showStoryItem wraps to the
                    // first.
                    crtStoryItem++;
                    showStoryItem();
                }
            }
        };
        h.postDelayed(r, 50);
    }

    @Override
    public void onDestroyView() {
        // The timer stops with the view it draws on; a new view starts it again (loadStories).
        h.removeCallbacks(r);
        super.onDestroyView();
    }


}
