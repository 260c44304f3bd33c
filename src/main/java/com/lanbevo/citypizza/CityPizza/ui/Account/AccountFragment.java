/*
 * Shows the account screen in one of two layouts, chosen by whether a stored user with a non-empty
 * token exists. For that user it fills the dettagli list with email, phone, address and an
 * optional puntoConsegna row and binds it to a ListView, either at once or after a getUser server
 * call that may add coin and credit rows. Otherwise it shows register, login and password recovery
 * buttons. When the LOGINFACEBOOK module is on, a Facebook login button reports through a
 * CallbackManager that onActivityResult feeds, and a Graph "me" request then asks for a phone
 * number before calling Utility.checkLogin. Colours, labels and the logged user all come from the
 * shared Utility.mem() state.
 */
package com.lanbevo.citypizza.CityPizza.ui.Account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.UserDetail;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.SpinWheel.SpinWheelActivity;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;
import com.lanbevo.citypizza.CityPizza.Utente.UserDetailListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    /**
     * Root view of whichever layout onCreateView inflated; sistemaButtonFb finds its buttons
     * through it, so it must be set before that call.
     */
    View crtView;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Layout of the logged-in branch. fillData looks up the list inside it, and
     * caricaPrimaIDettagli compares against it to drop replies meant for an earlier view. The
     * not-logged-in branch leaves it unchanged.
     */
    View generalView;

    /**
     * Created only in initFacebook when LOGINFACEBOOK is on, and replaced each time the view is
     * built; onActivityResult passes login results to it.
     */
    private CallbackManager callbackManager;


    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        // Values go through the arguments bundle rather than constructor parameters, so they are
        // still there when the system re-creates the fragment with the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);


        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the constructor directly instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = null;
        // Logged-in means a stored user whose token is not the empty string. A stored user with
        // token "" takes the not-logged-in branch, like a missing user.
        if(Utility.mem().getUserLogged(getContext())!=null && !Utility.mem().getUserLogged(getContext()).token.equals("")) {
            root = initUserLogged( inflater, container);
            // crtView is assigned before initFacebook and sistemaButtonFb, which read buttons from
            // the current root.
            crtView=root;
            initFacebook(root);
            sistemaButtonFb();
        } else {
            root = initUserNotLogged(inflater, container);
            crtView=root;
            initFacebook(root);
        }
        // Only when the isAggregatore string resource is "1" and an address is stored: the action
        // bar gets the address as title and is then hidden, and on API 21+ the fullscreen window
        // flag is cleared.
        if(getResources().getString(R.string.isAggregatore)!=null && getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().myAddress.equals("")) {
            Utility.mem().ma.getSupportActionBar().setTitle(Utility.mem().myAddress);
            Utility.mem().ma.getSupportActionBar().hide();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Utility.mem().ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Asks the parent to redraw after the new root was chosen.
        container.invalidate();

        return root;
    }

    /**
     * Forwards every result to the Facebook CallbackManager, which routes the login button's
     * result to the FacebookCallback registered in initFacebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("GINGU","ONACTIVITYRESULT");
        Log.i("GINGU",Utility.mem().ma+"");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.v("GINGU", "onActivityResult called requestCode "+requestCode+" resultCode "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs only with LOGINFACEBOOK on. With no current Facebook token the app logout button
     * bttEsci is shown and the Facebook button hidden; with a token it is the other way round.
     * INVISIBLE keeps each hidden button's space in the layout.
     */
    private void sistemaButtonFb() {
        if (CityGram.getModulo("LOGINFACEBOOK")) {
            if (AccessToken.getCurrentAccessToken() == null) {
                // already logged out
                crtView.findViewById(R.id.bttEsci).setVisibility(View.VISIBLE);
                crtView.findViewById(R.id.login_button).setVisibility(View.INVISIBLE);
            } else {
                crtView.findViewById(R.id.login_button).setVisibility(View.VISIBLE);
                crtView.findViewById(R.id.bttEsci).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Sends an asynchronous Graph "me" request for the current token. Its callback offers the
     * phone prompt only when no app user with a token is stored and a Facebook token exists. It is
     * called both when initFacebook finishes its setup and after each successful login.
     */
    private void fetchProfile(){
        Log.i("GINGU","ACCESS FB:"+ AccessToken.getCurrentAccessToken());
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // A new tracker is built on each completed request; when the current token
                        // turns null it logs the app user out and switches to the home item.
                        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                            @Override
                            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                                // Logs the user out when the Facebook session ends
                                if (currentToken == null) {
                                    Log.i("GINGU", "LOGOUT FACEBOOOOK");
                                    Utility.mem().logoutUser();
                                    Utility.mem().ma.cambiaFragment(R.id.navigation_home);
                                }
                            }
                        };

                        try {
                            // Example: no stored user, but a Facebook session from an earlier
                            // launch is still active, so the dialog opens when the screen is
                            // shown.
                            if( ( Utility.mem().getUserLogged(getContext())==null || Utility.mem().getUserLogged(getContext()).token.equals("")) && AccessToken.getCurrentAccessToken()!=null) {
                                Custom custom = new Custom();
                                // The custom view holds one EditText whose hint is the PHONE
                                // label; its text is passed to checkLogin when the positive button
                                // is pressed.
                                final LinearLayout layout = new LinearLayout(Utility.mem().ma);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                final EditText edt = new EditText(Utility.mem().ma);
                                edt.setHint(Utility.mem().getLbl("PHONE")+"...");
                                layout.addView(edt);
                                // ColorBgBtn must be a colour string that Color.parseColor
                                // accepts; otherwise it throws and the outer catch only logs it,
                                // so no dialog appears.
                                int colore = Color.parseColor(Utility.mem().ColorBgBtn);
                                MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(Utility.mem().ma)
                                        .setTitle(custom.getCustomFont(Utility.mem().getLbl("PRENDITELTITLE"),true))
                                        .setDescription(custom.getCustomFont(Utility.mem().getLbl("PRENDITELBODY"),false))
                                        .setStyle(Style.HEADER_WITH_TITLE)
                                        .setHeaderColorInt(colore)
                                        .setCustomView(layout, 20, 10, 20, 10)
                                        .setPositiveText(custom.getCustomFont(Utility.mem().getLbl("ENTRA"),true))
                                        .setNegativeText(custom.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                try {
                                                    // Sends the Facebook id, the token, first name, last
                                                    // name and email from the Graph reply plus the typed
                                                    // phone. If the reply lacks a field, for example
                                                    // email when that permission was declined, getString
                                                    // throws and the catch logs it without calling
                                                    // checkLogin.
                                                    Utility.checkLogin(Utility.mem().ma, "", "", false, "FACEBOOK", object.getString("id"), AccessToken.getCurrentAccessToken().getToken(), object.getString("first_name"), object.getString("last_name"), object.getString("email"), edt.getText().toString());
                                                } catch(Exception e) {
                                                    Log.i("GINGU", "FACEBOOK: " + e.getMessage());
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }catch(Exception e){
                            Log.i("GINGU","FACEBOOK: "+e.getMessage());
                        }
                    }
                });
        // These fields are the ones the callback reads; id, first_name, last_name and email must
        // be listed here for getString to find them.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Wires the Facebook login button only when LOGINFACEBOOK is on; otherwise nothing is set up
     * and callbackManager stays unset.
     */
    private void initFacebook(View view) {
        Log.i("GINGU","PROVO MOSTRO BOTTONE FRAGMENT");
        if( CityGram.getModulo("LOGINFACEBOOK") ) {
            Log.i("GINGU", "MOSTRO BOTTONE");
            final LoginButton button=((LoginButton) view.findViewById(R.id.login_button));
            button.setVisibility(View.VISIBLE);
            callbackManager = CallbackManager.Factory.create();

            LoginButton loginButton = (LoginButton) view.findViewById(R.id.login_button);
            // Requests friends, public profile and email read permissions on login.
            loginButton.setReadPermissions("user_friends", "public_profile", "email");
            // Tying the button to this fragment makes the login result arrive in this fragment's
            // onActivityResult, which hands it to callbackManager.
            loginButton.setFragment(this);
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i("GINGU", "FACBOOOOOOOOOOOO LOGIN");
                    Log.i("GINGU", loginResult.getAccessToken().getUserId());
                    // Loads the Profile for the new token asynchronously; fetchProfile below runs
                    // its own Graph request and does not wait for it.
                    Profile.fetchProfileForCurrentAccessToken();

                    fetchProfile();
                }

                @Override
                public void onCancel() {
                    Log.i("GINGU", "FACEBOOK CANCEL");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.i("GINGU", "FACBOOOOOOOOOOOO ERROR");
                }
            });

            // Runs at once too, so a Facebook session that is already active triggers the phone
            // prompt without pressing the button.
            fetchProfile();
        }
    }


    /**
     * Inflates the logged-in layout, fills dettagli and either binds it or leaves binding to the
     * server reply, then styles and wires the logout and password buttons. The caller has already
     * checked that the logged user is not null.
     */
    private View initUserLogged(LayoutInflater inflater, ViewGroup container) {
        generalView = inflater.inflate(R.layout.activity_user_logged, container, false);
        TextView txtTitle = (TextView)generalView.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorText));
        User user =  Utility.mem().getUserLogged(getContext());
        txtTitle.setText(user.nome);

        // dettagli is a field that outlives each view, so it is emptied first; without this a
        // rebuilt view would show every row twice.
        dettagli.clear();
        UserDetail det = new UserDetail();
        det.type = "EMAIL";
        det.icon = R.drawable.email;
        det.value = user.email;
        dettagli.add(det);

        det = new UserDetail();
        det.type = "PHONE";
        det.icon = R.drawable.phone;
        det.value = user.phone;
        dettagli.add(det);


        det = new UserDetail();
        det.type = "ADDRESS";
        det.icon = R.drawable.address;
        det.value = user.address;
        dettagli.add(det);

        // The puntoConsegna row is added only when one is set and its nome is not empty.
        if(user.puntoConsegna != null && !user.puntoConsegna.nome.equals("")) {
            det = new UserDetail();
            det.type = "PUNTOCONSEGNA";
            det.icon = R.drawable.address;
            det.value = user.puntoConsegna.nome;
            dettagli.add(det);
        }
        // With COINPREMI on, the list is bound once the server replies (with the coin and credit
        // rows when the reply has them). Otherwise it is bound at once with the basic rows.
        if(CityGram.getModulo("COINPREMI"))
            caricaPrimaIDettagli();
        else fillData();


        Button bttLogout = (Button)generalView.findViewById(R.id.bttEsci);

        bttLogout.setText(Utility.mem().getLbl("ESCI"));
        bttLogout.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        // MULTIPLY tints the button's existing background with ColorBg instead of replacing the
        // drawable.
        bttLogout.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);

        bttLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom custom = new Custom();

                // Logout asks for confirmation first; only the positive button logs out.
                MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(getContext())
                        .setDescription(custom.getCustomFont(Utility.mem().getLbl("CONFERMALOGOUT"),false))
                        .setTitle(custom.getCustomFont(Utility.mem().getLbl("USCIRE"),true))
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setIcon(R.drawable.warningb)
                        .setHeaderColor(R.color.warning)
                        .withDarkerOverlay(true)
                        .setPositiveText(custom.getCustomFont(Utility.mem().getLbl("ESCI"),true))
                        .setNegativeText(custom.getCustomFont(Utility.mem().getLbl("ANNULLA"),true))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The user is logged out before the fragment switch, so the home
                                // screen sees no logged user.
                                Utility.mem().logoutUser();
                                Utility.mem().ma.cambiaFragment(R.id.navigation_home);
                            }
                        })
                        .show();
            }
        });

        // This button is labelled RECPWD and opens the same password recovery dialog as the
        // not-logged-in layout.
        Button bttCambiaPwd = (Button)generalView.findViewById(R.id.bttCambiaPwd);
        bttCambiaPwd.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        bttCambiaPwd.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);
        bttCambiaPwd.setText(Utility.mem().getLbl("RECPWD"));
        bttCambiaPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showLoginRecuperaPassword(getContext());
            }
        });


        // Fonts are applied after the texts are set, to the title and both buttons.
        Custom custom = new Custom();
        custom.setFontText(txtTitle, true, 24);
        custom.setFontButton(bttCambiaPwd,true,24,true);
        custom.setFontButton(bttLogout,false,24,true);


        return generalView;
    }
    /**
     * Shared by initUserLogged, the getUser reply and the list adapter. Row order is EMAIL, PHONE,
     * ADDRESS, then PUNTOCONSEGNA, COIN and CREDITO when present.
     */
    final List<UserDetail> dettagli = new ArrayList<UserDetail>();
    /**
     * Posts the user's token to the getUser action and adds coin and credit rows from the first
     * object of the JSON array reply before binding the list. Each outcome reaches fillData,
     * except replies that arrive for an earlier view or after the fragment lost its context in the
     * error paths.
     */
    private void caricaPrimaIDettagli() {
        // Without connectivity a message is shown; the request below is still sent.
        if(!Utility.hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // Arguments are the library's fix-no-HTTP-response flag, off here, and the HTTP and HTTPS
        // ports 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams rp = new RequestParams();
        rp.add("token", Utility.mem().getUserLogged(getContext()).token);
        // A reply to a request made for an earlier view of this fragment is ignored.
        final View requestView = generalView;

        client.post(Utility.mem().urlService+"?action=getUser",rp,new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGUUSER","RESULT:"+responseString+Utility.mem().urlService);
                if (requestView != generalView) return;
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(responseString);

                    // An empty array adds no rows; fillData still binds the basic rows.
                    if( jsonArray.length()>0 ) {
                        UserDetail det = new UserDetail();
                        det.type = "COIN";
                        det.icon = R.drawable.salvadanaio;

                        // TotCoins arrives as a string and must parse as an integer. A value such
                        // as "12.5" throws here, and the catch binds the list without the coin and
                        // credit rows. The parsed count is also stored on the shared user.
                        int nc = Integer.parseInt(jsonArray.getJSONObject(0).getString("TotCoins"));
                        Utility.mem().u.coins=nc;

                        // The row shows the COINSCOLLEZIONATI label, a separator character and the
                        // raw TotCoins string.
                        det.value = Utility.mem().getLbl("COINSCOLLEZIONATI") + " \uD83D\uDC49 " + jsonArray.getJSONObject(0).getString("TotCoins");

                        dettagli.add(det);

                        UserDetail credito = new UserDetail();
                        credito.type = "CREDITO";
                        credito.icon = R.drawable.salvadanaio;


                        // The COIN row is already in dettagli at this point. If TotCredito does
                        // not parse, the catch binds the list with the COIN row but without a
                        // credit row. Example: "0" stores 0 and adds nothing, while "3.5" adds a
                        // row formatted by getPriceFormat.
                        Double dc = Double.parseDouble(jsonArray.getJSONObject(0).getString("TotCredito"));
                        Utility.mem().u.credito=dc;

                        // the remaining credit is listed only when positive
                        if( dc>0 ) {
                            credito.value = Utility.mem().getLbl("CREDITORESIDUO") + " \uD83D\uDC49 " + Utility.getPriceFormat(dc);
                            dettagli.add(credito);
                        }
                    }
                    fillData();

                } catch (Exception e) {
                    Log.i("ERRORE JsonARRAY","" + e.getMessage());
                    // fillData needs a context for the adapter, so it is skipped when the fragment
                    // is no longer attached.
                    if (getContext() != null) fillData();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is bound with the basic rows only.
                Log.i("GINGU","ERROR");
                if (requestView == generalView && getContext() != null) fillData();
            }
        });


    }

    /**
     * Builds a new adapter over the live dettagli list on each call and binds it to listUserDetail
     * inside generalView, so rows added before the call appear.
     */
    private void fillData() {
        ListView lv = (ListView)generalView.findViewById(R.id.listUserDetail);

        UserDetailListAdapter adapter =
                new UserDetailListAdapter(getContext(),dettagli,100,R.layout.userdetail_list_layout);


        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("GINGU","CLICCATOOO");
                // Only a COIN row reacts, and only with the COINSPINWHEEL module on; other rows
                // only log the click.
                if( dettagli.get(position).type.equals("COIN") && CityGram.getModulo("COINSPINWHEEL")  ) {
                    Log.i("GINGU","SPINNNNN");

                    // A fresh Ordine replaces the shared one before the spin wheel opens.
                    Utility.mem().ordine = new Ordine();
                    Intent i = new Intent(FacebookSdk.getApplicationContext(), SpinWheelActivity.class);
                    startActivity(i);

                }
            }
        });

    }

    /**
     * Inflates the layout for users who are not logged in and sets the labels, colours and click
     * handlers of its three buttons and two texts.
     */
    private View initUserNotLogged(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_accedi, container, false);
        TextView txtIntro = (TextView) root.findViewById(R.id.txtIntro);
        txtIntro.setText(Utility.mem().getLbl("CISIAMO"));
        txtIntro.setTextColor(Color.parseColor(Utility.mem().ColorText));

        TextView txtOppure = (TextView)root.findViewById(R.id.txtOppure);
        txtOppure.setText(Utility.mem().getLbl("OPPURE"));
        txtOppure.setTextColor(Color.parseColor(Utility.mem().ColorText));


        Button btnRegistrati = (Button)root.findViewById(R.id.bttRegistrati);
        btnRegistrati.setText(Utility.mem().getLbl("REGISTRATIBTT"));
        btnRegistrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriRegistrati();
            }
        });
        btnRegistrati.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        btnRegistrati.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        Button btnAccedi = (Button)root.findViewById(R.id.bttAccedi);
        btnAccedi.setText(Utility.mem().getLbl("ACCEDI"));
        btnAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
            }
        });
        btnAccedi.setTextColor(Color.parseColor(Utility.mem().ColorTextBtn));
        btnAccedi.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

        Button btnRecuperaPassword = (Button)root.findViewById(R.id.bttPasswordDimenticata);
        btnRecuperaPassword.setText(Utility.mem().getLbl("RECPWD"));
        btnRecuperaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showLoginRecuperaPassword(getContext());
            }
        });
        btnRecuperaPassword.setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        btnRecuperaPassword.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);


        Custom custom = new Custom();

        // The same views are looked up again here only to apply fonts: 24 for register and login,
        // 20 for password recovery, 22 and 18 for the two texts.
        btnRegistrati = (Button)root.findViewById(R.id.bttRegistrati);
        custom.setFontButton(btnRegistrati,true,24,true);

        btnAccedi = (Button)root.findViewById(R.id.bttAccedi);
        custom.setFontButton(btnAccedi,true,24,true);

        btnRecuperaPassword = (Button)root.findViewById(R.id.bttPasswordDimenticata);
        custom.setFontButton(btnRecuperaPassword,false,20,true);

        txtIntro = (TextView) root.findViewById(R.id.txtIntro);
        custom.setFontText(txtIntro,true,22);

        txtOppure = (TextView) root.findViewById(R.id.txtOppure);
        custom.setFontText(txtOppure,true,18);


        root.invalidate();

        return root;
    }

    /**
     * Delegates to Utility.showLoginDialog with this fragment's context and false as its flag.
     */
    private void showLoginDialog() {
        Utility.showLoginDialog(this.getContext(),false);
    }


    /**
     * Opens RegistratiActivity as a new activity on top of the current one.
     */
    private void apriRegistrati() {
        Intent myIntent = new Intent(getContext(), RegistratiActivity.class);
        startActivity(myIntent);
    }


}
