// Stand-in for the Facebook SDK's LoginManager: signs out by clearing the current AccessToken (stubs/).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Clears the current AccessToken, which tells the AccessTokenTrackers. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
