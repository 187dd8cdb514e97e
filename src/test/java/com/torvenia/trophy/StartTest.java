/*
 * Starts whichever activity the manifest marks as the launcher, found through the package
 * manager's launch intent. On a first run that activity must store a non-empty HeaderToken in the
 * "getSharedPreferences" preferences and show the Google sign-in button.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's first run asks the backend for a token and keeps it. */
public class StartTest extends AppRun {

    @Test
    @SuppressWarnings("unchecked")
    public void firstRunShowsSignInAndStoresToken() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is loaded by name from the launch intent's component; this unchecked cast is
        // what the suppression on the method covers.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(launcher, launch).setup().get();
        SharedPreferences prefs = context().getSharedPreferences("getSharedPreferences", 0);

        // The token arrives from the backend asynchronously, so the checks wait for it.
        waitFor(() -> prefs.contains("HeaderToken"));

        assertFalse(prefs.getString("HeaderToken", "").isEmpty());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signInWithGoogleImageOutlet).getVisibility());
        screenshot(signIn, "sign-in");
    }
}
