/*
 * Checks the following and followers lists of FollowerFollowingActivity, opened from the profile
 * tab and, for another user, through intent extras. The relations are made on the backend
 * directly: Ray follows Pia and Quinn follows Ray, so each list starts with one row. Row taps
 * unfollow, follow back and unfollow again, and follows() confirms each change on the server.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.MainTabsTest.select;
import static com.torvenia.trophy.NotificationsTest.other;
import static com.torvenia.trophy.NotificationsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Who the user follows and who follows them, opened from the profile. */
public class FollowListsTest extends AppRun {

    static RecyclerView list(FollowerFollowingActivity screen) {
        return screen.findViewById(R.id.followFollowerRecyclerView);
    }

    static FollowerFollowingActivity open(Intent intent) throws Exception {
        FollowerFollowingActivity screen = Robolectric.buildActivity(FollowerFollowingActivity.class, intent).setup().get();
        // Returns once the list has an adapter, which the checks then read.
        waitFor(() -> list(screen).getAdapter() != null);
        return screen;
    }

    static boolean follows(String follower, String followed) throws Exception {
        // Searches the serialized following array for the exact "UserID":"id" pair, so ids are
        // compared as JSON strings and 10 does not match 104.
        return api("getFollowing?UserID=" + follower).getJSONObject("data").getJSONArray("following").toString().contains("\"UserID\":\"" + followed + "\"");
    }

    @Test
    public void listsAndFollowFromRows() throws Exception {
        String pia = other("g-pia", "Pia Played");
        String quinn = other("g-quinn", "Quinn Fan");
        // Signed in last so that the stored session belongs to Ray, whose lists the profile opens.
        String me = signIn("g-lists", "Ray Lists").getString("UserID");
        // Ray follows Pia, then Quinn follows Ray.
        api("follow", "UserID", me, "Following", pia);
        api("follow", "UserID", quinn, "Following", me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_profile);
        // The test takes the profile grid having an adapter as the sign that the tab has loaded.
        waitFor(() -> main.findViewById(R.id.grid) != null && ((RecyclerView) main.findViewById(R.id.grid)).getAdapter() != null);

        main.findViewById(R.id.followingLinear).performClick();
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent.
        FollowerFollowingActivity following = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Following", ((TextView) following.findViewById(R.id.followerFollowingTextView)).getText().toString());
        assertEquals(1, list(following).getAdapter().getItemCount());
        assertEquals("Pia Played", rowText(list(following), 0, R.id.followFollowerCellProfileNameTextView));
        following.findViewById(R.id.followFollowerCellTypeTextView).performClick();
        // After unfollowing, the row's type text is emptied rather than the row being removed.
        waitFor(() -> rowText(list(following), 0, R.id.followFollowerCellTypeTextView).isEmpty());
        assertEquals(false, follows(me, pia));

        main.findViewById(R.id.followersLayout).performClick();
        FollowerFollowingActivity followers = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Quinn Fan", rowText(list(followers), 0, R.id.followFollowerCellProfileNameTextView));
        // A follower who is not followed back reads "follows you"; tapping follows them back and
        // the row turns to Unfollow.
        assertEquals("follows you", rowText(list(followers), 0, R.id.followFollowerCellTypeTextView));
        followers.findViewById(R.id.followFollowerCellTypeTextView).performClick();
        waitFor(() -> rowText(list(followers), 0, R.id.followFollowerCellTypeTextView).equals("Unfollow"));
        assertEquals(true, follows(me, quinn));
        followers.findViewById(R.id.followFollowerCellTypeTextView).performClick();
        waitFor(() -> rowText(list(followers), 0, R.id.followFollowerCellTypeTextView).isEmpty());
        assertEquals(false, follows(me, quinn));
        screenshot(followers, "followers");

        // Another user's list.
        FollowerFollowingActivity theirs = open(new Intent(context(), FollowerFollowingActivity.class)
                .putExtra("followFollowingIsFollowing", true).putExtra("followFollowingIsOtherUser", true)
                .putExtra("followFollowingOtherUserID", quinn));
        // Quinn's following list, opened through extras, holds the signed-in user Ray.
        assertEquals("Ray Lists", rowText(list(theirs), 0, R.id.followFollowerCellProfileNameTextView));
    }
}
