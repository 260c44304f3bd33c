// Stand-in for the Facebook SDK's Profile: there is no profile to fetch, the signed-in person's
// details come with the AccessToken (stubs/).
package com.facebook;

public final class Profile {

    private Profile() {
    }

    /** Does nothing. */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
