/*
 * Walks a signed-in user through both sign-up screens. SignUp1Activity proposes a name from the
 * Google display name, refuses an empty one and stores the typed name before opening
 * SignUp2Activity. SignUp2Activity refuses to go on without a photo, takes one from a gallery
 * pick, shows it and then opens MainActivity. The photo is a PNG, so the server serving JPEG bytes
 * shows the image was re-encoded on its way up.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Managers.SharedManagerKt;
import com.torvenia.trophy.Registration.SignUp1Activity;
import com.torvenia.trophy.Registration.SignUp2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A user name, then a profile photo. */
public class SignUpTest extends AppRun {

    @Test
    public void nameThenPhoto() throws Exception {
        String userId = signIn("g-signup", "Bo Chen").getString("UserID");

        SignUp1Activity signUp1 = Robolectric.buildActivity(SignUp1Activity.class).setup().get();
        EditText name = signUp1.findViewById(R.id.signUpUsernameField);
        // The proposed name is the display name "Bo Chen" without its space.
        assertEquals("BoChen", name.getText().toString());
        name.setText("");
        // An empty name gives a toast and starts nothing.
        signUp1.findViewById(R.id.signUpButtonAction).performClick();
        assertEquals("Enter Username", ShadowToast.getTextOfLatestToast());
        name.setText("bochen");
        signUp1.findViewById(R.id.signUpButtonAction).performClick();
        waitFor(() -> shadowOf(signUp1).peekNextStartedActivity() != null);
        assertEquals(SignUp2Activity.class.getName(), nextStarted(signUp1).getComponent().getClassName());
        // The typed "bochen" replaces the proposed name in the shared global profile.
        assertEquals("bochen", SharedManagerKt.getGlobalUserProfile().getUserName());
        screenshot(signUp1, "sign-up-1");

        SignUp2Activity signUp2 = Robolectric.buildActivity(SignUp2Activity.class).setup().get();
        signUp2.findViewById(R.id.letsGoButtonOutlet).performClick();
        // Tapping before any photo is chosen gives a toast and no start.
        assertEquals("Choose image to continue", ShadowToast.getTextOfLatestToast());
        signUp2.findViewById(R.id.signUpUploadButtonAction).performClick();
        Intent pick = shadowOf(signUp2).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick returns a file: URI to the PNG made by photo().
        shadowOf(signUp2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // Robolectric keeps the pick intent among the started activities too, so it is cleared to
        // let the wait below see only MainActivity's start.
        shadowOf(signUp2).clearNextStartedActivities();
        ImageView preview = signUp2.findViewById(R.id.signUpCircleImageOutlet);
        // The preview is filled asynchronously after the pick.
        waitFor(() -> preview.getDrawable() != null);
        signUp2.findViewById(R.id.letsGoButtonOutlet).performClick();
        waitFor(() -> shadowOf(signUp2).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(signUp2).getComponent().getClassName());
        screenshot(signUp2, "sign-up-2");

        // Image holds a path relative to the backend's app URL, and an empty value would mean no
        // photo was saved.
        String image = api("getUserDetail?UserID=" + userId).getJSONObject("user_info").getString("Image");
        assertFalse(image.isEmpty());
        try (InputStream served = new URL("https://backend.example/app/" + image).openStream()) {
            byte[] jpeg = served.readAllBytes();
            // Every JPEG file starts with the bytes 0xFF 0xD8.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    /**
     * Writes a 40 by 40 bitmap of a single colour as a PNG temp file. PNG is lossless, so the
     * quality value of 100 has no effect.
     */
    static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
