/*
 * Builds the messaging service under Robolectric and hands it data messages directly, so no real
 * push delivery is involved. The first message must post a notification whose title and text are
 * the data's title and body, and must send the INTENT_FILTER broadcast that the main screen
 * listens for. A second message adds a second notification, and then both content intents are sent
 * in turn; the test passes only if neither send throws.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.torvenia.trophy.Managers.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message becomes a notification and tells the app to show its notifications. */
public class PushMessageTest extends AppRun {

    @Test
    public void messageShowsNotificationAndBroadcasts() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message carries only the title and body data fields.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "New follower").addData("body", "Kai Fan followed you").build());

        // Index 0 is the only notification posted so far.
        Notification shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New follower", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kai Fan followed you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "INTENT_FILTER".equals(i.getAction())));

        // A second notification opens the app too, after the first one was tapped.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "New like").addData("body", "Kai Fan liked your post").build());
        List<Notification> all = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // PendingIntent.send throws CanceledException for a cancelled intent, so sending both
        // checks that the second one still works after the first was used.
        all.get(0).contentIntent.send();
        all.get(1).contentIntent.send();
    }
}
