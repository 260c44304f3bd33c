// Stand-in for the Facebook SDK's AccessTokenTracker: a tracker starts when it is created and is
// told each time AccessToken.setCurrentAccessToken changes the current token (stubs/).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> startedTrackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (startedTrackers) {
            // Never removed: unlike the SDK, there is no stopTracking here.
            startedTrackers.add(this);
        }
    }

    /** Called on the thread that changed the token. */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void tellTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (startedTrackers) {
            trackers = new ArrayList<>(startedTrackers);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
