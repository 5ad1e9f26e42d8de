package com.galdalor.ruitian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server on a free port and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PostingWebViewShadow.class)
public abstract class AppTestBase {
    private static final Path STORAGE = temporaryFolder();
    protected StubServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        server = StubServer.start(0);
        System.setProperty("ruitian.server", "http://127.0.0.1:" + server.port() + "/");
        // The app keeps its external folders in statics (Constant) and FileProvider caches its roots,
        // as for one run of the app: the external storage stays put across tests, the cache is new.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.resolve("external"));
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.resolve("files"));
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static Path temporaryFolder() {
        try {
            return Files.createTempDirectory("ruitian-storage");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's worker threads still talking to the server fail once it stops. They are waited for
     * here, so what they post lands on this test's looper, which is cleared, not on the next test's
     * start, where no application is set up yet.
     */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        System.clearProperty("ruitian.server");
        joinWorkersSince(threadsBefore);
    }

    /** Waits, up to 10 s in all, for the app's worker threads ("Thread-") started since the snapshot. */
    protected static void joinWorkersSince(Set<Thread> before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Signs in on the launcher screen and returns the main screen it opens, set up. "Index" keeps
     * the form up when an earlier colleague's auto sign-in is stored, as the app does to switch.
     */
    protected ActivityController<MainNewActivity> signIn(String name, String password) throws Exception {
        Intent form = new Intent(RuntimeEnvironment.getApplication(), LandActivity.class).putExtra("Index", true);
        final LandActivity land = Robolectric.buildActivity(LandActivity.class, form).setup().get();
        ((EditText) land.findViewById(R.id.land_username)).setText(name);
        ((EditText) land.findViewById(R.id.land_password)).setText(password);
        ((Button) land.findViewById(R.id.land_login)).performClick();
        waitUntil("sign-in", () -> land.isFinishing());
        return follow(land, MainNewActivity.class);
    }

    /** Posts the JSON to a server method directly, as the app's DataUtil does; returns the answer. */
    protected String post(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * The page the web view shows: its last address fetched, with the form it posted there if any,
     * redirects followed, as the web view would.
     */
    protected static String page(WebView web) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        String form = postedForm(web);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The form that the web view posted with its last address, or null when it only loaded it. */
    protected static String postedForm(WebView web) {
        return ((PostingWebViewShadow) Shadow.extract(web)).form;
    }

    /** Robolectric's web view loads nothing; this one also keeps what postUrl sends. */
    @Implements(WebView.class)
    public static class PostingWebViewShadow extends ShadowWebView {
        private String form;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            form = null;
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            super.loadUrl(url);
            form = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The text of the view with that id in each row the list's adapter makes. */
    protected static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View t = row == null ? null : row.findViewById(id);
            if (t instanceof TextView) {
                out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }

    /** The text of the last toast, for the app's own toasts that carry a custom view too. */
    protected static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder text = new StringBuilder();
        collectText(toast.getView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
