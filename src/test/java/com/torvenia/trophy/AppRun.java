package com.torvenia.trophy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.Managers.SharedManagerKt;
import com.torvenia.trophy.Models.UserObjectModel;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app under Robolectric against the backend stand-in, with helpers to wait for the
 * network and to act as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRun {
    /** The first account the backend makes, so its UserID is the app's admin id, 104. */
    protected static final String ADMIN = "g-admin";

    /**
     * Starts the backend stand-in once per JVM, in a JVM of its own: Robolectric's Conscrypt,
     * installed for the whole test JVM, can't serve TLS.
     */
    @BeforeClass
    public static synchronized void startBackend() throws Exception {
        if (System.getProperty("backend.process") != null) {
            return;
        }
        File log = new File("target/backend/backend.log");
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dbackend.keystore=" + System.getProperty("backend.keystore"), "-Dbackend.firstUserId=104",
                "-cp", "target/test-classes", "backend.Backend")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        System.setProperty("backend.process", String.valueOf(backend.pid()));
        long end = System.currentTimeMillis() + 15000;
        while (!new String(Files.readAllBytes(log.toPath())).contains("listening")) {
            if (!backend.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("backend stand-in did not start, see " + log);
            }
            Thread.sleep(50);
        }
        api("signUp", "SocialID", ADMIN, "UserName", "Admin");
    }

    /** Starts the manifest's content providers, as Android does before the first activity. */
    @Before
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        for (ProviderInfo provider : context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; Volley's network threads are real. */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected interface Action {
        void run() throws Exception;
    }

    /** Runs the action, then waits until the app has had that many answers to requests whose URL ends with urlEnd. */
    protected static void answered(String urlEnd, int count, Action action) throws Exception {
        AtomicInteger done = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> finished = request -> {
            if (request.getUrl().endsWith(urlEnd)) {
                done.incrementAndGet();
            }
        };
        ApiModelClass.getQueue(context()).addRequestFinishedListener(finished);
        try {
            action.run();
            waitFor(() -> done.get() >= count);
        } finally {
            ApiModelClass.getQueue(context()).removeRequestFinishedListener(finished);
        }
    }

    /** Calls the backend stand-in directly, as the app does: a form POST, or a GET when no fields are given. */
    protected static JSONObject api(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/app/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Uploads a post as the app does (multipart addPost with the video as PostVideo); returns its PostID. */
    protected static String upload(String userId, String categoryId, String description) throws Exception {
        HttpEntity body = MultipartEntityBuilder.create().addTextBody("MultipartImage", "true").addTextBody("UserID", userId)
                .addTextBody("Description", description).addTextBody("CategoryID", categoryId)
                .addBinaryBody("PostVideo", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, ContentType.create("video/mp4"), "clip.mp4").build();
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/app/api/addPost").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.getContentType().getValue());
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        c.getInputStream().readAllBytes();
        return api("getPosts?UserID=" + userId + "&PostOwnerID=" + userId + "&Start=0&Limit=1")
                .getJSONArray("posts").getJSONObject(0).getString("PostID");
    }

    /** Signs a user up through the stand-in and stores the session the way SignInActivity does. */
    protected static JSONObject signIn(String socialId, String name) throws Exception {
        JSONObject user = api("signUp", "SocialID", socialId, "UserName", name, "Email", socialId + "@example.com").getJSONObject("user_info");
        context().getSharedPreferences("getSharedPreferences", 0).edit()
                .putString("HeaderToken", user.getString("AuthToken"))
                .putString("userID", user.getString("UserID"))
                .putString("UserID", user.getString("UserID")).commit();
        SharedManagerKt.setGlobalUserProfile(new UserObjectModel().parseUserProfileData(user));
        return user;
    }

    /** What a pull on a SwipeRefreshLayout does: calls its refresh listener. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
