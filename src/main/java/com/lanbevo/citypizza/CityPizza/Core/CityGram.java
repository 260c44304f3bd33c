/*
 * Sends asynchronous form posts to the single service URL held in Utility.mem(), each naming an
 * action and usually the current IDLocation, and writes the parsed JSON replies into Utility.mem()
 * fields, lists and dialogs. Start-up runs as a chain: loadLocation fills location settings,
 * modules and delivery points, then either starts loadLabels and loadDayOpen, whose handlers
 * finish independently, or re-initialises the views at once. Registration, login and password
 * recovery report their outcome through Utility dialogs, and a successful login stores the
 * returned user and token through saveDataUtente. Static helpers wrap the Android Geocoder for
 * address lookups, and getModulo answers feature checks against the loaded modules.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields; all shared state lives in Utility.mem(), so any instance works on the same
 * data and results arrive only through callbacks, never as return values.
 */
public class CityGram {

    public CityGram() {}

    public void checkUserLogged(View vw, boolean gmainmenu) {

    }

    /**
     * Posts a recuperoPassword request with the trimmed email and current location. Each element
     * of the JSON array reply raises its own dialog: success when status is exactly "OK", an error
     * otherwise, so a two-element reply shows two dialogs. A null email throws at trim before any
     * request is made.
     */
    public void recuperaPwd(String emailuser, final Context context) {

        // When no connection is reported the message is shown, but execution still goes on to
        // build and send the post below.
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        // A new client is built for each call, with HTTP port 80 and HTTPS port 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.add("action", "recuperoPassword");
        params.add("email", emailuser.trim());
        params.add("IDLocation", Utility.mem().location);

        // The post returns at once; the handler below runs later, when the reply arrives.
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.i("GINGU LOC", responseString);

                try {
                    // A reply that is not a JSON array throws here and lands in the catch, which
                    // only logs, so the user sees no dialog in that case.
                    JSONArray arr = new JSONArray(responseString);

                    for (int i = 0; i < arr.length(); i++) {
                        String status = arr.getJSONObject(i).getString("status");

                        if (status.equals("OK")) {
                            Utility.mem().showDone(Utility.mem().getLbl("TITLERECPWDOK"), Utility.mem().getLbl("DESCRRECPWDOK"), context);

                        } else {
                            Utility.mem().showError(Utility.mem().getLbl("NOPWDREC"), context);
                        }
                    }

                } catch(Exception errLab) {
                    Log.i("ERRORE loadLabels", errLab.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures are only logged; no dialog is shown and nothing is retried.
                Log.i("GINGU LOC", "ERROR");
            }

        });
    }

    /**
     * Fetches the settings of Utility.mem().location and copies them into Utility.mem(). Every
     * object in the reply is applied in turn, so with several objects the last one's values
     * remain, and the start-up step at the end of the loop runs once per object.
     */
    public void loadLocation() {

        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.add("action", "getLocation");
        // Utility.mem().location must already hold the id to load, for example as set by
        // loadDataLocation.
        params.add("IDLocation", Utility.mem().location);

        Log.i("GINGU","RECUPERO LOCATION:"+Utility.mem().location+" ---- "+Utility.mem().urlService );

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.i("GINGU LOC", responseString);

                try {
                    JSONArray arr = new JSONArray(responseString);

                    for (int i = 0; i < arr.length(); i++) {

                        String url=arr.getJSONObject(i).getString("ImageUrl");
                        Utility.mem().logoUrl = url;
                        Utility.mem().locationName = arr.getJSONObject(i).getString("Name");
                        Utility.mem().logoUrl = arr.getJSONObject(i).getString("ImageUrl");
                        Utility.mem().ImageCopertina = arr.getJSONObject(i).getString("ImageCopertina");
                        Log.i("GINGU","URL:"+arr.getJSONObject(i).getString("ImageUrl"));
                        Utility.mem().locationAddress = arr.getJSONObject(i).getString("Indirizzo");

                        // These values are stored as the raw strings the service sends; no
                        // conversion or check is done here.
                        Utility.mem().servizioAttivo = arr.getJSONObject(i).getString("ServizioAttivo");
                        Utility.mem().testoAttesa = arr.getJSONObject(i).getString("TestoAttesa");
                        Utility.mem().urlPrivacy = arr.getJSONObject(i).getString("UrlPrivacy");

                        // getString throws for any missing key, which jumps to the catch: fields
                        // assigned so far stay set, while modules, delivery points and the
                        // start-up step are skipped.
                        Utility.mem().ColorBg=arr.getJSONObject(i).getString("ColorBg");
                        Utility.mem().ColorBgBtn=arr.getJSONObject(i).getString("ColorBgBtn");
                        Utility.mem().ColorDisabledBtn=arr.getJSONObject(i).getString("ColorDisabledBtn");
                        Utility.mem().ColorPrice=arr.getJSONObject(i).getString("ColorPrice");
                        Utility.mem().ColorTabBar=arr.getJSONObject(i).getString("ColorTabBar");
                        Utility.mem().ColorText=arr.getJSONObject(i).getString("ColorText");
                        Utility.mem().ColorTextBtn=arr.getJSONObject(i).getString("ColorTextBtn");
                        Utility.mem().ColorTxtBtnTrasparent=arr.getJSONObject(i).getString("ColorTxtBtnTrasparent");

                        // These four colours are fixed here and do not come from the service
                        // reply.
                        Utility.mem().ColorCart= "#d00000";
                        Utility.mem().ColorTxtCart= "#FFFFFF";
                        Utility.mem().ColorSection= "#DDDDDD";
                        Utility.mem().ColorTxtSection= "#333333";

                        // CoinSpin is optional; when absent, CoinsSpin keeps whatever value it
                        // already had. A non-integer value throws NumberFormatException, which the
                        // generic catch below also absorbs.
                        if (arr.getJSONObject(i).has("CoinSpin")) {
                            Utility.mem().CoinsSpin = Integer.parseInt(arr.getJSONObject(i).getString("CoinSpin"));
                        }

                        // TotStories is required and must be an integer string: "12" gives 12,
                        // while "12.0" throws and aborts the rest of the loop.
                        Utility.mem().TotStories = Integer.parseInt(arr.getJSONObject(i).getString("TotStories"));
                        Log.i("GINGU","STORIES:"+Utility.mem().TotStories);

                        Utility.mem().NumMinPietanze=Integer.parseInt(arr.getJSONObject(i).getString("NumMinPietanze"));
                        // ImportoMinimo is parsed with a dot decimal: "10.50" gives 10.5, while
                        // "10,50" throws.
                        Utility.mem().ImportoMinimo=Double.parseDouble(arr.getJSONObject(i).getString("ImportoMinimo"));

                        // getJSONArray is evaluated here, before the helper's own try, so a
                        // missing Moduli or PuntiConsegna key is caught by this handler rather
                        // than by the helper.
                        CityGram.this.caricaModuli(arr.getJSONObject(i).getJSONArray("Moduli"));

                        CityGram.this.caricaPuntiDiConsegna(arr.getJSONObject(i).getJSONArray("PuntiConsegna"));


                        // An empty label list is taken as the first load: labels and opening hours
                        // are requested and their handlers carry start-up on. When labels exist,
                        // the views are re-initialised and checkServizio(true) is called straight
                        // away.
                        if(Utility.mem().labels.size()==0) {
                            CityGram.this.loadLabels(false);
                            CityGram.this.loadDayOpen();
                        } else {
                            Utility.mem().ma.initAllView();
                            Utility.mem().ma.checkServizio(true);
                        }
                    }

                } catch(Exception errLab) {
                    Log.i("ERRORE loadLocation", errLab.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU LOC", "ERROR");
            }

        });
    }

    /**
     * Clears the shared delivery-point list first, so each load replaces rather than appends. A
     * JSON error part-way through leaves the entries parsed so far. NumberFormatException from
     * PrezzoExtra is not a JSONException, so it escapes to the caller's catch in loadLocation.
     */
    private void caricaPuntiDiConsegna(JSONArray punticonsegna) {
        Utility.mem().punticonsegna.clear();
        try {

            for(int i = 0; i < punticonsegna.length(); i++) {
                PuntoConsegna ss = new PuntoConsegna();
                ss.id = punticonsegna.getJSONObject(i).getString("IDPuntoConsegna");
                ss.nome = punticonsegna.getJSONObject(i).getString("PuntoConsegna");
                // PrezzoExtra arrives as a string, e.g. "1.50", which becomes 1.5.
                ss.prezzo = Double.parseDouble(punticonsegna.getJSONObject(i).getString("PrezzoExtra"));
                Utility.mem().punticonsegna.add(ss);

            }

        } catch (JSONException e) {
            Log.i("ERRORE loadPuntiConsegna", e.getMessage());
        }
    }

    /**
     * Rebuilds Utility.mem().moduli from scratch. Each module's code is the server's Name field,
     * and that is the value getModulo compares against.
     */
    private void caricaModuli(JSONArray moduli) {

        Log.i("GINGU","CARICO MODULI");
        Utility.mem().moduli.clear();
        try {

            for(int i = 0; i < moduli.length(); i++) {
                Modulo ss = new Modulo();
                ss.id = moduli.getJSONObject(i).getString("IDModulo");
                ss.code = moduli.getJSONObject(i).getString("Name");
                Utility.mem().moduli.add(ss);

            }

        } catch (JSONException e) {
            Log.i("ERRORE loadModuli", e.getMessage());
        }
    }

    /**
     * Returns true when a loaded module's code equals moduloStr exactly, including case. When the
     * isAggregatore string resource is "1" and idLocationAgg is non-empty, it searches
     * objLocation.moduli; otherwise it searches the list filled by caricaModuli. An empty list
     * gives false.
     */
    public static boolean getModulo(String moduloStr) {

        if(Utility.mem().ma.getResources().getString(R.string.isAggregatore) != null && Utility.mem().ma.getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().idLocationAgg.equals("")) {

            for(int i = 0; i < Utility.mem().objLocation.moduli.size(); i++) {

                if(Utility.mem().objLocation.moduli.get(i).code.equals(moduloStr)) return true;

            }

        } else {

            for(int i = 0; i < Utility.mem().moduli.size(); i++) {

                if(Utility.mem().moduli.get(i).code.equals(moduloStr)) return true;

            }
        }

        return false;
    }

    /**
     * Builds the opening-hours text from the day's Orari slots. For slots Dalle "12:00"/Alle
     * "14:00" and "19:00"/"23:00", strOrari becomes " 12:00 - 14:00  19:00 - 23:00 ", and
     * dataoraservizio becomes the label, a space, then that string. An empty Orari gives just the
     * label and a space.
     */
    private void setStrDataOraServizio(JSONObject jo) {

        try {
            // A missing GiornoSettimana key throws here, before anything is assigned, so
            // dataoraservizio keeps its previous value.
            Log.i("GINGU SEETT", jo.getString("GiornoSettimana"));
            JSONArray arr = jo.getJSONArray("Orari");
            String strOrari = "";

            for(int j = 0; j < arr.length(); j++) {
                strOrari = strOrari + " " + arr.getJSONObject(j).getString("Dalle") + " - " + arr.getJSONObject(j).getString("Alle") + " ";
            }

            Utility.mem().dataoraservizio = Utility.mem().getLbl("Servizio Attivo") + " " + strOrari;
            Log.i("GINGU","DAY:"+Utility.mem().dataoraservizio);

        } catch(Exception e) {
            Log.i("GINGU","ERROR Fascia date");
        }
    }


    /**
     * Requests the opening days for the current language and location and passes today's matching
     * entry to setStrDataOraServizio.
     */
    private void loadDayOpen() {

        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.add("action", "getDayOpen");
        params.add("IDLang", Utility.mem().lang);
        params.add("IDLocation", Utility.mem().location);

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.i("GINGU DAY OPEN", responseString);

                try {
                    JSONArray arr = new JSONArray(responseString);

                    // The Italian weekday arrays built here are only written to the log; the match
                    // below does not use them.
                    DateFormatSymbols dfs = new DateFormatSymbols(new Locale("it"));


                    String days[] = dfs.getShortWeekdays();
                    for (String day : days) {
                        Log.i("GIORNI",day+" " );
                    }

                    String weekdays[] = dfs.getWeekdays();
                    for (String day : weekdays) {
                        Log.i("GIORNIWD",day+" " );
                    }

                    // today's weekday name in Italian, matched against the service's day names
                    String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ITALIAN).format(new Date());

                    // Only the service text is lowercased, so the match is otherwise exact,
                    // accents included. If several entries match, the last one sets the text; if
                    // none match, dataoraservizio is left unchanged.
                    for(int i = 0; i < arr.length(); i++) {
                        if(dayOfTheWeek.equals(arr.getJSONObject(i).getString("GiornoSettimanaTxt").toLowerCase())) {
                            CityGram.this.setStrDataOraServizio(arr.getJSONObject(i));
                        }
                    }

                } catch (Exception errLab) {
                    Log.i("ERRORE getDayOpen", errLab.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }


    public void refreshFirebaseTopic(String tkn,Boolean rimuovi) {

    }

    /**
     * Subscribes to the general citypizza topic and, when a location id is set, to
     * "citypizza_location_" plus that id; for id "7" this gives "citypizza_location_7". Both
     * outcomes are only logged.
     */
    public void sistemaTopicFB() {

        FirebaseMessaging.getInstance().subscribeToTopic("citypizza")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i("FIREBASE CITYPIZZA", task.isSuccessful() ? "FIREBASE CITYPIZZA TOPIC OK" : "ERROR FIREBASE CITYPIZZA TOPIC OK");
                    }
                });

        if (!Utility.mem().location.equals("")) {
            FirebaseMessaging.getInstance().subscribeToTopic("citypizza_location_"+Utility.mem().location)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The location is read again when the task completes, so the logged
                            // name reflects the id at that moment, not at subscription time.
                            String msg = "FIREBASE TOPIC OK:citypizza_location_"+Utility.mem().location;
                            Log.i("FIREBASE CITYPIZZA", task.isSuccessful() ? msg : "ERROR FIREBASE LOCATION TOPIC OK");
                        }
                    });
        }


    }

    /**
     * Loads all labels for the current language and location. When locationChild is true they go into
     * labelsLocationChild, otherwise into labels. startApp receives !locationChild.
     */
    public void loadLabels(final Boolean locationChild) {

        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.add("action", "getAllLabel");
        params.add("IDLang", Utility.mem().lang);

        params.add("IDLocation", Utility.mem().location);
        // A random ts from 0 to 8999999 is added, so repeated label requests carry different
        // parameters; the value is not read back here.
        Random rand = new Random();
        int n = rand.nextInt(9000000);
        params.add("ts", n+"");


        Log.i("GINGU","CARICO LABEL");

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The target list is cleared as soon as any reply arrives, so a malformed reply
                // leaves it empty rather than holding the old labels.
                if(locationChild) {
                    Utility.mem().labelsLocationChild.clear();

                } else {
                    Utility.mem().labels.clear();

                }

                try {
                    JSONArray arr = new JSONArray(responseString);

                    for (int i = 0; i < arr.length(); i++) {
                        Label lab = new Label();
                        lab.code = arr.getJSONObject(i).getString("code");
                        lab.value = arr.getJSONObject(i).getString("value");
                        if(locationChild) {
                            Utility.mem().labelsLocationChild.add(lab);
                        } else {
                            Utility.mem().labels.add(lab);
                        }
                    }
                } catch(Exception errLab) {
                    Log.i("ERRORE loadLabels", errLab.getMessage());
                }

                // startApp runs after parsing even when parsing failed. It is not reached on
                // transport failure, where onFailure only logs.
                Utility.mem().ma.startApp(!locationChild);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR LABEL");
            }
        });
    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first. The call is synchronous.
     * It returns null for a null list, an empty list or an IOException.
     */
    public static LatLng getLocationFromAddress(Context context,String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }

            if(address.size() > 0) {
                Address location = address.get(0);
                p1 = new LatLng(location.getLatitude(), location.getLongitude() );
            }



        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    /**
     * Returns the first match's first address line. Callers must tell apart null, meaning no
     * match, and an empty string, meaning the lookup failed with an IOException.
     */
    public static String searchAddress(Context context, String cityname) {
        Geocoder mGeocoder = new Geocoder(context);
        try {
            List<Address> addresses = mGeocoder.getFromLocationName(cityname, 5);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the first match's house number. The result may also be null when that match carries
     * no house number.
     */
    public static String getHouseNumber(Context context, String street) {
        Geocoder mGeocoder = new Geocoder(context);
        try {
            List<Address> addresses = mGeocoder.getFromLocationName(street, 5);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getSubThoroughfare();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts a registerUser request built from the given User and password. The result is shown
     * through a dialog, and no user data is stored here.
     */
    public void registraUtente(final User usr, String pwd,final Context context) {

        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();

        params.add("action", "registerUser");
        // With the isAggregatore resource "1" and a non-empty aggregatore, that id is sent as
        // IDLocation instead of the current location; doLogin uses the same rule.
        if (Utility.mem().ma.getResources().getString(R.string.isAggregatore) != null && Utility.mem().ma.getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().aggregatore.equals("")) {
            params.add("IDLocation",Utility.mem().aggregatore);
        } else {
            params.add("IDLocation",Utility.mem().location);
        }
        params.add("name", usr.nome);
        params.add("surname", usr.cognome);
        params.add("email", usr.email);
        params.add("pwd", pwd);
        params.add("phone", usr.phone);
        params.add("address", usr.address);
        // The language sent is the defaultLang string resource, not Utility.mem().lang.
        params.add("language",Utility.mem().ma.getResources().getString(R.string.defaultLang));

        // The delivery point is optional and is sent only when the user has one.
        if(usr.puntoConsegna!=null) {
            params.add("IDPuntoConsegna", usr.puntoConsegna.id);
        }

        Random r = new Random();
        int Low = 10;
        int High = 300;
        // nextInt(290) yields 0 to 289, so adding 10 gives 10 to 299; for surname "Sur", name
        // "Nam" and a draw of 47, the username sent is "SurNam57".
        int Result = r.nextInt(High-Low) + Low;
        String strRandom = "" + Result;

        params.add("username", usr.cognome+usr.nome+strRandom);

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);

                try {
                    JSONArray arr = new JSONArray(responseString);

                    for (int i = 0; i < arr.length(); i++) {

                        String status = arr.getJSONObject(i).getString("status");

                        // Only the part of status before the first "|" is tested. An empty status
                        // makes nextToken throw, which the catch turns into the ERRORLOGIN error.
                        StringTokenizer st1 = new StringTokenizer(status, "|");
                        String token = st1.nextToken();

                        if(token.equals("OK")) {

                            // showDoneRegistrati receives the label keys themselves, not values
                            // resolved through getLbl.
                            Utility.mem().showDoneRegistrati("TITLELOGINOK", "LOGINOK", context);

                        } else {
                            // On rejection the server's own message text is shown; a missing
                            // message key falls through to the catch.
                            String msg = arr.getJSONObject(i).getString("message");
                            Utility.mem().showError(msg, context);
                        }
                    }

                } catch(Exception errLab) {
                    Log.i("ERRORE loginUser", errLab.getMessage()+" "+errLab.getStackTrace());
                    Utility.mem().showError(Utility.mem().getLbl("ERRORLOGIN"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }

        });
    }

    /**
     * Logs in with either a password or an external identity (typelogin, idExt, tokenExt, plus
     * profile fields), all sent as given. On success it saves the returned user and shows the
     * login-done dialog, passing closeOnTheEnd. On rejection or a bad reply it shows an error and,
     * when the LOGINFACEBOOK module is loaded, logs out of Facebook.
     */
    public void doLogin(String username, String pwd,final Context context,Boolean closeOnTheEnd,String typelogin,String idExt,String tokenExt,String nome,String cognome,String email,String telefono) {

        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();

        params.add("action", "loginUser");

        if (Utility.mem().ma.getResources().getString(R.string.isAggregatore) != null && Utility.mem().ma.getResources().getString(R.string.isAggregatore).equals("1") && !Utility.mem().aggregatore.equals("")) {
            params.add("IDLocation",Utility.mem().aggregatore);
        } else {
            params.add("IDLocation",Utility.mem().location);
        }
        params.add("username", username);
        params.add("pwd", pwd);
        params.add("typeLogin", typelogin);
        params.add("idExt", idExt);
        params.add("tokenExt", tokenExt);
        params.add("Nome", nome);
        params.add("Cognome", cognome);
        params.add("Email", email);
        params.add("Telefono", telefono);


        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // the response carries the session token, so its body is not logged
                Log.i("GINGU", "LOGIN RESPONSE");

                try {
                    JSONArray arr = new JSONArray(responseString);

                    for (int i = 0; i < arr.length(); i++) {

                        String status = arr.getJSONObject(i).getString("status");
                        // The user fields are read before status is checked, so even a rejection
                        // must carry a user array whose first element has every key. Otherwise the
                        // catch shows ERRORLOGINUSER instead of the server's message.
                        JSONArray usr=arr.getJSONObject(i).getJSONArray("user");
                        String role = usr.getJSONObject(0).getString("Role");
                        String surname = usr.getJSONObject(0).getString("Surname");
                        String phone = usr.getJSONObject(0).getString("Phone");
                        String address = usr.getJSONObject(0).getString("Address");
                        String idperson = usr.getJSONObject(0).getString("IDPerson");
                        String idpuntoconsegna = usr.getJSONObject(0).getString("IDPuntoConsegna");
                        String idLocali = usr.getJSONObject(0).getString("IDLocali");
                        String puntoconsegna = usr.getJSONObject(0).getString("PuntoConsegna");
                        // nome holds the full "Name Surname" string, while the surname alone also
                        // goes into cognome.
                        String nome = usr.getJSONObject(0).getString("Name")+" "+usr.getJSONObject(0).getString("Surname");

                        // The status format is "OK|<token>": "OK|abc" gives token "OK" and session
                        // token "abc". An "OK" without a second part throws at the next nextToken
                        // and ends in the catch.
                        StringTokenizer st1 = new StringTokenizer(status, "|");
                        String token = st1.nextToken();

                        if(token.equals("OK")) {

                            String tkn = st1.nextToken();

                            User us = new User();
                            us.token = tkn;
                            // An empty username with a non-empty email, as in an external login,
                            // stores the email parameter; otherwise the username is stored as the
                            // email.
                            if (username.equals("") && !email.equals("")) {
                                us.email = email;
                            } else {
                                us.email = username;
                            }
                            us.id = username;
                            us.role = role;
                            us.nome = nome;
                            us.phone = phone;
                            us.cognome = surname;
                            us.address = address;
                            // This second assignment wins, so id ends up holding IDPerson, not the
                            // username.
                            us.id = idperson;
                            us.idLocali=idLocali;
                            // A delivery point is kept only when both its id and its name are
                            // non-empty; otherwise an empty PuntoConsegna is set, so puntoConsegna
                            // is never null here.
                            if(!idpuntoconsegna.equals("") && !puntoconsegna.equals("")) {
                                PuntoConsegna ss = new PuntoConsegna();
                                ss.id = idpuntoconsegna;
                                ss.nome = puntoconsegna;

                                us.puntoConsegna = ss;

                            } else {
                                us.puntoConsegna =new PuntoConsegna();
                            }

                            // The user is saved before the success dialog is shown.
                            Utility.mem().saveDataUtente(us, context);

                            Utility.mem().showDoneLogin("TITLELOGINOK", "ACCESSOOK", context,closeOnTheEnd);

                        } else {

                            // The Facebook session is ended only when the LOGINFACEBOOK module is
                            // loaded; sdkInitialize is called before LoginManager is used.
                            if(CityGram.getModulo("LOGINFACEBOOK")) {

                                Log.i("GINGU","RIMUOVO FB:");
                                FacebookSdk.sdkInitialize(Utility.mem().ma);
                                LoginManager.getInstance().logOut();
                                Log.i("GINGU","RIMOSSO FB:");

                            }

                            String msg = arr.getJSONObject(i).getString("message");
                            Utility.mem().showError(msg, context);
                        }
                    }

                } catch(Exception errLab) {
                    Log.i("ERRORE loginUser", errLab.getMessage());

                    // A malformed reply shows the generic ERRORLOGINUSER label and applies the
                    // same Facebook logout as a rejection.
                    Utility.mem().showError(Utility.mem().getLbl("ERRORLOGINUSER"), context);

                    if(CityGram.getModulo("LOGINFACEBOOK")) {

                        Log.i("GINGU","RIMUOVO FB:");
                        FacebookSdk.sdkInitialize(Utility.mem().ma);
                        LoginManager.getInstance().logOut();
                        Log.i("GINGU","RIMOSSO FB:");

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures are only logged, so the user receives no dialog.
                Log.i("GINGU", "ERROR");

            }
        });
    }

    /**
     * Copies the location id, name and description from the crtLocationId, crtLocName and
     * crtLocDescr string resources, read through Utility.mem().ma. The requests above send this
     * location id as IDLocation.
     */
    public void loadDataLocation(MainActivity ma) {

        Utility.mem().location=Utility.mem().ma.getString(R.string.crtLocationId);
        Utility.mem().locationName=Utility.mem().ma.getString(R.string.crtLocName);
        Utility.mem().locationDescr=Utility.mem().ma.getString(R.string.crtLocDescr);

    }
}
