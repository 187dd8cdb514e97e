/*
 * Covers the profile screen in two cases: the signed-in user's own profile, reached through its
 * tab, and another user's, put into the main container by hand with arguments. find walks a view
 * tree depth first, and grid looks up the post grid again on each call. The own-profile test seeds
 * 51 posts to check paging, deletes two rows through their popup menus, refreshes, edits a social
 * link and opens settings. The other-profile test checks the bio, the post count, following and
 * unfollowing, and the external link.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.MainTabsTest.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.EditProfileActivity;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The own profile and another user's. */
public class ProfileTest extends AppRun {

    /**
     * The view itself is tested first, then its children in order, so the first match in
     * depth-first order wins; null means nothing in the tree has that type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.grid);
    }

    @Test
    public void ownProfilePagesRefreshesDeletesAndEditsLinks() throws Exception {
        String me = signIn("g-profile", "Max Profile").getString("UserID");
        // The first upload is the oldest, so with 51 posts and pages of 50 it is the one left for
        // the second page.
        String first = upload(me, "2", "first clip");
        for (int i = 1; i <= 50; i++) {
            upload(me, "2", "clip " + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_profile);
        // Fifty rows means the first page loaded in full and the oldest post is not shown yet.
        waitFor(() -> grid(main) != null && grid(main).getAdapter() != null && grid(main).getAdapter().getItemCount() == 50);
        assertEquals("@Max Profile", ((TextView) main.findViewById(R.id.username)).getText().toString());

        // Scrolling to the end loads the next page, and its row shows.
        while (grid(main).canScrollVertically(1)) {
            // Scrolling 3000 pixels at a time until the grid cannot move further reaches its end,
            // which requests the next page.
            grid(main).scrollBy(0, 3000);
        }
        waitFor(() -> grid(main).getAdapter().getItemCount() == 51);
        grid(main).scrollToPosition(50);
        shadowOf(Looper.getMainLooper()).idle();
        TextView last = grid(main).findViewHolderForAdapterPosition(50).itemView.findViewById(R.id.description);
        // Position 50, the 51st row, holds the oldest post.
        assertEquals("first clip", last.getText().toString());

        // The last two rows' menus delete those posts, the second before the first is answered.
        String next = api("getPosts?PostOwnerID=" + me + "&Start=49&Limit=1").getJSONArray("posts").getJSONObject(0).getString("PostID");
        for (int row : new int[]{49, 50}) {
            grid(main).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more).performClick();
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            // The popup from the more button is the newest window, so the last entry of
            // WindowManagerGlobal's private mViews list is its root. Clicking item 0 of the first
            // ListView in that window deletes the post, as the checks below confirm.
            find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, 0, 0);
        }
        // Two deletions take the count from 51 to 49.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 49);
        assertEquals(0, api("getPosts?PostID=" + first).getJSONArray("posts").length());
        assertEquals(0, api("getPosts?PostID=" + next).getJSONArray("posts").length());

        upload(me, "2", "after refresh");
        pullToRefresh(main.findViewById(R.id.refresh));
        waitFor(() -> {
            // The refreshed grid may not show the new post at once, so each poll scrolls to the
            // top and idles to bind row 0; a null holder just means the check is tried again.
            grid(main).scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder top = grid(main).findViewHolderForAdapterPosition(0);
            return top != null && ((TextView) top.itemView.findViewById(R.id.description)).getText().toString().equals("after refresh");
        });

        // On the own profile a social icon edits the link.
        main.findViewById(R.id.youtube).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.username)).setText("https://video.example/max");
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // Saving sends the link to the server, so the user details are polled until the Youtube
        // field holds it.
        waitFor(() -> api("getUserDetail?UserID=" + me).getJSONObject("user_info").getString("Youtube").equals("https://video.example/max"));

        main.findViewById(R.id.settings).performClick();
        // The settings button starts the profile editing screen.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherProfileFollowsAndOpensLinks() throws Exception {
        // The other account is made with the notifications test's helper, which returns the new
        // account's UserID.
        String star = NotificationsTest.other("g-star", "Nia Star");
        api("updateProfile", "UserID", star, "Twitch", "niastar", "About", "pro player");
        upload(star, "1", "star clip");
        signIn("g-star-fan", "Oli Fan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragmentJava profile = new ProfileFragmentJava();
        Bundle args = new Bundle();
        args.putBoolean("isOtherUser", true);
        args.putString("OtherUserID", star);
        args.putString("Twitch", "niastar");
        profile.setArguments(args);
        // The arguments mark the fragment as another user's and carry that user's id and Twitch
        // name; commitNow swaps it in synchronously, so the follow button can be found right
        // after.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, profile).commitNow();
        Button follow = main.findViewById(R.id.followBtn);
        waitFor(() -> follow.isShown() && grid(main).getAdapter() != null);
        assertEquals("pro player", ((TextView) main.findViewById(R.id.bio)).getText().toString());
        assertEquals(1, grid(main).getAdapter().getItemCount());
        // Before following, the button shows the follow_green background.
        assertEquals(R.drawable.follow_green, shadowOf(follow.getBackground()).getCreatedFromResId());
        screenshot(main, "other-profile");

        follow.performClick();
        waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.following_green);
        // Once the server answers, the background turns to following_green and the star's follower
        // count becomes 1.
        assertEquals(1, api("getUserDetail?UserID=" + star).getJSONObject("user_info").getInt("total_follower"));
        follow.performClick();
        waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.follow_green);

        main.findViewById(R.id.twitch).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is built from the Twitch argument and opened as an ACTION_VIEW intent.
        assertEquals("https://www.twitch.com/_u/niastar", link.getData().toString());
    }
}
