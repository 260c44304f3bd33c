package com.lanbevo.citypizza.CityPizza.Core.Messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Routes GCM broadcasts to GCMNotificationIntentService while holding a wake lock until the
 * service finishes.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled and aborts it, so receivers with lower priority in an
        // ordered broadcast do not get it.
        setResultCode(Activity.RESULT_OK);
        this.abortBroadcast();
    }
}
