/*
 * Drives the game category picker under Robolectric and checks that the home strip reflects what
 * was saved. open builds the picker screen and waits until its grid has an adapter. pick scrolls a
 * position into view, idles the main looper so that row is bound, then clicks that row's image.
 * The one test goes through a set order: the view-count label, the five-category cap and its
 * toast, a second visit that starts from the saved set, the strip on the home screen, and a save
 * the server refuses.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.GamesSelectionActivity;
import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Adapters.GamesSelectionAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Choosing at most five game categories, which the home strip then shows. */
public class GamesSelectionTest extends AppRun {

    static GamesSelectionActivity open() throws Exception {
        GamesSelectionActivity games = Robolectric.buildActivity(GamesSelectionActivity.class).setup().get();
        RecyclerView grid = games.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        return games;
    }

    static void pick(GamesSelectionActivity games, int position) {
        RecyclerView grid = games.findViewById(R.id.grid);
        // Scrolling alone does not bind the row; idling the main looper runs the pending layout,
        // so findViewHolderForAdapterPosition returns a holder instead of null.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    @Test
    public void atMostFiveSavedAndShownOnHome() throws Exception {
        signIn("g-games", "Uma Games");
        GamesSelectionActivity games = open();
        RecyclerView grid = games.findViewById(R.id.grid);
        // Seven categories come back here, so positions 0 to 6 exist for the picks below.
        assertEquals(7, grid.getAdapter().getItemCount());
        // A count between one and two thousand shows as 1k.
        GamesSelectionAdapter.data.get(0).setTotalViewCount("1500");
        // Changing the shared adapter data does not redraw the row; notifying item 0 and idling
        // rebinds it, so the label reflects 1500.
        grid.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1k Views", NotificationsTest.rowText(grid, 0, R.id.views));
        for (int i = 0; i < 5; i++) {
            pick(games, i);
        }
        // Clearing earlier toasts first means the one checked next can only come from the sixth
        // pick.
        ShadowToast.reset();
        pick(games, 5);
        assertEquals("Maximum 5 Categories", ShadowToast.getTextOfLatestToast());
        games.findViewById(R.id.confirmBtn).performClick();
        // Waiting for isFinishing lets the second visit read the five that were just saved.
        waitFor(games::isFinishing);

        // A second visit counts the saved five again from zero: one out, another in.
        GamesSelectionActivity again = open();
        ShadowToast.reset();
        pick(again, 0);
        pick(again, 6);
        // Dropping position 0 takes the count to four, so adding position 6 stays within the cap
        // and raises no maximum toast.
        assertNotEquals("Maximum 5 Categories", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.confirmBtn).performClick();
        waitFor(again::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.homeHeaderRecycler);
        waitFor(() -> strip.getAdapter() != null);
        // The strip holds one tile per saved category plus two more: 5 + 2 here, against 7 + 2 in
        // the feed test.
        assertEquals(5 + 2, strip.getAdapter().getItemCount());

        // A save the server refuses is told, and the button works again.
        GamesSelectionActivity refused = open();
        // The screen is already open when the stored UserID is overwritten with "0", so the save
        // names a user the server does not know and gets the refusal toast.
        context().getSharedPreferences("getSharedPreferences", Context.MODE_PRIVATE).edit().putString("UserID", "0").commit();
        refused.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.findViewById(R.id.confirmBtn).isEnabled());
    }
}
