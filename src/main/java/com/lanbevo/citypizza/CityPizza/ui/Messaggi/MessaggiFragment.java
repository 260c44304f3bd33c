/*
 * Shows the logged-in user's notification messages in a list. onCreateView inflates the layout and
 * adjusts the host activity's action bar in one configuration. It then either starts loadData with
 * the view or, when there is no logged user or the token is empty, shows a dialog that leads to
 * the account screen. loadData posts the user's token to the shared service URL and hands the
 * response body to fillMessaggi. fillMessaggi rebuilds the messaggi list from a JSON array and
 * binds a new MessaggiAdapter to the list view. Labels, the main activity and user data all come
 * from the shared Utility.mem() object.
 */
package com.lanbevo.citypizza.CityPizza.ui.Messaggi;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.Messaggio;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MessaggiFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Public, and shared by reference with the adapter created in fillMessaggi. It is cleared and
     * refilled on each response that parses as a JSON array.
     */
    public List<Messaggio> messaggi = new ArrayList<Messaggio>();

    public MessaggiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessaggiFragment.
     */
    public static MessaggiFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so the framework can rebuild the fragment with them, and
        // onCreate reads them back under the same keys.
        MessaggiFragment fragment = new MessaggiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created through the empty constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void showRequireLogin() {
        Custom t = new Custom();
        new MaterialStyledDialog.Builder(getContext())
                .setDescription(t.getCustomFont(Utility.mem().getLbl("DESCRIZIONEAREARIS"), false))
                .setTitle(t.getCustomFont(Utility.mem().getLbl("ACCEDIOENTRA"), true))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(t.getCustomFont(Utility.mem().getLbl("HOCAPITO"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming the dialog asks the main activity to switch to the account
                        // navigation entry.
                        Utility.mem().ma.cambiaFragment(R.id.navigation_account);
                    }
                })
                .show();
    }

    private void loadData(final View v) {
        Log.i("GINGU","CARICO MESSAGGI");
        // The message is shown but the method carries on, so the request is still sent. If it then
        // fails, onFailure shows a message with the same labels again.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // The first argument turns off the SSL workaround; 80 and 443 are the HTTP and HTTPS
        // ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        // Expects getUserLogged to return a user, which onCreateView checks before calling
        // loadData. Paging is fixed to the first 100 entries.
        params.add("token", Utility.mem().getUserLogged(getContext()).token);
        params.add("start", "0");
        params.add("limit", "100");

        // Action, location and language travel in the query string, while token, start and limit
        // go in the POST body.
        client.post(Utility.mem().urlService + "?action=getNotificationList&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang , params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:" + responseString + Utility.mem().urlService);
                fillMessaggi(responseString, v);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU","ERROR");
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), Utility.mem().ma);

            }



        });

    }

    private void fillMessaggi(String response, View v) {
        try{

            JSONArray myList = new JSONArray(response);
            // The list is cleared only after the response parses as a JSON array. A non-array body
            // leaves the previous messages in place, and the outer catch just logs.
            messaggi.clear();


            for (int i = 0; i < myList.length(); i++) {
                try {
                    Messaggio m = new Messaggio();
                    // An element that fails to load is logged and skipped, so one bad entry does
                    // not drop the rest; for example, 5 elements with one bad entry give 4 rows.
                    m.loadData(myList, i);
                    messaggi.add(m);

                } catch (Exception ex) {
                    Log.i("CITYPIZZA", "Error parse data" + ex.getMessage() + "  " + ex.getStackTrace());
                }



            }
            Log.i("GINUG", "QUI ARRIVOOO");

            // messaggi
            ListView listView = (ListView) v.findViewById(R.id.listMessaggi);
            // A new adapter is attached on each load over the same messaggi list, with 100 passed
            // as its w argument.
            MessaggiAdapter adapter = new MessaggiAdapter(getContext(),messaggi,100,R.layout.messaggi_list_layout);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.i("GINGU","CLICCATOOO");
                   final Messaggio m = messaggi.get(position);

                }
            });
        } catch (Exception ex) {
            Log.i("ERRORE JsonARRAY","" + ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messaggi, container, false);


        // Runs only when the isAggregatore string resource equals "1" and a non-empty address is
        // stored. The title is set to that address before the action bar is hidden.
        if (getResources().getString(R.string.isAggregatore) != null && getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().myAddress.equals("")) {
            Utility.mem().ma.getSupportActionBar().setTitle(Utility.mem().myAddress);
            Utility.mem().ma.getSupportActionBar().hide();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, the fullscreen window flag is cleared so the status bar is
                // shown.
                Utility.mem().ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(Utility.mem().getLbl("MESSAGGI"));

        // Loading needs both a logged user and a non-empty token. Otherwise only the login dialog
        // appears and the list stays empty.
        if (Utility.mem().getUserLogged(getContext()) != null && !"".equals(Utility.mem().getUserLogged(getContext()).token)) {
            Log.i("GINGU","VADO AL CARICO ORDINI");
            loadData(v);

            Custom t = new Custom();
            // The custom title font is applied only on the logged-in path.
            t.setFontText(txtTitle,true,24);
        } else {
            showRequireLogin();
        }

        return v;


    }



}
