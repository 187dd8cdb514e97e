/*
 * Checks that CoverImagesActivity lists the server's four covers and saves the tapped one to the
 * profile before finishing. Also checks that PrivacyPolicyActivity points its WebView at a page
 * that really serves the privacy text.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Choosing a cover from the server's list, and the privacy page. */
public class CoverAndPrivacyTest extends AppRun {

    @Test
    public void choosesCover() throws Exception {
        String me = signIn("g-cover", "Tia Cover").getString("UserID");
        CoverImagesActivity covers = Robolectric.buildActivity(CoverImagesActivity.class).setup().get();
        RecyclerView grid = covers.findViewById(R.id.coverImagesScreenGridRecyclerView);
        // Requires at least one cell, so an adapter set before the list arrives does not end the
        // wait.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Adapter position 1 is the second cover, which is saved as covers/2.png.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gameImageView).performClick();
        waitFor(covers::isFinishing);
        assertEquals("covers/2.png", api("getUserDetail?UserID=" + me).getJSONObject("user_info").getString("CoverImage"));
    }

    @Test
    public void privacyPageLoads() throws Exception {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Robolectric's WebView only records the URL, so the test fetches the page itself.
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }
}
