/*
 * Runs as the IntentService that GcmBroadcastReceiver starts through startWakefulService. It
 * handles each delivered intent on a background worker thread and then releases the wake lock the
 * receiver took. It also holds a blocking helper that downloads and decodes an image over HTTP. A
 * notification builder uses that helper to choose between a big-picture layout and a plain one
 * with a single action.
 */
package com.lanbevo.citypizza.CityPizza.Core.Messaging;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {

    /**
     * Fixed ID for nm.notify, so a new notification from this service replaces the one still
     * showing instead of adding another.
     */
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    /**
     * IntentService queues intents and handles them one at a time off the main thread, and the
     * completion call below must be reached for each one.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getExtras();
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Blocks on the network, so it must not run on the main thread. Returns null on a malformed
     * URL or failed connection, and decodeStream also gives null for bytes that are not an image.
     * The finally block closes the stream and connection even if decoding throws.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }


    // Put the message into a notification and post it.
    private void sendNotification(String msg,String linkimg,String linkProd) {
        Log.i("RICEVUTO", msg);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("postid", linkProd);


        // FLAG_ONE_SHOT lets the pending intent fire once; tapping opens MainActivity with the msg
        // and postid extras set above.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
        NotificationManager nm =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap bm=getBitmapFromURL(linkimg);
        Notification.Builder builder;
        // When an image was decoded the notification expands to show it, with msg as summary text;
        // when the download fails it falls back to text plus one labelled action.
        if (bm!=null) {
            builder = new Notification.Builder(this)
                    .setContentTitle(Utility.mem().locationName)
                    .setContentText(msg)
                    .setLargeIcon(bm)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bm)
                            .setSummaryText(msg)
                    )
                   .setSmallIcon(R.drawable.scooter);
        }else{
            builder = new Notification.Builder(this)
                    .setContentTitle(Utility.mem().locationName)
                    .setContentText(msg)
                    .addAction(R.drawable.phone, "Contattaci", null)
                    .setSmallIcon(R.drawable.scooter);
        }
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        nm.notify(notifyID, builder.build());
    }
}
