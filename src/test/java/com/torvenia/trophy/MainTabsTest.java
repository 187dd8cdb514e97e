/*
 * Checks that each bottom-navigation item puts the expected fragment into the main container, and
 * covers the upload item's permission path. shown reads the fragment now in that container. select
 * waits until the item is enabled, chooses it, and idles the looper so the fragment transaction
 * has run. The test ends by sending the push broadcast and checking that its receiver is
 * registered once while the screen is resumed and is gone after pause.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.UploadActivityOne;
import com.torvenia.trophy.HomeFragments.HomeFragmenJava;
import com.torvenia.trophy.HomeFragments.NotificationsFragmentJava;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The bottom navigation, and the push broadcast that switches to notifications. */
public class MainTabsTest extends AppRun {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Selects a tab once the screen in front has finished loading (tabs are disabled meanwhile). */
    static void select(MainActivity main, int item) throws Exception {
        BottomNavigationView navigation = main.findViewById(R.id.navigationView);
        waitFor(() -> navigation.getMenu().findItem(item).isEnabled());
        navigation.setSelectedItemId(item);
        // Idling runs the pending fragment transaction, so a following call to shown sees the new
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirScreens() throws Exception {
        signIn("g-tabs", "Tab User");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Home is the screen shown right after setup.
        assertTrue(shown(main) instanceof HomeFragmenJava);

        select(main, R.id.navigation_search);
        assertTrue(shown(main) instanceof SearchFragmentJava);
        select(main, R.id.navigation_notifications);
        assertTrue(shown(main) instanceof NotificationsFragmentJava);
        select(main, R.id.navigation_profile);
        assertTrue(shown(main) instanceof ProfileFragmentJava);
        screenshot(main, "profile-tab");

        select(main, R.id.navigation_upload);
        // Without storage permission, the upload item asks for it with request code 1234 instead
        // of opening the upload screen.
        assertEquals(1234, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the recorded starts makes sure the getNextStartedActivity call below returns
        // the start caused by the second selection.
        shadowOf(main).clearNextStartedActivities();
        select(main, R.id.navigation_upload);
        assertEquals(UploadActivityOne.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Fragment tab = shown(main);
        // The broadcast is restricted to the app's package and carries the action the main screen
        // listens for; assertNotSame below shows that a new notifications fragment replaced the
        // one in front.
        main.sendBroadcast(new Intent("INTENT_FILTER").setPackage(main.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NotificationsFragmentJava);
        assertNotSame(tab, shown(main));
        // The push receiver is registered once, and only while the screen is in front.
        assertEquals(1, shadowOf(main.getApplication()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("INTENT_FILTER")).count());
        // Pausing alone is enough to remove the receiver, leaving zero registrations with that
        // action.
        screen.pause();
        assertEquals(0, shadowOf(main.getApplication()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("INTENT_FILTER")).count());
    }
}
