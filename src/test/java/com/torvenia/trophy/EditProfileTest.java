/*
 * Exercises EditProfileActivity for a signed-in user: the points shown after an upload, the
 * screens its buttons start, saving a new photo, name and about text, and logging out. open() sets
 * the Google sign-in options and waits for the profile to load before returning the activity. A
 * second case signs in as the admin account and expects the redeem-requests entry to show.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.torvenia.trophy.Activities.EditProfileActivity;
import com.torvenia.trophy.Activities.MyTrophiesActivity;
import com.torvenia.trophy.Activities.PrivacyPolicyActivity;
import com.torvenia.trophy.Managers.SharedManagerKt;
import com.torvenia.trophy.Registration.SignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Editing the profile, the screens it opens, and logging out. */
public class EditProfileTest extends AppRun {

    static EditProfileActivity open() throws Exception {
        // Set before the activity is built, so the Google sign-in options are already in place
        // when it starts.
        SharedManagerKt.setGoogleSignInOptions(GoogleSignInOptions.DEFAULT_SIGN_IN);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The test takes an enabled redeem button as the sign that the profile has loaded.
        waitFor(() -> edit.findViewById(R.id.redeemNowBtn).isEnabled());
        return edit;
    }

    @Test
    public void savesProfileOpensScreensAndLogsOut() throws Exception {
        String me = signIn("g-edit", "Sam Edit").getString("UserID");
        upload(me, "1", "points clip");
        EditProfileActivity edit = open();
        // After the single upload above, the profile shows 50 points.
        assertEquals(String.valueOf(50), ((TextView) edit.findViewById(R.id.points)).getText().toString());
        // Hidden for an ordinary user; the admin case below expects it shown.
        assertEquals(View.GONE, edit.findViewById(R.id.viewRequests).getVisibility());

        edit.findViewById(R.id.changeCover).performClick();
        // nextStarted removes the intent it returns, so each check sees only the screen that its
        // click just started.
        assertEquals(CoverImagesActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        edit.findViewById(R.id.privacyButton).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        edit.findViewById(R.id.redeemNowBtn).performClick();
        Intent trophies = nextStarted(edit);
        assertEquals(MyTrophiesActivity.class.getName(), trophies.getComponent().getClassName());
        assertEquals("50", trophies.getStringExtra("Points"));

        edit.findViewById(R.id.settingsCircularProfileImageView).performClick();
        // The photo tap starts an activity for a result; the test answers it with a local file
        // Uri, as the picker would.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SignUpTest.photo())));
        ((EditText) edit.findViewById(R.id.userNameEditText)).setText("samedit");
        ((EditText) edit.findViewById(R.id.aboutEditText)).setText("builder");
        edit.findViewById(R.id.updateTextView).performClick();
        waitFor(edit::isFinishing);
        JSONObject user = api("getUserDetail?UserID=" + me).getJSONObject("user_info");
        assertEquals("samedit", user.getString("UserName"));
        assertEquals("builder", user.getString("About"));
        // A non-empty Image field shows the picked photo was sent with the update.
        assertFalse(user.getString("Image").isEmpty());

        EditProfileActivity again = open();
        // Clears intents left over from open() so the wait below reacts only to the launch that
        // logout makes.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.logoutButton).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // Logout leaves the app's preferences file empty.
        assertTrue(context().getSharedPreferences("getSharedPreferences", 0).getAll().isEmpty());
    }

    @Test
    public void adminSeesRedeemRequests() throws Exception {
        // The first account created gets 104, the app's admin id.
        assertEquals("104", signIn(ADMIN, "Admin").getString("UserID"));
        assertEquals(View.VISIBLE, open().findViewById(R.id.viewRequests).getVisibility());
    }
}
