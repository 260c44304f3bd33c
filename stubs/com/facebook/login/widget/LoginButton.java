// Stand-in for the Facebook SDK's LoginButton: a plain Button (text "Facebook" unless the layout
// sets one); a click reports the current AccessToken to the registered callback as a sign-in,
// or a cancel when nobody is signed in (stubs/).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    // Kept as given; the stand-in opens no sign-in screen that would use them.
    private final List<String> readPermissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setUp(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        FacebookSdk.sdkInitialize(context);
        if (getText() == null || getText().length() == 0) {
            setText("Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    /** Replaces the permissions asked for. */
    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Keeps the callback a click reports to; it replaces any earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * The SDK's button logs out when someone is signed in; here that token is reported as a
     * sign-in.
     */
    private void signIn() {
        if (callback == null) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
    }
}
