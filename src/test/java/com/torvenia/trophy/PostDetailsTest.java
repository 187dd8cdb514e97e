/*
 * Opens the details screen for one uploaded post and checks its text, video, lifecycle handling,
 * like toggling, comments and a refused like. A second test opens a post id the server does not
 * have. Each screen is built from an Intent whose PostID extra names the post, and its fields fill
 * in after the request returns, so the test waits for the title before asserting. The like state
 * is read from the icon's background, while its drawable is asserted null.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torvenia.trophy.Activities.PostDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A post with its video, likes and comments. */
public class PostDetailsTest extends AppRun {

    @Test
    public void showsPostPlaysVideoLikesAndComments() throws Exception {
        String author = signIn("g-detail-author", "Gus Author").getString("UserID");
        String post = upload(author, "6", "base raid");
        signIn("g-detail-viewer", "Hana Viewer");
        // setup takes the activity through create, start and resume, so the post request has been
        // sent before the title is polled.
        ActivityController<PostDetailsActivity> screen = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent(context(), PostDetailsActivity.class).putExtra("PostID", post)).setup();
        PostDetailsActivity details = screen.get();
        TextView title = details.findViewById(R.id.postTitle);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("base raid", title.getText().toString());
        assertEquals("Gus Author", ((TextView) details.findViewById(R.id.username)).getText().toString());
        // Category 6, given to upload above, is shown as this game name.
        assertEquals("Clash of Clans", ((TextView) details.findViewById(R.id.gameName)).getText().toString());
        PlayerView player = details.findViewById(R.id.ExoplayerView);
        assertTrue(player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith(".mp4"));
        // Left for a while and come back to, the screen plays its video again.
        screen.pause().stop().restart().resume();
        assertTrue(player.getPlayer().getPlayWhenReady());
        // The player's private playerReleased field, read by reflection, shows that the same
        // player instance was not released across the stop.
        assertFalse(ReflectionHelpers.<Boolean>getField(player.getPlayer(), "playerReleased"));

        TextView likes = details.findViewById(R.id.likesCount);
        details.findViewById(R.id.likeIcon).performClick();
        // The count changes only after the server answers, so it is polled rather than read right
        // after the click.
        waitFor(() -> likes.getText().toString().equals("1"));
        ImageView likeIcon = details.findViewById(R.id.likeIcon);
        assertEquals(R.drawable.liked_icon, shadowOf(likeIcon.getBackground()).getCreatedFromResId());
        assertNull(likeIcon.getDrawable());
        // Opened again, the liked post shows the liked icon, with no other image drawn over it.
        ImageView liked = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent(context(), PostDetailsActivity.class).putExtra("PostID", post)).setup().get().findViewById(R.id.likeIcon);
        waitFor(() -> liked.getBackground() != null);
        assertEquals(R.drawable.liked_icon, shadowOf(liked.getBackground()).getCreatedFromResId());
        assertNull(liked.getDrawable());
        details.findViewById(R.id.likeIcon).performClick();
        // Tapping again on the first screen unlikes, taking the count back from 1 to 0.
        waitFor(() -> likes.getText().toString().equals("0"));

        RecyclerView comments = details.findViewById(R.id.commentsRecycler);
        EditText comment = details.findViewById(R.id.comment);
        // A comment of only spaces is sent first; the list ends with one item and the server holds
        // one comment, so the blank one was not posted.
        comment.setText("   ");
        details.findViewById(R.id.postComment).performClick();
        comment.setText("great base");
        details.findViewById(R.id.postComment).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        // The input box is emptied after a successful post.
        assertEquals("", comment.getText().toString());
        assertEquals(1, api("getPosts?PostID=" + post).getJSONArray("posts").getJSONObject(0).getJSONArray("comments").length());
        screenshot(details, "post-details");

        // A like the server refuses is told to the user.
        api("deletePost", "UserID", author, "PostID", post);
        // The post was deleted on the server, so this like fails and the server's message shows as
        // a toast.
        details.findViewById(R.id.likeIcon).performClick();
        waitFor(() -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postThatIsNotThereLeavesTheScreenOpen() throws Exception {
        signIn("g-detail-missing", "Ida Missing");
        // A one-element array lets the lambda hand back the activity, because locals captured by a
        // lambda must be effectively final.
        PostDetailsActivity[] details = new PostDetailsActivity[1];
        // Building the screen and tapping the icon both run inside answered for the request
        // containing PostID=0, with a count of 1.
        answered("PostID=0", 1, () -> {
            details[0] = Robolectric.buildActivity(PostDetailsActivity.class,
                    new Intent(context(), PostDetailsActivity.class).putExtra("PostID", "0")).setup().get();
            // Until a post has loaded, a tap on the like icon does nothing.
            details[0].findViewById(R.id.likeIcon).performClick();
        });
        // The missing post leaves the activity running instead of finishing it.
        assertFalse(details[0].isFinishing());
    }
}
