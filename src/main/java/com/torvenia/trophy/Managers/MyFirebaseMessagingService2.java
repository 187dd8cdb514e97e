/*
 * Handles incoming push messages by taking the title and body from the message's notification
 * block and posting a high-priority local notification that opens SignInActivity in a fresh task.
 * The request code and notification id come from a counter stored under "code" in the "MyPrefs"
 * shared preferences, so numbering continues across process restarts. onMessageReceived must run
 * first, because it sets the preferences, editor, title and message fields that sendNotification
 * reads. No broadcast is sent from this service.
 */
package com.torvenia.trophy.Managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.Objects;

public class MyFirebaseMessagingService2 extends FirebaseMessagingService {
    
    Intent intent;

    /**
     * Assigned in onMessageReceived for every message; sendNotification uses both, so it depends
     * on that assignment having run.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;
    public static final String MyPREFERENCES = "MyPrefs";

    public static boolean fromNotification = false;
    String TAG = "NotiData";
    String notificationType = "";
    /**
     * title and message carry the current message's notification text from onMessageReceived to
     * sendNotification.
     */
    String title, message, type;

    /**
     * Shared by the channel created on API 26 and above and by the builder's setChannelId, so both
     * must keep the same value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public static final String INTENT_FILTER = "INTENT_FILTER";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Preferences are reopened for each message and kept in fields so that sendNotification
        // can read and advance the stored code.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        Log.d(TAG, "Notification Data: " + remoteMessage.getData());

        // Title and body come from the notification block; the data map is only logged.
        title = remoteMessage.getNotification().getTitle();
        message = remoteMessage.getNotification().getBody();

        Log.e("ClickAction", String.valueOf(remoteMessage.getNotification().getClickAction()));
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage messageBody) {
        // Objects.requireNonNull throws NullPointerException when the body is null, which stops
        // the method before any counter update or notification.
        Log.e("Notificationn", Objects.requireNonNull(messageBody.getNotification().getBody()));

        intent = new Intent(this, SignInActivity.class);

        // Rolling request code (0..99) so each notification keeps its own PendingIntent
        int m = sharedpreferences.getInt("code", 0);
        // Worked example: a stored 0 becomes 1; a stored 99 becomes 100, which wraps to 0; with no
        // stored value the first notification uses 1.
        m = m + 1;

        if (m >= 100)
            m = 0;
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so
        // the next message reads the new code.
        mEditor.putInt("code", m);
        mEditor.apply();
        // NEW_TASK together with CLEAR_TASK makes a tap clear any existing task for the app and
        // start SignInActivity as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With FLAG_UPDATE_CURRENT, a PendingIntent that already exists for the same request code
        // has its extras replaced. Because codes cycle through 100 values, the 101st notification
        // shares its code with the first.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // No channel id is given here; on API 26 and above it is set inside the version check
        // before build().
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating an existing channel id does not duplicate it, so IMPORTANCE_HIGH and the
            // light and vibration settings apply only when this channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            // Must come before build() below, because on API 26 and above a notification without a
            // channel is not shown.
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Reusing m as the id means that, 100 messages later, a notification with the same code
        // replaces this one if it is still shown.
        notificationManager.notify(m, notificationBuilder.build());
    }
}
