/*
 * Holds the app's shared state in one lazily built instance returned by mem(), along with helpers
 * that read or change that state: label lookup, the user session, dialogs, formatting, and small
 * graphics and intent tasks. mem() creates the instance on its first call and can repoint the
 * service URLs to a base path supplied by Custom. getLbl, and through it every dialog built here,
 * uses the ma field as its context, as do price formatting and the preference writes, so ma must
 * be set to the main activity before any of them runs. The logged-in user is stored in the
 * "UserLogged" preferences and cached in u. saveDataUtente and logoutUser rewrite those
 * preferences and move Firebase topic subscriptions, while getUserLogged rebuilds the cache when
 * it is empty.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.Order.PietanzaDetailActivity;
import com.lanbevo.citypizza.CityPizza.R;
import com.lanbevo.citypizza.CityPizza.Utente.RegistratiActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Callers share one instance through mem(), so any field set in one screen is seen by all other
 * screens for the life of the process.
 */
public class Utility {

    /**
     * These three defaults are kept only when Custom returns an empty base path; otherwise mem()
     * replaces all three on first creation.
     */
    public String urlService = "https://www.app-backend.example/admin/phpService/AppServices.php";
    public String baseURL = "https://www.app-backend.example/";
    public String baseURLimage = "https://www.app-backend.example/admin/app_images/";
    /**
     * Label code/value pairs read by getLbl when the build is not an aggregator or no child
     * location is selected.
     */
    public List<Label> labels = new ArrayList<>();
    /**
     * Label list that getLbl searches instead of labels when the isAggregatore resource is "1" and
     * idLocationAgg is non-empty.
     */
    public List<Label> labelsLocationChild = new ArrayList<>();
    public List<Modulo> moduli = new ArrayList<>();
    public List<PuntoConsegna> punticonsegna = new ArrayList<>();
    public Ordine ordine = new Ordine();
    public String lang = "ITA";
    public String location = "";
    public String aggregatore = "";
    public String lat = "";
    public String lon = "";
    public String logoUrl = "";
    public String ImageCopertina = "";
    public String locationName = "";
    public String locationDescr = "";
    public String locationAddress = "";
    public String urlPrivacy = "";
    public String ColorBg = "#FFFFFF";
    public String ColorBgBtn = "";
    public String ColorDisabledBtn = "";
    public String ColorPrice = "";
    public String ColorTabBar = "";
    public String ColorText = "";
    public String ColorTextBtn = "";
    public String ColorTxtBtnTrasparent = "";
    public String ColorCart = "#d00000";
    public String ColorTxtCart = "#FFFFFF";
    public String ColorSection = "#DDDDDD";
    public String ColorTxtSection = "#333333";
    public int CoinsSpin = 0;
    public int TotStories = 0;
    public String servizioAttivo = "0";
    public String testoAttesa = "";
    public String dataoraservizio = "";
    public Boolean riavvolgi = false;
    public boolean loadingTopStories = false;
    public Boolean allineaTopicFB = true;
    public int NumMinPietanze = 0;
    public double ImportoMinimo = 0;
    /**
     * Main activity used as the default context by getLbl, the dialogs without a context argument,
     * getPriceFormat and the preference writers; these dereference it directly, so it must be
     * assigned first.
     */
    public MainActivity ma;

    public String currentOrderType = "";
    public String currentTipoMenu = "";
    public String currentOtherTypeMenu = "";

    public String richiediFattura = "";
    public String extraData1 = "";
    public String extraData2 = "";
    public String extraData3 = "";

    /**
     * Cached logged-in user. A null value tells getUserLogged to rebuild the user from preferences
     * on its next call.
     */
    public User u;

    private static Utility _instance = null;

    /**
     * Builds the instance on first use, then reads Custom's base path once. A non-empty path has
     * the fixed suffixes appended directly, so it needs its trailing separator: a path "P/" yields
     * "P/admin/phpService/AppServices.php" and "P/admin/app_images/". Later calls return the same
     * object and do not reread the path.
     */
    public static Utility mem() {
        if (_instance == null) {
            _instance = new Utility();
            Custom cp = new Custom();
            String setpath = cp.getBasePath();
            if (!setpath.equals("")) {
                _instance.urlService = setpath + "admin/phpService/AppServices.php";
                _instance.baseURL = setpath;
                _instance.baseURLimage = setpath + "admin/app_images/";
            }
        }
        return _instance;
    }


    public PietanzaDetailActivity pda;
    public PuntoConsegna crtPuntoConsegna;

    public LatLng myLocation;
    public String myAddress = "";
    public Location objLocation;
    /**
     * Request code passed to requestPermissions. The grant result comes back to the activity's
     * permission callback with this value.
     */
    private static final int REQUEST_PHONE_CALL = 1;

    /**
     * A non-empty value switches getLbl to labelsLocationChild in aggregator builds.
     */
    public String idLocationAgg = "";

    /**
     * Places the call only when CALL_PHONE is already granted. Otherwise it requests the
     * permission and returns without calling, so the caller has to invoke it again after the
     * grant.
     */
    public void makeACall(String number, Context ctx, Activity act) {
        // The string is parsed unchanged, so callers must pass a complete URI, for example one
        // using the tel: scheme, for ACTION_CALL to resolve.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
        if (ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PHONE_CALL);
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * Only writes a log line; nothing is scheduled or shown.
     */
    public static void addLocalNotification() {
        Log.i("GINGU", "AGGIUNGO NOTIFICA");
    }

    /**
     * Reformats a "dd-MM-yyyy hh:mm" string to a weekday, day, month and year display form in the
     * device locale, dropping the time. Input that fails to parse is logged and yields an empty
     * string.
     */
    public static String getDataUmana(String data) {
        String data_umana = "";
        try {
            // hh is the 12-hour field, but the time is discarded in the output, so only the date
            // part affects the result.
            SimpleDateFormat objSDF = new SimpleDateFormat("dd-MM-yyyy hh:mm", Locale.getDefault());
            Date objData = null;
            objData = objSDF.parse(data);
            SimpleDateFormat objOutSDF = new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault());
            data_umana = objOutSDF.format(objData);
        } catch (Exception ex) {
            Log.i("CITYGRAM", "ERROR:" + ex.getMessage() + " " + ex.getStackTrace());
        }
        return data_umana;
    }

    /**
     * Same reformatting as the single-argument version, except that the input pattern comes from
     * mask. A mismatch between mask and data gives an empty string.
     */
    public static String getDataUmana(String data, String mask) {
        String data_umana = "";
        try {
            SimpleDateFormat objSDF = new SimpleDateFormat(mask, Locale.getDefault());
            Date objData = null;
            objData = objSDF.parse(data);
            SimpleDateFormat objOutSDF = new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault());
            data_umana = objOutSDF.format(objData);
        } catch (Exception ex) {
            Log.i("CITYGRAM", "ERROR:" + ex.getMessage() + " " + ex.getStackTrace());
        }
        return data_umana;
    }

    /**
     * Maps a label code to its text. Matching ignores case and surrounding spaces, and the first
     * match wins, so " ok" finds a label stored as "OK". If no entry matches, the code itself is
     * returned, so a missing label shows its key instead of failing.
     */
    public String getLbl(String code) {
        // The child list is chosen only when all of these hold: the isAggregatore resource is "1"
        // and a child location id is set. Any other case searches labels.
        if (mem().ma.getResources().getString(R.string.isAggregatore)!=null && mem().ma.getResources().getString(R.string.isAggregatore).equals("1") && !idLocationAgg.equals("")) {
            Log.i("GINGU","Labels CHILD:"+labels.size());
            for (Label obj : labelsLocationChild) {
                if (obj.code.toLowerCase().trim().equals(code.toLowerCase().trim())) {
                    return obj.value;
                }
            }
        } else {
            Log.i("GINGU","Labels NORMALE:"+labels.size());
            for (Label obj : labels) {
                if (obj.code.toLowerCase().trim().equals(code.toLowerCase().trim())) {
                    return obj.value;
                }
            }
        }

        // Reached on an empty list or no match. Callers therefore always get a non-null string as
        // long as code is non-null.
        return code;
    }

    /**
     * Error dialog on ma with a fixed title. The message goes through getLbl, so callers pass a
     * label code, and an unknown code is shown verbatim.
     */
    public void showError(String message) {
        Custom cp = new Custom();
        new MaterialStyledDialog.Builder(ma)
                .setDescription(cp.getCustomFont(getLbl(message), false))
                .setTitle(cp.getCustomFont("Ops!", true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(getLbl("OK"), true))
                .show();
    }

    /**
     * Same error dialog built on the given context, for screens other than the main activity.
     * Labels are still resolved through ma.
     */
    public void showError(String message, final Context context) {
        Custom cp = new Custom();
        new MaterialStyledDialog.Builder(context)
                .setDescription(cp.getCustomFont(getLbl(message), false))
                .setTitle(cp.getCustomFont("Ops!", true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(getLbl("OK"), true))
                .show();
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence target) {
        // A null input returns false here, so the pattern matcher is never handed null.
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Signs the user out. It drops their notification topics, blanks the stored login fields and
     * resets the cached user and the current order.
     */
    public void logoutUser() {
        SharedPreferences UserLogged = ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = UserLogged.edit();

        // The current location's admin topic, the user's own topic and, in aggregator builds, the
        // admin topics of the user's locations (idLocali) are unsubscribed here.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("citypizza_" + Utility.mem().location + "_admin");
        // Read before the preferences are blanked, so the old user's id is still available to
        // build their personal topic name.
        User oldUser = getUserLogged(ma);
        if (oldUser != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("citypizza_" + Utility.mem().location + "_" + oldUser.id);
        }
        // idLocali is a comma-separated list. Empty entries from splitting are skipped, so "3,,7"
        // unsubscribes only the admin topics for 3 and 7.
        for (String idLoc : UserLogged.getString("idLocali", "").split(",")) {
            if (!idLoc.equals("")) FirebaseMessaging.getInstance().unsubscribeFromTopic("citypizza_" + idLoc + "_admin");
        }

        // Blanking token is what makes getUserLogged return null afterwards, because it treats an
        // empty token as signed out.
        editor.putString("Username", "");
        editor.putString("id", "");
        editor.putString("email", "");
        editor.putString("nome", "");
        editor.putString("cognome", "");
        editor.putString("phone", "");
        editor.putString("role", "");
        editor.putString("token", "");
        editor.putString("puntoConsegna", "");
        editor.putString("NomePuntoConsegna", "");

        // commit writes synchronously, so the blanked values are on disk before the in-memory
        // reset below.
        editor.commit();

        u = new User();
        u = null;
        // A fresh order so items chosen by the previous user do not carry over.
        ordine = new Ordine();
    }

    /**
     * Info dialog on ma. Title, description and button text are all label codes resolved by
     * getLbl, without the custom font used by showError.
     */
    public void showMSG(String titlemsg, String desc) {
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(desc))
                .setTitle(getLbl(titlemsg))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .show();

    }

    /**
     * mutate gives the drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource. SRC_IN keeps the drawable's alpha shape and replaces its
     * colours with the given one.
     */
    public static Drawable applyColorFilter(Drawable drawable, int color) {
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mutated;
    }
    /**
     * Same info dialog as the two-argument showMSG, built on the caller's context.
     */
    public void showMSG(String titlemsg, String desc, Context ctx) {
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ctx)
                .setDescription(getLbl(desc))
                .setTitle(getLbl(titlemsg))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .show();

    }

    /**
     * Same info dialog as showMSG on ma, with a positive-button handler attached that takes no
     * action.
     */
    public void showMSGTopic(String titlemsg, String desc) {
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(desc))
                .setTitle(getLbl(titlemsg))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();

    }

    /**
     * Success dialog for login. ColorBgBtn must already hold a colour string that Color.parseColor
     * accepts, since its initial value is empty and parseColor rejects invalid input.
     */
    public void showDoneLogin(String titlemsg, String desc, final Context ctx, final Boolean chiudi) {
        Custom cp = new Custom();
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ctx)
                .setDescription(cp.getCustomFont(getLbl(desc), false))
                .setTitle(cp.getCustomFont(getLbl(titlemsg), true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.done)
                .setHeaderColorInt(Color.parseColor(Utility.mem().ColorBgBtn))
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(getLbl("OK"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // chiudi set means ctx must be an AppCompatActivity, which is closed.
                        // Otherwise, when the dialog was shown on the main activity, it switches
                        // to the account tab; on any other context the dialog just closes.
                        if (chiudi) {
                            ((AppCompatActivity) ctx).finish();
                        } else if (ctx == ma) {
                            ma.cambiaFragment(R.id.navigation_account);
                        }
                    }
                })
                .show();

    }

    /**
     * ctx must be a RegistratiActivity, because the positive button casts it and finishes it.
     */
    public void showDoneRegistrati(String titlemsg, String desc, final Context ctx) {
        Custom cp = new Custom();
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ctx)
                .setDescription(cp.getCustomFont(getLbl(desc), false))
                .setTitle(cp.getCustomFont(getLbl(titlemsg), true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.done)
                .setHeaderColorInt(Color.parseColor(Utility.mem().ColorBgBtn))
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(getLbl("OK"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((RegistratiActivity) ctx).finish();
                    }
                })
                .show();

    }

    /**
     * Plain success dialog with the primary-colour header and no button handler.
     */
    public void showDone(String titlemsg, String desc, final Context ctx) {
        Custom cp = new Custom();
        MaterialStyledDialog objMSG = new MaterialStyledDialog.Builder(ctx)
                .setDescription(cp.getCustomFont(getLbl(desc), false))
                .setTitle(cp.getCustomFont(getLbl(titlemsg), true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.done)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(getLbl("OK"), true))
                .show();
    }

    /**
     * Returns true when there is an active network that is connected, or when on3g is set and that
     * network is roaming. With no active network the result is false whatever on3g is.
     */
    public static boolean hasConnectivity(Context ctx, boolean on3g) {
        ConnectivityManager connectivity = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        if (netInfo != null
                && (netInfo.isConnected() || (on3g && netInfo.isRoaming()))) {
            return true;
        }
        return false;
    }

    /**
     * Stores myAddress and myLocation in the "MyAddress" preferences. myLocation must be non-null
     * here.
     */
    public void saveAddressUtente() {
        SharedPreferences myaddress = ma.getSharedPreferences("MyAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myaddress.edit();
        editor.putString("address", myAddress);
        // Coordinates are stored as strings, and getAddressUtente parses them back with
        // Double.parseDouble.
        editor.putString("lat", myLocation.latitude + "");
        editor.putString("lon", myLocation.longitude + "");
        editor.commit();
    }

    /**
     * Restores the saved address and location into myAddress and myLocation and returns the
     * address string.
     */
    public String getAddressUtente(Context ctx) {
        SharedPreferences myaddress = ctx.getSharedPreferences("MyAddress", Context.MODE_PRIVATE);
        String address = myaddress.getString("address", "");
        String lat = myaddress.getString("lat", "");
        String lon = myaddress.getString("lon", "");

        // With nothing saved, lat and lon are empty and parseDouble throws. The exception is
        // caught, both fields keep their previous values, and the stored (empty) address is still
        // returned.
        try {
            myLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            myAddress = address;
        } catch (Exception ex) {
            Log.i("GINGU", "Location parse error");
        }
        return address;
    }

    public void saveDataUtente(User usr, Context ctx) {
        // The previous user is read before the new one is written, so its topic is unsubscribed below.
        User oldUser = getUserLogged(ctx);
        SharedPreferences UserLogged = ma.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = UserLogged.edit();

        editor.putString("id", usr.id);
        editor.putString("email", usr.email);
        editor.putString("nome", usr.nome);
        editor.putString("role", usr.role);
        editor.putString("token", usr.token);
        editor.putString("cognome", usr.cognome);
        editor.putString("phone", usr.phone);
        editor.putString("address", usr.address);
        // Comma-separated location ids. In aggregator builds each one becomes an admin topic
        // below, and logoutUser reads it back to unsubscribe.
        editor.putString("idLocali", usr.idLocali);

        // The delivery point is written only when present, so a user without one leaves the
        // previous delivery-point values in place.
        if (usr.puntoConsegna != null) {
            editor.putString("puntoConsegna", usr.puntoConsegna.id);
            editor.putString("NomePuntoConsegna", usr.puntoConsegna.nome);
        }

        editor.commit();
        // The cached user is dropped, so the role check below and later calls read the new user.
        u = null;

        // Applies to any user, so a non-admin signing in on a device where an admin was subscribed
        // stops receiving admin notifications.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("citypizza_" + Utility.mem().location + "_admin");

        //SE E' ADMIN ALLORA ISCRIVILO AL TOPIC L'ADMIN COSI RICEVERA' NOTIFICHE ADMIN
        if (Utility.mem().getUserLogged(Utility.mem().ma).role.toLowerCase().equals("admin")) {
            // Aggregator builds subscribe one admin topic for each non-empty id in usr.idLocali,
            // for example "3,7" gives citypizza_3_admin and citypizza_7_admin. Other builds use
            // only the current location's topic.
            if (mem().ma.getResources().getString(R.string.isAggregatore)!=null && mem().ma.getResources().getString(R.string.isAggregatore).equals("1")) {
                String[] ids = usr.idLocali.split(",");
                for(int i=0; i < ids.length; i++ ) {
                    if (!ids[i].equals("")) {
                        // Copied into a final local so that the asynchronous listener logs the id
                        // for its own iteration.
                        final String idLoc = ids[i];
                        FirebaseMessaging.getInstance().subscribeToTopic("citypizza_" + idLoc + "_admin").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                String msg = "FIREBASE TOPIC OK:citypizza_" + idLoc + "_admin";
                                // The listener only logs the outcome. A failed subscription is not
                                // retried and does not stop the rest of the method.
                                if (!task.isSuccessful()) {
                                    msg = "ERROR FIREBASE LOCATION AGGREGATORE ADMIN TOPIC OK";
                                }
                                Log.i("FIREBASE CITYPIZZA", msg);

                            }
                        });
                    }
                }
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("citypizza_" + Utility.mem().location + "_admin").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "FIREBASE TOPIC OK:citypizza_" + Utility.mem().location + "_admin";
                        if (!task.isSuccessful()) {
                            msg = "ERROR FIREBASE LOCATION TOPIC OK";
                        }
                        Log.i("FIREBASE CITYPIZZA", msg);

                    }
                });
            }

        }
        // The previous user's personal topic is dropped before the new user's is added, so
        // switching accounts does not keep both.
        if (oldUser != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("citypizza_" + Utility.mem().location + "_" + oldUser.id);
        }

        // Each user gets a personal topic built from the location and user id, for notifications
        // addressed to that user.
        FirebaseMessaging.getInstance().subscribeToTopic("citypizza_" + Utility.mem().location + "_" + usr.id).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "FIREBASE TOPIC OK:citypizza_" + Utility.mem().location + "_" + usr.id;
                if (!task.isSuccessful()) {
                    msg = "ERROR FIREBASE LOCATION TOPIC OK";
                }
                Log.i("FIREBASE CITYPIZZA", msg);

            }
        });
    }

    /**
     * Returns the cached user when one exists. Otherwise it rebuilds the user from the
     * "UserLogged" preferences and caches it in u. Because of the cache, the stored preferences are
     * not re-read until u is cleared (saveDataUtente and logoutUser clear it).
     */
    public User getUserLogged(Context ctx) {
        // A cached value is returned even if the preferences have changed since; only clearing u
        // forces a reread.
        if (u != null) {
            return u;
        }
        SharedPreferences UserLogged = ctx.getSharedPreferences("UserLogged", Context.MODE_PRIVATE);
        String nome = UserLogged.getString("nome", "");
        String id = UserLogged.getString("id", "");
        String email = UserLogged.getString("email", "");
        String role = UserLogged.getString("role", "");
        String token = UserLogged.getString("token", "");
        String cognome = UserLogged.getString("cognome", "");
        String phone = UserLogged.getString("phone", "");
        String address = UserLogged.getString("address", "");
        String idPuntoConsegna = UserLogged.getString("puntoConsegna", "");
        String NomePuntoConsegna = UserLogged.getString("NomePuntoConsegna", "");

        // An empty stored token means no one is signed in, and null is returned without touching
        // the cache.
        if (token.equals("") || token == null) {
            return null;
        } else {
            Log.i("GINGU", "LOGGATO" + token);
        }
        User loggeduser = new User();
        loggeduser.initData(id, nome, email, token, role, phone, cognome, address, idPuntoConsegna, NomePuntoConsegna);
        // Caching here means later calls skip the preferences until saveDataUtente or logoutUser
        // clear u.
        u = loggeduser;
        return loggeduser;
    }


    /**
     * Builds an email and password form inside a styled dialog. The positive button hands both
     * values to checkLogin as a plain login, with every external-login argument empty; the
     * negative button only dismisses.
     */
    public static void showLoginDialog(final Context ctx, final Boolean chiudi) {
        final Custom cp = new Custom();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(ctx);
        final EditText edtPassword = new EditText(ctx);
        // The password input type together with the transformation method masks the typed
        // characters.
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edt.setHint(Utility.mem().getLbl("EMAIL") + "...");
        edtPassword.setHint(Utility.mem().getLbl("PASSWORD") + "...");
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        layout.addView(edt);
        layout.addView(edtPassword);
        // Parsed when the dialog is built, so ColorBgBtn must already hold a valid colour string
        // at this point.
        final int color = Color.parseColor(Utility.mem().ColorBgBtn);

        new MaterialStyledDialog.Builder(ctx)
                .setTitle(cp.getCustomFont(Utility.mem().getLbl("LOGINTITLE"), true))
                .setDescription(cp.getCustomFont(Utility.mem().getLbl("LOGINDESCR"), false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColorInt(color)
                .setCustomView(layout, 20, 10, 20, 10)
                .setPositiveText(cp.getCustomFont(Utility.mem().getLbl("ENTRA"), true))
                .setNegativeText(cp.getCustomFont(Utility.mem().getLbl("ANNULLA"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        checkLogin(ctx, edt.getText().toString(), edtPassword.getText().toString(), chiudi, "", "", "", "", "", "", "");
                    }
                }).show();
    }

    /**
     * Warning dialog whose title is msg as given, not passed through getLbl. The description is a
     * single space, so the body stays empty but present.
     */
    public static void showMsg(final Context ctx, String msg) {
        final Custom cp = new Custom();

        new MaterialStyledDialog.Builder(ctx)
                .setDescription(" ")
                .setTitle(cp.getCustomFont(msg, true))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(cp.getCustomFont(Utility.mem().getLbl("CHIUDI"), true))
                .show();
    }

    /**
     * Asks for an email and passes it to CityGram's recovery call on the positive button. The
     * neutral button cancels, and the input is not checked here.
     */
    public static void showLoginRecuperaPassword(final Context ctx) {
        final Custom cp = new Custom();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(ctx);
        edt.setHint(Utility.mem().getLbl("EMAIL") + "...");
        layout.addView(edt);

        new MaterialStyledDialog.Builder(ctx)
                .setTitle(cp.getCustomFont(Utility.mem().getLbl("RECPWDTITLE"), true))
                .setDescription(cp.getCustomFont(Utility.mem().getLbl("RECPWDESCR"), false))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCustomView(layout, 20, 10, 20, 10)
                .setPositiveText(cp.getCustomFont(Utility.mem().getLbl("RECUPERA"), true))
                .setNeutralText(cp.getCustomFont(Utility.mem().getLbl("ANNULLA"), true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new CityGram().recuperaPwd(edt.getText().toString(), ctx);
                    }
                }).show();
    }

    /**
     * Creates a new CityGram for each attempt and forwards every argument to doLogin. For a plain
     * email/password login the external fields are empty strings.
     */
    public static void checkLogin(Context ctx, String email, String password, Boolean chiudi, String typelogin, String idExt, String tokenExt, String nome, String cognome, String emailExt, String telefono) {
        CityGram cg = new CityGram();
        cg.doLogin(email, password, ctx, chiudi, typelogin, idExt, tokenExt, nome, cognome, emailExt, telefono);
    }

    /**
     * Recolours the drawable with a solid colour taken from colorString, keeping its alpha. The
     * filter is set on the drawable itself, not a mutated copy.
     */
    public Drawable fillColor(String colorString, Drawable drawable) {

        int color = Color.parseColor(colorString);
        int red = (color & 0xff0000) / 0xffff;
        int green = (color & 0xff00) / 0xff;
        int blue = color & 0xff;
        // Each colour row has zero weights and takes only its constant offset, so every output
        // pixel gets the same red, green and blue, and only alpha passes through. For "#0000FF",
        // blue is 255 and red and green are 0.
        float[] matrix = {0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};


        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a map marker
     * icon. The intrinsic width and height must be positive, because createBitmap rejects zero or
     * negative sizes.
     */
    public BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline, so 10 dp on a 480 dpi screen gives
        // 10 × 480 / 160 = 30 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static String getPriceFormat(double p) {
        // Formats p with the currencyFormat resource string, then appends a space and the currency
        // resource. Both are read through ma, which must be set.
        return String.format(mem().ma.getResources().getString(R.string.currencyFormat),p) + " "+mem().ma.getResources().getString(R.string.currency);
    }

    /**
     * Creates a non-cancelable progress dialog that is already showing, with a transparent window
     * and the progressdialog layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // If the context's window cannot host a dialog, the exception is swallowed, and the
            // dialog is still configured and returned but not visible.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // Set after show, so the custom layout replaces the content the dialog installs when it is
        // first shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Opens a map search for address, with description in the parenthesised label part of the geo
     * query, at 0,0 so the query alone sets the point.
     */
    public static void openMap(String address, String description, Context ctx) {
        // Map point based on address
        Uri location = Uri.parse("geo:0,0?q=" + address + "(" + description + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
        // Limits the intent to the Google Maps app, so no other map app is offered.
        mapIntent.setPackage("com.google.android.apps.maps");
        // NEW_TASK allows starting the activity from a context that is not an Activity.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(mapIntent);
    }
}
