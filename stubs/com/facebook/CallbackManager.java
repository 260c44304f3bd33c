// Stand-in for the Facebook SDK's CallbackManager: the object activity results are handed to;
// the stand-in opens no sign-in screen, so there is never a result of its own to handle (stubs/).
package com.facebook;

import android.content.Intent;

/**
 * A class here; the SDK's is an interface.
 */
public class CallbackManager {

    private CallbackManager() {
    }

    /** Returns false: no result belongs to the stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
