/*
 * Seeds one post owned by the signed-in user, then has a second account follow the user, like the
 * post and comment on it. It checks that the notifications tab lists those three events newest
 * first. other signs up an extra account through the api helper and returns its UserID; rowText
 * reads a TextView from a bound list row and is reused by the games test. After a refresh adds a
 * fourth event, tapping a post row starts post details, and tapping the follow row opens the
 * follower's profile while another refresh is still waiting for its answer.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.HomeFeedTest.tap;
import static com.torvenia.trophy.MainTabsTest.select;
import static com.torvenia.trophy.MainTabsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What others did to the user's content, newest first. */
public class NotificationsTest extends AppRun {

    static String other(String socialId, String name) throws Exception {
        return api("signUp", "SocialID", socialId, "UserName", name).getJSONObject("user_info").getString("UserID");
    }

    static String rowText(RecyclerView list, int position, int id) {
        // This works only for rows already bound; an off-screen position gives a null holder and
        // so a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLikesFollowsAndCommentsAndOpensThem() throws Exception {
        String me = signIn("g-notified", "Jo Notified").getString("UserID");
        String post = upload(me, "1", "clutch");
        String fan = other("g-fan", "Kai Fan");
        api("follow", "UserID", fan, "Following", me);
        api("likePost", "UserID", fan, "PostID", post, "Type", "like");
        api("savePostComment", "UserID", fan, "PostID", post, "Comment", "wow");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_notifications);
        // The list lives in the notifications fragment's view, so both the view and its adapter
        // are polled before use.
        waitFor(() -> main.findViewById(R.id.notificationScreenFragmentRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.notificationScreenFragmentRecyclerView)).getAdapter() != null);
        RecyclerView list = main.findViewById(R.id.notificationScreenFragmentRecyclerView);
        // The comment was the last action, so it is row 0, and the follow, the first action, ends
        // up at row 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Kai Fan", rowText(list, 0, R.id.name));
        assertEquals("commented on your post", rowText(list, 0, R.id.notification));
        assertEquals("liked your post", rowText(list, 1, R.id.notification));
        assertEquals("followed you", rowText(list, 2, R.id.notification));
        screenshot(main, "notifications");

        api("likePost", "UserID", other("g-fan-2", "Lu Fan"), "PostID", post, "Type", "like");
        pullToRefresh(main.findViewById(R.id.refreshLayout));
        // A second liker adds one event, so the count goes from 3 to 4 after the pull.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.notificationScreenFragmentRecyclerView)).getAdapter().getItemCount() == 4);

        RecyclerView refreshed = main.findViewById(R.id.notificationScreenFragmentRecyclerView);
        // Row 0 is the newest like on the post, so tapping it starts post details.
        tap(refreshed, 0);
        assertEquals(PostDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The follow row is tapped while another refresh is on its way; its late answer is dropped.
        refreshed.scrollToPosition(3);
        // Scrolling to row 3, the follow, and idling binds it before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The pull and the click both run inside answered, keyed by this user's getNotifications
        // request with a count of 1, so the click lands before the refresh reply is handled.
        answered("getNotifications?UserID=" + me, 1, () -> {
            pullToRefresh(main.findViewById(R.id.refreshLayout));
            refreshed.findViewHolderForAdapterPosition(3).itemView.performClick();
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ProfileFragmentJava);
        // The profile opened is the first follower's, so the tapped row kept its data despite the
        // refresh in flight.
        assertEquals(fan, shown(main).getArguments().getString("OtherUserID"));
    }
}
