/*
 * Receives Firebase Cloud Messaging messages and logs the sender and any data payload. When a
 * message carries a notification part, onMessageReceived reads optional bgcolor and textcolor
 * values from the data map. It then opens NotificaRicevutaActivity with the title, body and
 * colours as extras. Two private sendNotification overloads, chosen by the type of their second
 * argument, either post a system notification with a picture or switch the main screen to the
 * messages tab. getBitmapfromUrl downloads an image for such notifications, and onNewToken only
 * logs refreshed tokens.
 */
package com.lanbevo.citypizza.CityPizza.Core.Messaging;

import android.provider.AlarmClock;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class GestioneMessaggistica extends FirebaseMessagingService {
    Bitmap bitmap; //Bitmap for Firebase Image

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("CITYPIZZA MESSAGGING", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("CITYPIZZA MESSAGGING", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {

            // These empty defaults are passed on unchanged when the data map lacks the matching
            // keys.
            String TEXTCOLOR="";
            String BGCOLOR="";
            String body=remoteMessage.getNotification().getBody();
            String title=remoteMessage.getNotification().getTitle();
            // Keys are matched exactly and case-sensitively, and any other key is only logged. A
            // failed read is swallowed, so the colour keeps its previous value.
            JSONObject element=new JSONObject(remoteMessage.getData());
            Iterator<String> keys=element.keys();
            Log.d("GINGU","QUANTI:"+keys.toString());
            while(keys.hasNext()) {
                String key = keys.next();
                Log.d("GINGU DATA", key);
                try {
                    if (key.equals("bgcolor")) BGCOLOR = element.getString(key);
                    else if (key.equals("textcolor")) TEXTCOLOR = element.getString(key);
                } catch (Exception e) {
                }
            }

            Log.d("CITYPIZZA MESSAGGING", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Intent i=new Intent(GestioneMessaggistica.this,NotificaRicevutaActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These keys must match the ones NotificaRicevutaActivity reads: the body under
            // AlarmClock.EXTRA_MESSAGE and the title under TITLE.
            i.putExtra(AlarmClock.EXTRA_MESSAGE , remoteMessage.getNotification().getBody());
            i.putExtra("TITLE" , title);
            i.putExtra("TEXTCOLOR" , TEXTCOLOR);
            i.putExtra("BGCOLOR" , BGCOLOR);
            startActivity(i);

        }

    }
    //This method is only generating push notification

    private void sendNotification(String messageTitle,Bitmap bitmap) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP reuses an existing MainActivity by closing the activities above it, and the
        // pending intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)

                    .setLargeIcon(bitmap)/*Notification icon image*/
                    .setSmallIcon(R.drawable.scooter)
                    .setContentTitle(messageTitle)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))/*Notification with Image*/
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed ID 0, a newer notification posted here replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }



    private void sendNotification(String messageTitle,String messageBody) {
        // Relies on Utility.mem().ma already holding the MainActivity instance, whose
        // cambiaFragment receives the messages navigation ID.
        Utility.mem().ma.cambiaFragment(R.id.navigation_messaggi);

    }

    /**
     * Same download as in GCMNotificationIntentService, but any exception, not only IOException,
     * gives null. It blocks, so call it off the main thread.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
    @Override
    public void onNewToken(String token) {
        Log.v("CityPizza MSG:", "Refreshed token: " + token);
    }

}
