/*
 * Checks GetApiResponse in three cases against the test backend. The first is a form POST to
 * signUp whose answer carries the posted name. The second is a request for an unknown path that
 * comes back as an empty result with error text. The third is a request cancelled through the
 * shared queue before its answer is delivered.
 */
package com.torvenia.trophy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.Request;
import com.torvenia.trophy.ApiStructure.ApiModelClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The shared request call every Java screen goes through: answers, failures and cancelling by screen. */
public class ApiModelClassTest extends AppRun {

    @Test
    public void postsFormAndReportsFailuresAndCancelsByScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 holds the result and slot 1 the error; both paths give a non-null result, so null
        // in slot 0 means no answer yet.
        String[] answer = new String[2];
        Map<String, String> form = new HashMap<>();
        form.put("SocialID", "g-api");
        form.put("UserName", "Api User");
        ApiModelClass.GetApiResponse(Request.Method.POST, "https://backend.example/gamex/api/signUp", screen, form,
                new HashMap<>(), (result, error) -> { answer[0] = result; answer[1] = error; });
        waitFor(() -> answer[0] != null);
        assertEquals("", answer[1]);
        assertEquals("Api User", new JSONObject(answer[0]).getJSONObject("user_info").getString("UserName"));

        // Reset so the wait below needs the second answer.
        answer[0] = null;
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://backend.example/missing-page", screen, new HashMap<>(),
                new HashMap<>(), (result, error) -> { answer[0] = result; answer[1] = error; });
        waitFor(() -> answer[0] != null);
        assertEquals("", answer[0]);
        assertFalse(answer[1].isEmpty());

        boolean[] called = {false};
        ApiModelClass.GetApiResponse(Request.Method.GET, "https://backend.example/gamex/api/categories", screen, new HashMap<>(),
                new HashMap<>(), (result, error) -> called[0] = true);
        ApiModelClass.queue.cancelAll(screen);
        // The pause lets the network thread finish, and idle() runs anything it posted; a
        // cancelled request's answer is not delivered, so the callback stays uncalled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(called[0]);
    }
}
