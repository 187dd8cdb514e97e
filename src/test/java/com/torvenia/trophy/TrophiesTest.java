/*
 * Covers the trophy screens. catalogueChecksPoints opens MyTrophiesActivity with 900 points and
 * checks both lists, the toast for a reward costing more than that, and the extras handed to
 * RedeemActivity for one that fits. redeemThenAdminApproves earns points by uploading, redeems
 * them, sees the server refuse a second redeem, then as admin approves two requests and checks
 * that none are left.
 */
package com.torvenia.trophy;

import static com.torvenia.trophy.HomeFeedTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenia.trophy.Activities.MainActivity;
import com.torvenia.trophy.Activities.MyTrophiesActivity;
import com.torvenia.trophy.Activities.RedeemActivity;
import com.torvenia.trophy.Activities.RedeemRequestsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The trophy catalogue, a redeem request, and the admin approving it. */
public class TrophiesTest extends AppRun {

    @Test
    public void catalogueChecksPoints() throws Exception {
        // Points travel as a string extra.
        MyTrophiesActivity trophies = Robolectric.buildActivity(MyTrophiesActivity.class,
                new Intent(context(), MyTrophiesActivity.class).putExtra("Points", "900")).setup().get();
        RecyclerView catalogue = trophies.findViewById(R.id.myTrophiesRecycler);
        // The catalogue has 12 rows and the earn list has 4.
        assertEquals(12, catalogue.getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) trophies.findViewById(R.id.earnRecycler)).getAdapter().getItemCount());
        // Row 1 costs more than the 900 points held, so only a toast appears; row 0 costs 850 and
        // opens RedeemActivity.
        tap(catalogue, 1);
        assertEquals("You dont have enough Trophies", ShadowToast.getTextOfLatestToast());
        tap(catalogue, 0);
        Intent redeem = shadowOf(trophies).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), redeem.getComponent().getClassName());
        // The extras carry row 0's cost, diamonds and game: 850, 100 and Freefire.
        assertEquals("850", redeem.getStringExtra("Points"));
        assertEquals("100", redeem.getStringExtra("Diamonds"));
        assertEquals("Freefire", redeem.getStringExtra("GameName"));
        // The click happens before the screenshot, so the picture shows the screen after it.
        trophies.findViewById(R.id.earn).performClick();
        screenshot(trophies, "trophies");
    }

    @Test
    public void redeemThenAdminApproves() throws Exception {
        String me = signIn("g-redeem", "Vic Redeem").getString("UserID");
        // Each upload earns 50 points, so 22 uploads give 22 × 50 = 1100, exactly the cost
        // redeemed below.
        for (int i = 0; i < 22; i++) {
            upload(me, "1", "grind " + i);
        }
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class, new Intent(context(), RedeemActivity.class)
                .putExtra("Points", "1100").putExtra("Diamonds", "100").putExtra("GameName", "Flipkart")).setup().get();
        redeem.findViewById(R.id.redeemNowBtn).performClick();
        // An empty player ID is refused before any request is sent.
        assertEquals("Fill empty fields", ShadowToast.getTextOfLatestToast());
        ((EditText) redeem.findViewById(R.id.playerID)).setText("vic@shop.example");
        redeem.findViewById(R.id.redeemNowBtn).performClick();
        // The button stays disabled while the request is in flight.
        assertFalse(redeem.findViewById(R.id.redeemNowBtn).isEnabled());
        waitFor(() -> "Successfully Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
        // 1100 earned minus 1100 redeemed leaves 0 points.
        assertEquals(22 * 50 - 1100, api("getUserDetail?UserID=" + me).getJSONObject("user_info").getInt("Points"));

        // A second redeem finds no trophies left: the server's refusal is shown and the button works again.
        RedeemActivity again = Robolectric.buildActivity(RedeemActivity.class, new Intent(context(), RedeemActivity.class)
                .putExtra("Points", "1100").putExtra("Diamonds", "100").putExtra("GameName", "Flipkart")).setup().get();
        ((EditText) again.findViewById(R.id.playerID)).setText("vic@shop.example");
        again.findViewById(R.id.redeemNowBtn).performClick();
        waitFor(() -> "You dont have enough Trophies".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.redeemNowBtn).isEnabled());
        // A second request is saved straight through the API, with 0 points, so the admin list
        // gets two requests from this user.
        api("saveRedeemRequest", "UserID", me, "PlayerID", "vic-2", "TotalPoints", "0", "TotalDiamonds", "0", "GameTitle", "Freefire");

        // The requests screen is opened after signing in as ADMIN.
        signIn(ADMIN, "Admin");
        RedeemRequestsActivity requests = Robolectric.buildActivity(RedeemRequestsActivity.class).setup().get();
        RecyclerView list = requests.findViewById(R.id.redeemRequests);
        waitFor(() -> list.getAdapter() != null);
        int count = list.getAdapter().getItemCount();
        // Idling the main looper after the scroll lays out the last rows, so
        // findViewHolderForAdapterPosition can return their holders.
        list.scrollToPosition(count - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second-to-last row is the redeem made through the app, and the last row is the one
        // saved through the API.
        assertTrue(NotificationsTest.rowText(list, count - 2, R.id.statement).contains("INR FlipKart Gift Card for 1100 Trophies using ID vic@shop.example"));
        assertTrue(NotificationsTest.rowText(list, count - 1, R.id.statement).startsWith("Vic Redeem"));
        // Both are approved, the second before the first is answered.
        list.findViewHolderForAdapterPosition(count - 2).itemView.findViewById(R.id.approveBtn).performClick();
        list.findViewHolderForAdapterPosition(count - 1).itemView.findViewById(R.id.approveBtn).performClick();
        // Both approved rows leave the list, taking the count from count to count - 2.
        waitFor(() -> list.getAdapter().getItemCount() == count - 2);
        assertEquals(0, api("getRedeemRequest?UserID=" + me).getJSONArray("requests").length());
    }
}
