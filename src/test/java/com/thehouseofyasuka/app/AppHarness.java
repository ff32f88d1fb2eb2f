package com.thehouseofyasuka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.shop.ApiClient;
import app.shop.Page;

import com.bumptech.glide.Glide;

import stubs.ShopServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app against the stand-in server (one per test JVM), finds and taps views by their text, and
 * calls the stand-in directly as another phone would.
 */
public final class AppHarness {
    private static ShopServer server;

    /**
     * Each test class holds this as a {@code @Rule}. A test, passed or failed, ends only once the work the
     * app started is done: what the app's threads post to the main thread after a test would otherwise run
     * in the next test's setup, on the old activity's views.
     */
    public static final TestRule FINISH_APP_WORK = new ExternalResource() {
        @Override
        protected void after() {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (true) {
                // Once as many waiting tasks as the pool has threads run together, every request queued
                // before them is done.
                CyclicBarrier allThreads = new CyclicBarrier(((ThreadPoolExecutor) ApiClient.EXECUTOR).getCorePoolSize() + 1);
                for (int i = 1; i < allThreads.getParties(); i++) ApiClient.EXECUTOR.execute(() -> await(allThreads));
                await(allThreads);
                // Stops the image loads and waits for their threads; the next test's first load makes a new Glide.
                Glide.tearDown();
                // What they posted may start more work, so this goes round until nothing is left to run.
                if (main.isIdle()) return;
                main.idle();
            }
        }
    };

    private AppHarness() {}

    private static void await(CyclicBarrier barrier) {
        try {
            barrier.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("the app's requests did not end", e);
        }
    }

    public static synchronized ShopServer server() {
        if (server == null) server = ShopServer.start(0);
        ApiClient.serverRoot = server.root();
        return server;
    }

    /** A root on 127.0.0.1 whose port nothing listens on: requests to it fail at once. */
    public static String offlineRoot() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls api/v1/<path> on the stand-in and returns its reply, an error's too. */
    public static JSONObject api(String method, String path, JSONObject body, String token) throws IOException, JSONException {
        return reply(send(method, path, body, token));
    }

    /** As above, first asserting the reply's status. */
    public static JSONObject api(String method, String path, JSONObject body, String token, int status) throws IOException, JSONException {
        HttpURLConnection c = send(method, path, body, token);
        assertEquals(status, c.getResponseCode());
        return reply(c);
    }

    private static HttpURLConnection send(String method, String path, JSONObject body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().root() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static JSONObject reply(HttpURLConnection c) throws IOException, JSONException {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static MainActivity start() {
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what is posted to the main thread, animations and delays included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets replies from the server arrive until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForText(View root, String text) {
        waitFor(() -> find(root, text) != null);
    }

    /** Every shown text under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the text, or the nearest clickable view that holds it. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows \"" + text + "\"", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The page view now on screen. */
    public static View screen(MainActivity activity) {
        ViewGroup c = activity.screenContainer;
        return c.getChildAt(c.getChildCount() - 1);
    }

    /** The top page of the tab's stack. */
    public static Page top(MainActivity activity, String tab) {
        List<Page> stack = activity.stackFor(tab);
        return stack.get(stack.size() - 1);
    }

    /** The top page of the current tab. */
    public static Page top(MainActivity activity) {
        return top(activity, activity.currentTab);
    }

    /** The toasts sit over the whole window, beside the tab column. */
    public static View toasts(MainActivity activity) {
        return (View) activity.startupCover.getParent();
    }

    /** The toast showing the text, if one is up. */
    public static TextView toast(MainActivity activity, String text) {
        ViewGroup root = (ViewGroup) toasts(activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        }
        return null;
    }

    /** The first view of the type under root, root included, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The drawable resource an ImageView shows. */
    public static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A bag line as the app stores it, its image on the stand-in. */
    public static JSONObject bagLine(int id, String slug, String name, int price, String size, int qty) throws JSONException {
        return new JSONObject().put("id", id).put("slug", slug).put("name", name).put("image", server().root() + "/media/" + slug + "-1.png")
                .put("price", price).put("size", size).put("qty", qty);
    }
}
