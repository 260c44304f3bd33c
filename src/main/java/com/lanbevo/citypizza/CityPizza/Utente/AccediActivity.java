/*
 * Login screen with a register button, a login button and a password-recovery button, plus a
 * Facebook login button when the LOGINFACEBOOK module is on. The Facebook login result comes back
 * through onActivityResult into callbackManager, then onSuccess. onSuccess triggers a Graph
 * request for the user's profile. When no user with a token is stored, a dialog asks for a phone
 * number and hands everything to Utility.checkLogin. Labels and colours come from the shared
 * Utility.mem() settings. onResume closes the screen as soon as a logged user exists.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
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
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

public class AccediActivity extends AppCompatActivity {

    /**
     * Created in initFacebook only when the Facebook module is enabled. It delivers the Facebook
     * login activity's result to the callback registered on the login button.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialised before setContentView, so the layout inflated here gets these
        // font settings.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())).build()
        );
        // setContentView must run before initFacebook and initView, since both look up views by
        // id.
        setContentView(R.layout.activity_accedi);
        getSupportActionBar().setTitle(Utility.mem().getLbl("ACCEDIOENTRA"));
        initFacebook();
        initView();
    }

    private void initFacebook(){

        Log.i("GINGU","PROVO MOSTRO BOTTONE");
        // Without the LOGINFACEBOOK module, none of the Facebook setup runs and the button keeps
        // the visibility set in the layout.
        if (CityGram.getModulo("LOGINFACEBOOK")) {
            // The SDK is initialised before the callback manager is created and the LoginButton is
            // configured, because both rely on it.
            FacebookSdk.sdkInitialize(this);
            Log.i("GINGU","MOSTRO BOTTONE");
            ((LoginButton)findViewById(R.id.login_button)).setVisibility(View.VISIBLE);


            callbackManager = CallbackManager.Factory.create();

            LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
            // The email permission is needed because fetchProfile reads the "email" field from the
            // Graph response.
            loginButton.setReadPermissions("user_friends", "public_profile", "email");
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i("GINGU", "FACBOOOOOOOOOOOO LOGIN");
                    // The Profile fetch runs asynchronously and separately from the Graph "me"
                    // request started by fetchProfile. Both use the access token that the
                    // successful login has just set.
                    Profile.fetchProfileForCurrentAccessToken();
                    fetchProfile();
                }

                @Override
                public void onCancel() {
                    Log.i("GINGU","FACEBOOK CANCEL");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.i("GINGU", "FACBOOOOOOOOOOOO ERROR");
                }
            });
        }
    }

    private void fetchProfile(){
        Log.i("GINGU","ACCESS FB:" + AccessToken.getCurrentAccessToken());
        // Captured so the dialog's click callback, nested two anonymous classes deep, can pass
        // this activity to Utility.checkLogin.
        final AccediActivity thisView = this;
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // The phone prompt appears only when no user is stored, or the stored user
                        // has an empty token. The null test comes first so .token is read only on
                        // a non-null user.
                        if ((Utility.mem().getUserLogged(AccediActivity.this.getApplicationContext())==null) ||
                            (Utility.mem().getUserLogged(AccediActivity.this.getApplicationContext()).token.equals(""))){
                            Custom custom = new Custom();

                            LinearLayout ll = new LinearLayout(AccediActivity.this);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            // The only input in the dialog. Its text is sent as the last argument
                            // of checkLogin, and it may be empty.
                            final EditText edt = new EditText(AccediActivity.this);
                            edt.setHint(Utility.mem().getLbl("PHONE") + "...");
                            ll.addView(edt);
                            // The dialog header uses the same ColorBgBtn as the screen's main
                            // buttons.
                            int color = Color.parseColor(Utility.mem().ColorBgBtn);
                            new MaterialStyledDialog.Builder(AccediActivity.this)
                                    .setTitle(custom.getCustomFont(Utility.mem().getLbl("PRENDITELTITLE"), true))
                                    .setDescription(custom.getCustomFont(Utility.mem().getLbl("PRENDITELBODY"), false))
                                    .setStyle(Style.HEADER_WITH_TITLE)
                                    .setHeaderColorInt(color)
                                    .setCustomView(ll, 20, 10, 20, 10)
                                    .setPositiveText(custom.getCustomFont(Utility.mem().getLbl("ENTRA"), true))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                // Called with empty username and password and the
                                                // provider "FACEBOOK", plus the Facebook id, token
                                                // and names, the email and the typed phone. If a
                                                // field such as email is absent from the response,
                                                // getString throws JSONException. The catch only
                                                // logs it, so no login is attempted.
                                                Utility.checkLogin(thisView, "", "", true,
                                                        "FACEBOOK", object.getString("id"), AccessToken.getCurrentAccessToken().getToken(),
                                                        object.getString ("first_name"), object.getString("last_name"), object.getString("email"), edt.getText().toString());
                                            }catch (Exception ee) {
                                                Log.i("GINGU", "FACEBOOK: " + ee.getMessage());
                                            }
                                        }
                                    }).setNegativeText(custom.getCustomFont(Utility.mem().getLbl("ANNULLA"), true))
                                    .show()
                            ;
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Graph returns only the listed fields. The callback reads id, first_name, last_name and
        // email from them.
        parameters.putString("fields", "id,name,link,email,first_name,last_name");
        request.setParameters(parameters);
        // Returns at once, and onCompleted runs later when the response arrives.
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("GINGU","ONACTIVITYRESULT");
        Log.i("GINGU",Utility.mem().ma+"");
        // Forwarding here is what makes the registered FacebookCallback receive onSuccess,
        // onCancel or onError after the Facebook login activity returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.v("GINGU", "onActivityResult called requestCode " + requestCode + " resultCode " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor configured in onCreate apply the
        // default font when views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("GINGU","ONRESUME");
        // This also runs on the first resume after onCreate. A user already logged in therefore
        // never stays on this screen, and one who logs in while it is open sees it close on the
        // next resume.
        if (new Utility().getUserLogged(getApplicationContext())!=null) {
            Log.i("GINGU","CHIUDO TUTTO");
            finish();
        }
    }

    private void customizzami(){
        // The status bar colour is applied only on API 21 and later, while the action bar is
        // tinted on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));

        ((Button)findViewById(R.id.bttRegistrati)).setTextColor(Color.parseColor(Utility.mem().ColorBg));
        ((Button)findViewById(R.id.bttRegistrati)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.bttAccedi)).setTextColor(Color.parseColor(Utility.mem().ColorBg));
        ((Button)findViewById(R.id.bttAccedi)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.bttPasswordDimenticata)).setTextColor(Color.parseColor(Utility.mem().ColorTxtBtnTrasparent));
        ((Button)findViewById(R.id.bttPasswordDimenticata)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBg), PorterDuff.Mode.MULTIPLY);

        Custom c = new Custom();
        c.setFontButton(((Button)findViewById(R.id.bttRegistrati)),true,24,true);
        c.setFontButton(((Button)findViewById(R.id.bttAccedi)),true,24,true);
        c.setFontButton(((Button)findViewById(R.id.bttPasswordDimenticata)),false,20,true);
        c.setFontText(((TextView)findViewById(R.id.txtIntro)),true,22);
        c.setFontText(((TextView)findViewById(R.id.txtOppure)),true,18);

    }

    private void initView(){
        // Styling happens first, then labels and click handlers are set on the same buttons and
        // texts.
        customizzami();

        ((TextView)findViewById(R.id.txtIntro)).setText(Utility.mem().getLbl("CISIAMO"));
        ((TextView)findViewById(R.id.txtOppure)).setText(Utility.mem().getLbl("OPPURE"));
        Button bttRegistrati = (Button)findViewById(R.id.bttRegistrati);
        bttRegistrati.setText(Utility.mem().getLbl("REGISTRATIBTT"));
        bttRegistrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriRegistrati();
            }
        });
        Button bttAccedi = (Button)findViewById(R.id.bttAccedi);
        bttAccedi.setText(Utility.mem().getLbl("ACCEDI"));
        bttAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
            }
        });
        Button bttPasswordDimenticata = (Button)findViewById(R.id.bttPasswordDimenticata);
        bttPasswordDimenticata.setText(Utility.mem().getLbl("RECPWD"));
        bttPasswordDimenticata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery is handled entirely by Utility with this activity as host.
                Utility.showLoginRecuperaPassword(AccediActivity.this);
            }
        });
    }

    private void apriRegistrati(){
        // Finishing here means Back from registration does not return to this screen.
        startActivity(new Intent(getApplicationContext(),RegistratiActivity.class));
        finish();
    }

    private void showLoginDialog(){
        // The login dialog is shown by Utility with this activity as host. Success is detected
        // afterwards by onResume finding a logged user.
        Utility.showLoginDialog(AccediActivity.this,true);
    }

}
