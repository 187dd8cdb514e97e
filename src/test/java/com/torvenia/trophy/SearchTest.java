/*
 * Checks that the search tab fills its grid from the backend. A fresh user uploads once, then
 * MainActivity is switched to the search tab. The grid's adapter must hold as many items as
 * getPosts reports, capped at 50: 3 posts give 3 items, 80 give 50.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.MainTabsTest.select;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The search tab shows the posts' images in a grid. */
public class SearchTest extends AppRun {

    @Test
    public void gridOfPosts() throws Exception {
        String author = signIn("g-search", "Ida Search").getString("UserID");
        upload(author, "7", "ace round");
        int total = api("getPosts?UserID=" + author).getJSONArray("posts").length();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_search);
        // The count can be read only once both the grid and its adapter exist.
        waitFor(() -> main.findViewById(R.id.grid) != null && ((RecyclerView) main.findViewById(R.id.grid)).getAdapter() != null);
        assertEquals(Math.min(total, 50), ((RecyclerView) main.findViewById(R.id.grid)).getAdapter().getItemCount());
        screenshot(main, "search");
    }
}
