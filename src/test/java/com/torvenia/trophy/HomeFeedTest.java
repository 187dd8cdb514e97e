/*
 * Exercises the home feed end to end on seeded data: fifty category-3 posts and one category-4
 * post, viewed by a second account. row casts a feed holder to VideoPlayerViewHolder, tap scrolls
 * a list position into view and clicks its whole row, scrollToEnd scrolls in 2000-pixel steps
 * until the list can go no further, and text reads a TextView in a row. The test then walks
 * through autoplay, liking, paging, category filtering, pull-to-refresh, and the links from a row
 * to a profile, a category page, the picker and post details. The order matters, because each step
 * reuses the feed state left by the one before.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.MainTabsTest.select;
import static com.torvenia.trophy.MainTabsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torvenia.trophy.Activities.GamesSelectionActivity;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.PostDetailsActivity;
import com.torvenia.trophy.HomeFragments.CategoryPageFragment;
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The home feed and its category strip. */
public class HomeFeedTest extends AppRun {

    static VideoPlayerViewHolder row(RecyclerView feed, int position) {
        return (VideoPlayerViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling after the scroll lets layout bind the target holder, which would otherwise be
        // null for a row that was off screen.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void scrollToEnd(RecyclerView list) {
        // The loop stops on canScrollVertically(1), so the last row is reached however long the
        // list is, and a list already at its end is left alone.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 2000);
        }
    }

    static String text(VideoPlayerViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void feedFilterRefreshPagingPlayLikeAndLinks() throws Exception {
        String author = signIn("g-author", "Cam Author").getString("UserID");
        for (int i = 0; i < 50; i++) {
            upload(author, "3", "clip " + i);
        }
        upload(author, "4", "block clip");
        signIn("g-viewer", "Dee Viewer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        RecyclerView strip = main.findViewById(R.id.homeHeaderRecycler);
        waitFor(() -> feed.getAdapter() != null && strip.getAdapter() != null && feed.isShown());
        // Fifty-one posts exist but the first page holds fifty rows, so one post is left for the
        // next page.
        assertEquals(50, feed.getAdapter().getItemCount());
        // The category-4 post was uploaded last and is shown first, so the feed runs newest first.
        assertEquals("block clip", text(row(feed, 0), R.id.postTitle));
        assertEquals(7 + 2, strip.getAdapter().getItemCount());
        screenshot(main, "home");

        // The most visible row plays its own video once scrolling settles.
        feed.smoothScrollBy(0, 5);
        // The tiny smooth scroll starts the settle logic, and idling two seconds of main-looper
        // time lets the scroll end and the chosen row start its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PlayerView player = row(feed, 0).itemView.findViewById(R.id.exo);
        assertTrue(player.getPlayer().getPlayWhenReady());
        assertTrue(player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith(".mp4"));

        // Like twice before the first answer, then unlike: the count and the icon are the server's.
        ImageView like = row(feed, 0).itemView.findViewById(R.id.likeIcon);
        // Both clicks run inside answered with a count of 2 for likePost, so two requests go out
        // before any reply is handled; the final count of 1 shows that the replies, not the
        // clicks, decide the state.
        answered("likePost", 2, () -> {
            like.performClick();
            like.performClick();
        });
        assertEquals("1", text(row(feed, 0), R.id.likesCount));
        assertEquals(R.drawable.liked_icon, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        // The unlike goes through the network, so the count is polled until it drops to 0 rather
        // than read at once.
        waitFor(() -> text(row(feed, 0), R.id.likesCount).equals("0"));
        assertEquals(R.drawable.unliked_icon, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Scrolling to the end loads the next page.
        scrollToEnd(feed);
        waitFor(() -> feed.getAdapter().getItemCount() > 50);
        feed.scrollToPosition(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 50 holds the oldest upload, clip 0, so the second page continues where the
        // first one stopped.
        assertEquals("clip 0", text(row(feed, 50), R.id.postTitle));

        // A filtered feed's next page stays in its category (51 posts of category 3, 52 in all).
        upload(author, "3", "clip 50");
        // Strip position 3 is the category-3 tile, so the feed reloads with only those posts and
        // its first page is back to 50.
        tap(strip, 3);
        waitFor(() -> feed.isShown() && feed.getAdapter().getItemCount() == 50);
        scrollToEnd(feed);
        waitFor(() -> feed.getAdapter().getItemCount() > 50);
        // 51 = the 50 rows of the first page + the one category-3 post left over.
        assertEquals(51, feed.getAdapter().getItemCount());

        // A tile filters by its category (tile 4 is category 4); a pull keeps the filter and reloads.
        tap(strip, 4);
        waitFor(() -> feed.isShown() && feed.getAdapter().getItemCount() == 1);
        upload(author, "4", "fresh block clip");
        // The refresh keeps the tile-4 filter, so the count goes from 1 to 2 and the new upload
        // comes first.
        pullToRefresh(main.findViewById(R.id.refresh));
        waitFor(() -> feed.isShown() && feed.getAdapter().getItemCount() == 2);
        assertEquals("fresh block clip", text(row(feed, 0), R.id.postTitle));
        assertEquals("Minecraft", text(row(feed, 0), R.id.gameName));

        // Position 8 is the last of the nine strip tiles, and tapping it starts the picker instead
        // of filtering.
        tap(strip, 8);
        assertEquals(GamesSelectionActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        row(feed, 0).itemView.findViewById(R.id.username).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the author name replaces the home screen with the profile fragment, and its
        // arguments carry the author's id.
        assertTrue(shown(main) instanceof ProfileFragmentJava);
        assertEquals(author, shown(main).getArguments().getString("OtherUserID"));

        select(main, R.id.navigation_home);
        // Going back home rebuilds the feed, so the list is looked up again and waited on instead
        // of reusing the old reference.
        waitFor(() -> row(main.findViewById(R.id.recycler_view), 0) != null);
        row(main.findViewById(R.id.recycler_view), 0).itemView.findViewById(R.id.gameName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The game name link opens the category page fragment in the same container.
        assertTrue(shown(main) instanceof CategoryPageFragment);

        select(main, R.id.navigation_home);
        waitFor(() -> row(main.findViewById(R.id.recycler_view), 0) != null);
        row(main.findViewById(R.id.recycler_view), 0).itemView.findViewById(R.id.media_container).performClick();
        // Tapping the media area starts the post details activity instead of swapping fragments.
        assertEquals(PostDetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
