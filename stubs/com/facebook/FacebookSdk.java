// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context it is given by
// sdkInitialize (also called by each LoginButton as it is created) (stubs/).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    /** The kept application context, or null if no context was ever given. */
    public static synchronized Context getApplicationContext() {
        // The SDK throws instead if uninitialized.
        return applicationContext;
    }
}
