/*
 * Receives push messages, turns the "title" and "body" entries of the data payload into a local
 * notification that opens SignInActivity when tapped, then broadcasts an intent with action
 * INTENT_FILTER. The broadcast is limited to this package so that receivers inside the app learn a
 * message arrived. sendNotification uses the static count as both the notification id and the
 * PendingIntent request code, and increments it after posting. Successive notifications therefore
 * get distinct ids for as long as the process lives. On Android O and later, the "Trophy" channel
 * is created on every call before the builder posts to it.
 */
package com.torvenia.trophy.Managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvenia.trophy.R;
import com.torvenia.trophy.Registration.SignInActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private static final String PRIMARY_NOTIF_CHANNEL = "2";

    Context context;

    public static final String INTENT_FILTER = "INTENT_FILTER";
    public static String deviceToken = "";
    public static boolean check = false;

    /**
     * Static, so it carries over between messages within one process and starts again at 0 when
     * the process is recreated: the first notification gets id 0, the second id 1, and so on.
     */
    private static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Both log lines run before any notification work; for a data-only message
        // getNotification() is null, which string concatenation prints as "null" and the second
        // line checks explicitly before calling getTitle().
        Log.e("message", "From: message  " + message.getData() + "  // " + message.getNotification());
        Log.e(TAG, "Message data: " + message.getData().get("body")
                + (message.getNotification() != null ? message.getNotification().getTitle() : null));

        // Text comes from the data map, not the notification block, so a missing "title" or "body"
        // key passes null for that field. Any exception is caught and printed so that the
        // broadcast below still goes out.
        try {
            sendNotification(
                    message.getData().get("title"),
                    message.getData().get("body")
            );

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setPackage limits delivery to receivers in this app. The "result" extra is the String
        // "true", not a boolean, so receivers must read it with getStringExtra.
        Intent intent=new Intent(INTENT_FILTER);
        intent.setPackage(getPackageName());
        intent.putExtra("result", "true");
        getApplicationContext().sendBroadcast(intent);

    }

    /**
     * Builds and posts one notification from the given title and message, either of which may be
     * null, and advances count afterwards.
     */
    private void sendNotification(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);

        // The notification id is the request code, so each notification keeps its own one-shot intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and above, the channel's importance, sound and vibration govern the
        // notification, so the priority set on the builder only matters on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not duplicate it; only its name and
            // description are updated. The importance, lights and vibration set here take effect
            // only when "Trophy" is first created. The description is overwritten with the latest
            // message text each time.
            NotificationChannel notificationChannel = new NotificationChannel("Trophy", "Trophy", NotificationManager.IMPORTANCE_LOW); //Set the importance level
            notificationChannel.setDescription(message);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); //Set the vibration pattern
            notificationManager.createNotificationChannel(notificationChannel);

        }

        // The builder targets the same "Trophy" id as the channel created above; setChannelId
        // below repeats it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Trophy");

        notificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#FFD600"))
                .setContentIntent(pendingIntent)
                .setChannelId("Trophy")
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Posting with the current count and incrementing only afterwards gives ids 0, 1, 2, …;
        // posting again with an id that is still shown replaces that notification instead of
        // adding a new one.
        notificationManager.notify(count, notificationBuilder.build());

        count++;
    }
}
