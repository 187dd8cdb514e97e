/*
 * Takes a category page from loading to leaving it. An author posts into category 5, and a second
 * user opens that category's page inside MainActivity. The test then checks the header, the
 * one-cell grid, two follow toggles and the tap that opens the post.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.HomeFeedTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.HomeFragments.CategoryPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A category's page, following it, and opening one of its posts. */
public class CategoryPageTest extends AppRun {

    @Test
    public void headerGridFollowAndOpenPost() throws Exception {
        String author = signIn("g-cat-author", "Eve Author").getString("UserID");
        // Category 5 matches the CategoryID argument below, so this post is the grid's single
        // cell.
        String post = upload(author, "5", "crewmate clip");
        // Signing in again overwrites the stored session, so the page acts as the viewer rather
        // than the author.
        signIn("g-cat-viewer", "Finn Viewer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tap on follow before the category has loaded does nothing, and the page is then left
        // before its answers come; a second page for the same category is opened.
        for (int open = 0; open < 2; open++) {
            CategoryPageFragment page = new CategoryPageFragment();
            Bundle args = new Bundle();
            args.putString("CategoryID", "5");
            page.setArguments(args);
            // commitNow builds the views at once so the click below finds followLinear; the second
            // pass replaces the first page.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commitNow();
            if (open == 0) {
                main.findViewById(R.id.followLinear).performClick();
            }
        }
        RecyclerView grid = main.findViewById(R.id.grid);
        TextView name = main.findViewById(R.id.categoryName);
        waitFor(() -> grid.getAdapter() != null && name.getText().length() > 0);
        assertEquals("Among Us", name.getText().toString());
        // Still zero, so the early tap on the first page followed nothing.
        assertEquals("0 Following", ((TextView) main.findViewById(R.id.followings)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
        screenshot(main, "category");

        ImageView follow = main.findViewById(R.id.otherUserFollowBtn);
        TextView followers = main.findViewById(R.id.followings);
        main.findViewById(R.id.followLinear).performClick();
        waitFor(() -> followers.getText().toString().equals("1 Following"));
        // The icon's resource id shows the follow state: unfollow_purple while following,
        // follow_purple after unfollowing.
        assertEquals(R.drawable.unfollow_purple, shadowOf(follow.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.followLinear).performClick();
        waitFor(() -> followers.getText().toString().equals("0 Following"));
        assertEquals(R.drawable.follow_purple, shadowOf(follow.getDrawable()).getCreatedFromResId());

        tap(grid, 0);
        // The cell passes its post's id to the started screen as PostID.
        assertEquals(post, shadowOf(main).getNextStartedActivity().getStringExtra("PostID"));
    }
}
