/*
 * Lists the signed-in user's food orders and, when the PRENOTAZIONETAVOLI module is on, their
 * table reservations, each fetched by POST from the service URL and shown in one ListView.
 * onCreateView builds the screen: it either asks for login, or sets up two tab buttons and starts
 * an order load. loadData sends the request and hands the JSON text to fillOrdini, which rebuilds
 * the matching list, installs a new adapter and click handler, then hides the progress dialog.
 * Tapping an unpaid PayPal or Stripe order leads to a payment page or a dialog offering it, and
 * any other order opens its detail screen. Tapping a reservation that is not cancelled offers to
 * cancel it through doAnnullaPreno, which reloads the reservations afterwards.
 */
package com.lanbevo.citypizza.CityPizza.ui.Ordini;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.Prenotazione;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds state for the current view only. listView is null until onCreateView runs, and every load
 * path writes to it.
 */
public class OrdiniFragment extends Fragment {
    /**
     * Refilled from scratch on each orders response: it is cleared before parsing, then gets one
     * Ordine per JSON element that loads without an exception. Item clicks index into it by
     * position.
     */
    public List<Ordine> ordini= new ArrayList<>();
    /**
     * Same as ordini, for reservation responses. Cancelled entries stay in the list and are only
     * ignored on click.
     */
    public List<Prenotazione> prenotazioni= new ArrayList<>();

    /**
     * Holds only the most recent progress dialog, which loadData and doAnnullaPreno replace. Every
     * response path calls hide on whatever this field holds when that response arrives.
     */
    public ProgressDialog dialog;
    /**
     * Set in onCreateView before any load is started there, and read by fillOrdini when a response
     * arrives.
     */
    private ListView listView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;



    public OrdiniFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the two strings into the fragment's arguments Bundle, which Android keeps when it
     * recreates the fragment; onCreate reads them back. Recreation goes through the no-argument
     * constructor above, so state must not be passed any other way.
     */
    public static OrdiniFragment newInstance(String param1, String param2) {
        OrdiniFragment fragment = new OrdiniFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor instead of
        // newInstance, which leaves both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Sends one POST: for tipo "ORDER" it asks for orders, and for any other value it asks for
     * table reservations. Both requests carry the user token with start 0 and limit 100. v is not
     * read here; it is only handed on to fillOrdini, so that a later cancel can reload with it.
     * tipo must not be null, since equals is called on it.
     */
    private void loadData(final View v,String tipo) {
        Log.i("GINGU","CARICO ORDINI");
        // The last load's dialog, hidden or still showing, is dismissed before a new one replaces it.
        if (dialog != null) dialog.dismiss();
        dialog =Utility.createProgressDialog(getContext());
        if (tipo.equals("ORDER")) {
            Utility.mem();
            // A missing connection only raises the TITLENOCONN message; the request below is still
            // sent, and if it fails, onFailure shows the same labels again.
            if (!Utility.hasConnectivity(Utility.mem().ma, true)) {

                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
            }

            // The loopj arguments are: no workaround for missing HTTP responses, HTTP port 80 and
            // HTTPS port 443.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();

            // Needs a logged user, since a null from getUserLogged would throw on .token.
            // onCreateView checks for one before any load starts.
            params.add("token", Utility.mem().getUserLogged(getContext()).token);
            // start never changes in this screen, so only the first 100 entries are ever
            // requested.
            params.add("start", "0");
            params.add("limit", "100");

            // The orders request carries the location ID and language in the query string. The
            // token and paging values travel as form parameters.
            client.post(Utility.mem().urlService + "?action=getOrdiniUser&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang,params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    Log.i("GINGU","RESULT:"+res + Utility.mem().urlService);


                    // tipo is "ORDER" here, so fillOrdini takes its orders branch. The dialog is
                    // hidden at the end of fillOrdini, not in this callback.
                    fillOrdini(res, v,tipo);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                    Log.i("GINGU","ERROR");
                    dialog.hide();
                    // getContext is null once the fragment is detached, for example when the user
                    // left before the response came back, and the message is then skipped.
                    if (getContext() != null)
                        Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), getContext());
                }

            });
        } else {
            // Any tipo other than "ORDER" lands here, including "PRENO" from the reservations tab
            // and from the reload after a cancel.
            Utility.mem();
            if (!Utility.hasConnectivity(Utility.mem().ma, true)) {

                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
            }

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();

            params.add("token", Utility.mem().getUserLogged(getContext()).token);
            params.add("start", "0");
            params.add("limit", "100");

            // Unlike the orders request, the reservation request sends only the language, with no
            // location ID.
            client.post(Utility.mem().urlService + "?action=getPrenotazioniTavolo&IDLang=" + Utility.mem().lang,params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    Log.i("GINGU","RESULT:"+res + Utility.mem().urlService);


                    // tipo is not "ORDER" here, so fillOrdini takes its reservations branch.
                    fillOrdini(res, v, tipo);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                    Log.i("GINGU","ERROR");
                    dialog.hide();
                    if (getContext() != null)
                        Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), getContext());
                }

            });
        }

    }

    /**
     * Parses res as a JSON array. Depending on tipo, it rebuilds ordini or prenotazioni and
     * installs a fresh adapter and click handler on listView. A response that is not a JSON array
     * is caught by the outer try and logged, and the ListView then keeps its previous adapter and
     * listener.
     */
    private void fillOrdini(String res, View v,String tipo) {
if (tipo.equals("ORDER")) {

    try {
        JSONArray jso;

        // Cleared before parsing so that a reload does not append to the previous results.
        ordini.clear();


        jso = new JSONArray(res);


        // Builds one Ordine per array index; Ordine.loadData is given the whole array and reads
        // element i.
        for (int i = 0; i < jso.length(); i++) {
            try {
                final Ordine c = new Ordine();
                // If loading element i throws, the catch below logs it and the element is skipped,
                // because the add comes after it. Later elements still load.
                c.loadData(jso, i);
                // Only the first element is checked for the pay-now prompt, so at most one prompt
                // appears per load. The prompt needs payType.nome to be exactly "PayPal". The
                // click handler below instead matches any upper-cased name containing PAYPAL. For
                // example, an unpaid "Paypal" order gets no prompt here, but still opens the
                // PayPal page when tapped.
                if (i == 0) {
                    if (c.payType.nome.equals("PayPal") && c.pagato.equals("0") && !c.pagatoStatus.equals("IN VERIFICA")) {
                        final Custom lett = new Custom();
                        // setCancelable(false) keeps back and outside taps from closing this
                        // prompt.
                        new MaterialStyledDialog.Builder(getContext())
                                .setDescription(lett.getCustomFont(Utility.mem().getLbl("Il tuo ordine di " + Utility.getPriceFormat(c.total) + " risulta non pagato. Vuoi riprovare adesso il pagamento con PayPal?"), false))
                                .setTitle(lett.getCustomFont(Utility.mem().getLbl("Ordine non pagato"), true))
                                .setStyle(Style.HEADER_WITH_ICON)

                                .setCancelable(false)
                                .setIcon(R.drawable.done)
                                .setHeaderColor(R.color.warning)
                                .withDarkerOverlay(true)
                                .setNegativeText(lett.getCustomFont(Utility.mem().getLbl("NO"), true))
                                .setPositiveText(lett.getCustomFont("Si, paga ora", true))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {


                                        // Opens the back end's PayPal form for this location and
                                        // order ID in whatever app handles ACTION_VIEW for the
                                        // URL.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/formPayPal.php?IDLocation=" + Utility.mem().location + "&IDOrdine=" + c.id));
                                        startActivity(browserIntent);
                                    }
                                })

                                .show();

                    }
                }
                ordini.add(c);

            } catch (Exception e) {

                try {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }catch (Exception er){
                    throw er;
                }

            }


        }
        Log.i("GINUG", "QUI ARRIVOOO");
        // The list is looked up in onCreateView from each new layout. Later reloads from the tab
        // buttons pass the clicked button as v, so it is not searched for from that view.


        OrdiniAdapter adapter = new OrdiniAdapter(getContext(), ordini, 100, R.layout.ordini_list_layout);


        // Chooses by the tapped order's state, tested in this order. An unpaid (pagato "0") PayPal
        // order not IN VERIFICA opens the PayPal form directly. An unpaid Stripe order not IN
        // VERIFICA opens the Stripe page. An unpaid PayPal or Stripe order IN VERIFICA shows a
        // dialog offering that same page. Everything else, including any paid order, opens
        // DettaglioOrdineActivity. A name containing both PAYPAL and STRIPE counts as PayPal,
        // because that test comes first.
        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            // This v is the tapped row and hides fillOrdini's parameter of the same name.
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Log.i("GINGU", "CLICCATOOO");
                // position indexes ordini directly; the adapter was built from this same list.
                final Ordine c = ordini.get(position);

                if (c.payType.nome.toUpperCase().contains("PAYPAL") && c.pagato.equals("0") && !c.pagatoStatus.equals("IN VERIFICA")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/formPayPal.php?IDLocation=" + Utility.mem().location + "&IDOrdine=" + c.id));
                    startActivity(browserIntent);
                } else if (c.payType.nome.toUpperCase().contains("STRIPE") && c.pagato.equals("0") && !c.pagatoStatus.equals("IN VERIFICA")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/stripesyf/public/index.php?IDLocation=" + Utility.mem().location + "&IDOrdine=" + c.id));
                    startActivity(browserIntent);

                } else if (c.payType.nome.toUpperCase().contains("PAYPAL") && c.pagato.equals("0") && c.pagatoStatus.equals("IN VERIFICA")) {
                    final Custom lett = new Custom();
                    new MaterialStyledDialog.Builder(getContext())
                            .setDescription(lett.getCustomFont(Utility.mem().getLbl("Il tuo ordine di " + Utility.getPriceFormat(c.total) + " risulta in verifica di pagamento. Se hai abbandonato la procedura di pagamento PayPal puoi riprovare subito, altrimenti attendi che PayPal ci comunichi la corretta registrazione della transazione. Finchè non accerteremo il pagamento, l'ordine non sarà considerato valido."), false))
                            .setTitle(lett.getCustomFont(Utility.mem().getLbl("Ordine in verifica"), true))
                            .setStyle(Style.HEADER_WITH_ICON)

                            .setCancelable(false)
                            .setIcon(R.drawable.done)
                            .setHeaderColor(R.color.warning)
                            .withDarkerOverlay(true)
                            .setNegativeText("No")
                            .setPositiveText("Si, paga ora")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {


                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/formPayPal.php?IDLocation=" + Utility.mem().location + "&IDOrdine=" + c.id));
                                    startActivity(browserIntent);
                                }
                            })

                            .show();


                } else if (c.payType.nome.toUpperCase().contains("STRIPE") && c.pagato.equals("0") && c.pagatoStatus.equals("IN VERIFICA")) {
                    final Custom lett = new Custom();
                    new MaterialStyledDialog.Builder(getContext())
                            .setDescription(lett.getCustomFont(Utility.mem().getLbl("Il tuo ordine di " + Utility.getPriceFormat(c.total) + " risulta in verifica di pagamento. Se hai abbandonato la procedura di pagamento puoi riprovare subito, altrimenti attendi che il sistema di pagamento ci comunichi la corretta registrazione della transazione. Finchè non accerteremo il pagamento, l'ordine non sarà considerato valido."), false))
                            .setTitle(lett.getCustomFont(Utility.mem().getLbl("Ordine in verifica"), true))
                            .setStyle(Style.HEADER_WITH_ICON)

                            .setCancelable(false)
                            .setIcon(R.drawable.done)
                            .setHeaderColor(R.color.warning)
                            .withDarkerOverlay(true)
                            .setNegativeText("No")
                            .setPositiveText("Si, paga ora")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {


                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.mem().baseURL + "admin/stripesyf/public/index.php?IDLocation=" + Utility.mem().location + "&IDOrdine=" + c.id));
                                    startActivity(browserIntent);
                                }
                            })

                            .show();


                } else {
                    // Passes the whole Ordine as an extra, so Ordine has to be Parcelable or
                    // Serializable for this call to compile. The activity reference from
                    // Utility.mem() serves as the Intent's context.
                    Intent ii = new Intent(Utility.mem().ma, DettaglioOrdineActivity.class);
                    ii.putExtra("Ordine", c);
                    startActivity(ii);

                }
            }
        };

        // Set the click handler to the ListView
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        // The listener is replaced on every load, so after a tab switch a tap reads prenotazioni
        // instead of ordini, matching the adapter just set.
        listView.setOnItemClickListener(mMessageClickedHandler);




    } catch (Exception er) {
        // Reached when res is not a JSON array, or when anything after the parse in this block
        // throws.
        Log.i("ERRORE JsonARRAY", er.getMessage());
    }
}else {
    try {
        JSONArray jso;

        // Uses the same clear-then-parse steps as the orders branch; reservations get no
        // first-element prompt.
        prenotazioni.clear();


        jso = new JSONArray(res);


        for (int i = 0; i < jso.length(); i++) {
            try {
                final Prenotazione c = new Prenotazione();
                c.loadData(jso, i);

                prenotazioni.add(c);

            } catch (Exception e) {

                try {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                } catch (Exception ef) {
                    throw ef;
                }

            }


        }
        Log.i("GINUG", "QUI ARRIVOOO:"+prenotazioni.size());


        // Reservations reuse the orders row layout with their own adapter.
        PrenotazioniAdapter adapter = new PrenotazioniAdapter(getContext(), prenotazioni, 100, R.layout.ordini_list_layout);


        // The row parameter is named itemView so that v below still means fillOrdini's parameter,
        // the view that doAnnullaPreno later hands back to loadData.
        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                Log.i("GINGU", "CLICCATOOO");
                final Prenotazione c = prenotazioni.get(position);

                // Taps on reservations with status ANNULLATA do nothing. Any other status asks for
                // confirmation before cancelling.
                if (!c.status.equals("ANNULLATA")) {
                    final Custom lett = new Custom();
                    new MaterialStyledDialog.Builder(getContext())
                            .setDescription(lett.getCustomFont(Utility.mem().getLbl("ANNULLAPRENOTAZIONEDESCR"), false))
                            .setTitle(lett.getCustomFont(Utility.mem().getLbl("ANNULLAPRENOTAZIONETITLE"), true))
                            .setStyle(Style.HEADER_WITH_ICON)

                            .setCancelable(false)
                            .setIcon(R.drawable.warning)
                            .setHeaderColor(R.color.warning)
                            .withDarkerOverlay(true)
                            .setNegativeText(Utility.mem().getLbl("No"))
                            .setPositiveText(Utility.mem().getLbl("Si, annulla"))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    // The view only travels through doAnnullaPreno, so that the
                                    // reload after the delete has one to pass to loadData.
                                    doAnnullaPreno(c,v);

                                }
                            })

                            .show();

                }

            }

        };

        // Set the click handler to the ListView
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mMessageClickedHandler);




    } catch (Exception er) {
        Log.i("ERRORE JsonARRAY", er.getMessage());
    }
}
        // Follows both branches, so the dialog from loadData is hidden whether parsing succeeded
        // or was caught.
        dialog.hide();
    }

    /**
     * Asks the service to delete one reservation, identified by its ID and sent with the user's
     * token. The confirmation shown on success has a button that reloads the reservations through
     * loadData with v. On failure, the TITLENOCONN and DESCRNOCONN labels are shown instead.
     */
    private void doAnnullaPreno(Prenotazione c, final View v) {
        Utility.mem();
        // As in loadData, the connectivity message does not stop the request.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {

            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // Replaces the shared progress dialog field, dismissing the one it held, so a later hide
        // acts on this one.
        if (dialog != null) dialog.dismiss();
        dialog =Utility.createProgressDialog(getContext());
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("token", Utility.mem().getUserLogged(getContext()).token);
        // idprenotazione is the value the tapped Prenotazione loaded from the reservation list
        // response.
        params.add("IDPrenotazione", c.idprenotazione);




        // Only the language goes in the query string; the reservation is named by the
        // IDPrenotazione form parameter.
        client.post(Utility.mem().urlService + "?action=deletePrenotazione&IDLang=" + Utility.mem().lang,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU","RESULT:"+res + Utility.mem().urlService);

                // The success dialog is shown for any response body; the result text is only
                // logged. Once the user has left the screen there is no context to show it in.
                dialog.hide();
                if (getContext() == null) return;
                final Custom lett = new Custom();
                new MaterialStyledDialog.Builder(getContext())
                        .setDescription(lett.getCustomFont(Utility.mem().getLbl("FATTO"), false))
                        .setTitle(lett.getCustomFont(Utility.mem().getLbl("PRENODELETEOK"), true))
                        .setStyle(Style.HEADER_WITH_ICON)

                        .setCancelable(false)
                        .setIcon(R.drawable.done)
                        .setHeaderColor(R.color.warning)
                        .withDarkerOverlay(true)
                        .setPositiveText(Utility.mem().getLbl("CHIUDI"))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Reloads with "PRENO" once the user closes the confirmation, so
                                // the list is fetched again after the delete.
                                loadData(v,"PRENO");

                            }
                        })

                        .show();



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                Log.i("GINGU","ERROR");
                dialog.hide();
                if (getContext() != null)
                    Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"), getContext());
            }

        });

    }

    /**
     * Shown instead of any load when no user is logged or the token is empty. Its button switches
     * the main activity to the account navigation item, and the list here stays without an
     * adapter.
     */
    private void showRequireLogin() {

        final Custom lett = new Custom();
        new MaterialStyledDialog.Builder(getContext())
                .setDescription(lett.getCustomFont(Utility.mem().getLbl("DESCRIZIONEAREARIS"), true))
                .setTitle(lett.getCustomFont(Utility.mem().getLbl("ACCEDIOENTRA"), false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(lett.getCustomFont(Utility.mem().getLbl("HOCAPITO"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Utility.mem().ma.cambiaFragment(R.id.navigation_account);


                    }
                })

                .show();
    }


    /**
     * Runs on each view creation, so the tab listeners and the first order load are set up again
     * whenever the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ordini, container, false);
        // Must be assigned before loadData is called below, because fillOrdini writes to it when
        // the response arrives.
        listView = (ListView) v.findViewById(R.id.listMessaggi);
        // Applies only when the string resource isAggregatore is "1" and myAddress is not empty.
        // The address becomes the action bar title, and the bar is then hidden. On API 21 and
        // above the window's fullscreen flag is also cleared.
        if (getResources().getString(R.string.isAggregatore)!=null && getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().myAddress.equals("")) {
            Utility.mem().ma.getSupportActionBar().setTitle(Utility.mem().myAddress);
            Utility.mem().ma.getSupportActionBar().hide();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Utility.mem().ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        TextView txtTitle= (TextView) v.findViewById(R.id.txtTitle);
        // A logged user needs both a non-null record and a non-empty token. Otherwise only the
        // login dialog is shown and nothing is loaded.
        if (Utility.mem().getUserLogged(getContext())!=null && !"".equals(Utility.mem().getUserLogged(getContext()).token)) {
            Log.i("GINGU","VADO AL CARICO ORDINI");
            // With the reservation module on, both tabs are shown, and the orders tab starts
            // highlighted to match the first load below. Without it, the tab row is made
            // INVISIBLE, which hides it but keeps its space in the layout.
            if (CityGram.getModulo("PRENOTAZIONETAVOLI")){
                txtTitle.setText(Utility.mem().getLbl("ITUOIORDINIETAVOLI"));
                v.findViewById(R.id.tableLayoutTipo).setVisibility(View.VISIBLE);

                final Button bttOrdini=(Button) v.findViewById(R.id.bttOrdini);
                final Button bttPrenotazioni=(Button) v.findViewById(R.id.bttPrenotazioni);

                bttOrdini.setText(Utility.mem().getLbl("ORDINI"));
                bttPrenotazioni.setText(Utility.mem().getLbl("PRENOTAZIONI"));

                // The active tab has text colour ColorBg and a background multiplied by
                // ColorBgBtn. Color.parseColor throws unless both are valid colour strings such as
                // "#RRGGBB".
                bttOrdini.setTextColor(Color.parseColor(Utility.mem().ColorBg));
                bttOrdini.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);


                // Each tab click swaps the highlight, tags the active button 1 and the other 0,
                // and reloads, passing the clicked button as v. No tags are set before the first
                // click.
                bttOrdini.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        bttOrdini.setTextColor(Color.parseColor(Utility.mem().ColorBg));
                        bttOrdini.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
                        bttOrdini.setTag(1);

                        // The inactive tab gets black text and a light grey multiply filter.
                        bttPrenotazioni.setTextColor(Color.parseColor("#000000"));
                        bttPrenotazioni.getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
                        bttPrenotazioni.setTag(0);
                        loadData(v2,"ORDER");

                    }
                });
                bttPrenotazioni.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        bttPrenotazioni.setTextColor(Color.parseColor(Utility.mem().ColorBg));
                        bttPrenotazioni.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
                        bttPrenotazioni.setTag(1);

                        bttOrdini.setTextColor(Color.parseColor("#000000"));
                        bttOrdini.getBackground().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.MULTIPLY);
                        bttOrdini.setTag(0);
                        // Reservations are loaded only from this tab and from the reload after a
                        // cancel; the initial load below is always orders.
                        loadData(v2,"PRENO");

                    }
                });
            } else {
                txtTitle.setText(Utility.mem().getLbl("ITUOIORDINI"));
                v.findViewById(R.id.tableLayoutTipo).setVisibility(View.INVISIBLE);
            }

            // Runs whether or not the module is on, and matches the highlighted orders tab when
            // the tabs are shown.
            loadData(v,"ORDER");

            Custom fo= new Custom();

            // The title font is styled at size 24 only on the logged-in path; on the login path
            // the title keeps its inflated style.
            fo.setFontText(txtTitle,true,24);

        }else {
            showRequireLogin();
        }
        return v;
    }

}
