// Stand-in for the Facebook SDK's AccessToken: a sign-in token with the signed-in person's
// details; nobody is signed in until setCurrentAccessToken is called with one (stubs/).
package com.facebook;

public final class AccessToken {
    /**
     * Held only in memory, unlike the SDK, which also keeps the token across app restarts.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String email;

    /**
     * The person's first name, last name and email answer GraphRequest's "me" request; any of
     * them may be null, and a null one is left out of the answer.
     */
    public AccessToken(String token, String userId, String firstName, String lastName, String email) {
        this.token = token;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /** The signed-in token, or null if nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets the signed-in token (null signs out) and tells the AccessTokenTrackers if it changed. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.tellTrackers(oldAccessToken, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getFirstName() {
        return firstName;
    }

    String getLastName() {
        return lastName;
    }

    String getEmail() {
        return email;
    }
}
