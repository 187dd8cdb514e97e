package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.GamesSelectionActivity;
import com.torvenia.trophy.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 16: choosing at most five game categories, which the home strip then shows. */
public class GamesSelectionTest extends AppRun {

    static GamesSelectionActivity open() throws Exception {
        GamesSelectionActivity games = Robolectric.buildActivity(GamesSelectionActivity.class).setup().get();
        RecyclerView grid = games.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        return games;
    }

    static void pick(GamesSelectionActivity games, int position) {
        RecyclerView grid = games.findViewById(R.id.grid);
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    @Test
    public void atMostFiveSavedAndShownOnHome() throws Exception {
        signIn("g-games", "Uma Games");
        GamesSelectionActivity games = open();
        assertEquals(7, ((RecyclerView) games.findViewById(R.id.grid)).getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            pick(games, i);
        }
        ShadowToast.reset();
        pick(games, 5);
        assertEquals("Maximum 5 Categories", ShadowToast.getTextOfLatestToast());
        games.findViewById(R.id.confirmBtn).performClick();
        waitFor(games::isFinishing);

        // A second visit counts the saved five again from zero: one out, another in.
        GamesSelectionActivity again = open();
        ShadowToast.reset();
        pick(again, 0);
        pick(again, 6);
        assertNotEquals("Maximum 5 Categories", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.confirmBtn).performClick();
        waitFor(again::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.homeHeaderRecycler);
        waitFor(() -> strip.getAdapter() != null);
        assertEquals(5 + 2, strip.getAdapter().getItemCount());
    }
}
