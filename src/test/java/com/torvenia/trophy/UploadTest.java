/*
 * Runs the upload flow end to end. UploadActivityOne's picker intent is played through
 * VideoPickerActivity with a gallery pick of a small temp file, and the picker's result goes back
 * to UploadActivityOne, which compresses the video and opens UploadActivityTwo with the output
 * path. UploadActivityTwo refuses to upload without a caption or a category, then uploads and
 * finishes. The post must then show in the owner's, the category's and the general lists, with its
 * bytes served back. A second test hands over a path to a file that does not exist and checks that
 * the screen comes back.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.torvenia.trophy.Activities.UploadActivityOne;

import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Pick a video, compress it, caption and category, upload; the post then shows everywhere. */
public class UploadTest extends AppRun {

    @Test
    public void pickCompressDescribeAndUpload() throws Exception {
        String me = signIn("g-upload", "Wes Upload").getString("UserID");
        // The clip is plain text bytes, and VideoCompress as built here copies its input
        // unchanged, so the same bytes can be compared at every step.
        byte[] video = "a small video for the upload test".getBytes();
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), video);

        UploadActivityOne one = Robolectric.buildActivity(UploadActivityOne.class).setup().get();
        one.findViewById(R.id.uploadOneActivityUploadImageOutlet).performClick();
        // Tapping upload before any video exists gives a toast.
        assertEquals("Record A Video To Continue", ShadowToast.getTextOfLatestToast());

        // The picker opens at once; the gallery hands back the clip, and the picker returns its copy's path.
        Intent toPicker = shadowOf(one).getNextStartedActivityForResult().intent;
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, toPicker).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent picked = shadowOf(picker).getResultIntent();
        // The path points to the picker's copy in the app's external files folder, not to the clip
        // itself.
        String path = picked.getStringArrayListExtra("EXTRA_VIDEO_PATH").get(0);
        // Robolectric's MediaMetadataRetriever has no metadata for the copy, so a duration of 4000
        // ms (4 seconds) is registered for its URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), Uri.fromFile(new File(path))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The picker's start is cleared, so the wait below sees only UploadActivityTwo's start.
        shadowOf(one).clearNextStartedActivities();
        // The picker's own result code and intent are handed back, as Android does when an
        // activity finishes.
        shadowOf(one).receiveResult(toPicker, shadowOf(picker).getResultCode(), picked);
        waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent toTwo = nextStarted(one);
        assertEquals(UploadActivityTwo.class.getName(), toTwo.getComponent().getClassName());
        // The compressed file at videoFileAbsolutePath still holds the original bytes.
        assertArrayEquals(video, Files.readAllBytes(new File(toTwo.getStringExtra("videoFileAbsolutePath")).toPath()));

        UploadActivityTwo two = Robolectric.buildActivity(UploadActivityTwo.class, toTwo).setup().get();
        AutoCompleteTextView game = two.findViewById(R.id.uploadTwoActivityGameNameField);
        // The game list loads asynchronously and holds 7 categories once filled.
        waitFor(() -> game.getAdapter().getCount() == 7);
        two.findViewById(R.id.uploadTwoActivityUploadImageOutlet).performClick();
        assertEquals("Write Description", ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.uploadTwoActivityCaptionField)).setText("my first upload");
        two.findViewById(R.id.uploadTwoActivityUploadImageOutlet).performClick();
        assertEquals("Choose Category", ShadowToast.getTextOfLatestToast());
        game.setText("Valorant");
        // Position 6 is picked through the listener. That choice is Valorant, whose server
        // category id is 7, as the CategoryID=7 query below shows.
        game.getOnItemClickListener().onItemClick(null, null, 6, 6);
        two.findViewById(R.id.uploadTwoActivityUploadImageOutlet).performClick();
        // The upload has ended only when the activity is finishing and the owner's list holds the
        // post.
        waitFor(() -> two.isFinishing() && api("getPosts?UserID=" + me + "&PostOwnerID=" + me).getJSONArray("posts").length() == 1);

        JSONObject post = api("getPosts?UserID=" + me + "&PostOwnerID=" + me).getJSONArray("posts").getJSONObject(0);
        assertEquals("my first upload", post.getString("Description"));
        assertEquals("Valorant", post.getString("CategoryTitle"));
        assertEquals(post.getString("PostID"), api("getPosts?UserID=" + me + "&CategoryID=7").getJSONArray("posts").getJSONObject(0).getString("PostID"));
        // The same post must come first both in its category and in the first page of the general
        // feed (Start=0, Limit=50).
        assertEquals(post.getString("PostID"), api("getPosts?UserID=" + me + "&Start=0&Limit=50").getJSONArray("posts").getJSONObject(0).getString("PostID"));
        // PostVideo is a full URL, unlike the user record's Image path.
        try (InputStream served = new URL(post.getString("PostVideo")).openStream()) {
            assertArrayEquals(video, served.readAllBytes());
        }
    }

    @Test
    public void failedCompressionGivesTheScreenBack() throws Exception {
        UploadActivityOne one = Robolectric.buildActivity(UploadActivityOne.class).setup().get();
        Intent toPicker = shadowOf(one).getNextStartedActivityForResult().intent;
        // gone.mp4 is never created, yet it gets a duration. Opening it then fails inside
        // VideoCompress, which reports onFail.
        File gone = new File(context().getCacheDir(), "gone.mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), Uri.fromFile(gone)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The result goes straight to UploadActivityOne, with no picker activity in between.
        shadowOf(one).receiveResult(toPicker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", new ArrayList<>(List.of(gone.getPath()))));
        waitFor(() -> "Video compression failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the spinner is hidden and the bottom bar is shown again.
        assertEquals(View.GONE, one.findViewById(R.id.avi).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.uploadOneActivityBottomRelativeLayout).getVisibility());
    }
}
