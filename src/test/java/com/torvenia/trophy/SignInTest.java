/*
 * Drives SignInActivity through Google sign-in by feeding a built GoogleSignInAccount back as the
 * result of the activity that the Google button starts. The test then checks what the app left in
 * the "getSharedPreferences" preferences file, the global profile and the next started activity.
 * The first test also relaunches with the account in Google sign-in's cache. The second test feeds
 * a cancelled status instead of an account.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Managers.SharedManagerKt;
import com.torvenia.trophy.Registration.SignInActivity;
import com.torvenia.trophy.Registration.SignUp1Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in, then the backend's signUp decides where the user goes. */
public class SignInTest extends AppRun {

    static GoogleSignInAccount googleAccount(String id, String name) throws Exception {
        return GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("tokenId", "google-" + id)
                .put("email", id + "@example.com").put("displayName", name)
                .put("obfuscatedIdentifier", id).put("expirationTime", String.valueOf(Long.MAX_VALUE / 2)).put("grantedScopes", new JSONArray()).toString());
    }

    private static SignInActivity launch() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /** Taps the Google button and hands back what the Google sign-in screen returns. */
    private static void signInWithGoogle(SignInActivity signIn, Intent result) {
        signIn.findViewById(R.id.signInWithGoogleImageOutlet).performClick();
        // The click must have started an activity for result, and its recorded intent is the one
        // the result is matched to.
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        assertNotNull(request);
        // The result arrives as if the Google screen had finished, carrying the account or status
        // under the extra names the app reads.
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void newUserSignsUpAndGoesToSignUp1_returningUserIsSignedInAgain() throws Exception {
        SignInActivity signIn = launch();
        SharedPreferences prefs = context().getSharedPreferences("getSharedPreferences", 0);
        // The first backend token must be stored before sign-in goes on, so the test waits for
        // HeaderToken.
        waitFor(() -> prefs.contains("HeaderToken"));

        signInWithGoogle(signIn, new Intent().putExtra("googleSignInAccount", googleAccount("g-new", "Ann Lee")));
        // The sign-up answer is complete once userID has been stored.
        waitFor(() -> prefs.contains("userID"));

        String userId = prefs.getString("userID", "");
        // The same id is kept under both userID and UserID.
        assertEquals(userId, prefs.getString("UserID", ""));
        assertEquals("Ann Lee", SharedManagerKt.getGlobalUserProfile().getUserName());
        JSONObject user = api("getUserDetail?UserID=" + userId).getJSONObject("user_info");
        // After sign-up, HeaderToken must equal the AuthToken that the backend keeps for this
        // user.
        assertEquals(user.getString("AuthToken"), prefs.getString("HeaderToken", ""));
        // A user who has just been created goes on to SignUp1Activity.
        assertEquals(SignUp1Activity.class.getName(), nextStarted(signIn).getComponent().getClassName());

        // The next start, with the account cached by Google sign-in, signs up again without a tap.
        Storage.getInstance(context()).saveDefaultGoogleSignInAccount(googleAccount("g-new", "Ann Lee"), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // g-new already signed up above, so this launch must end on MainActivity instead.
        SignInActivity again = launch();
        // The start follows a backend call, so the test waits for it.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void cancelledSignInShowsError() throws Exception {
        SignInActivity signIn = launch();
        // A cancelled status with no account must produce the generic error toast.
        signInWithGoogle(signIn, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        assertEquals("Something Went Wrong, Try again later.", ShadowToast.getTextOfLatestToast());
    }
}
