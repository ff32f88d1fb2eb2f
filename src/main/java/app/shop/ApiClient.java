package app.shop;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches API requests to a shared worker pool and holds the main-thread
 * handler used to post work back to the UI.
 */
public abstract class ApiClient {

    /** Shared worker for all async API calls. */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    public static final Handler mainHandler    = new Handler(Looper.getMainLooper());

    /**
     * Volatile so a value written on one thread is seen by the worker threads.
     */
    public static volatile String sessionCookie;

    /** The shop server's root: both the API and the session-token URLs are built on it. */
    public static volatile String serverRoot = System.getProperty("shop.server", "https://nilostudio.example");

    public static void get(String path, JsonCallback callback) {
        // The pool has four threads, so at most four requests run at once and the rest wait in its
        // queue.
        EXECUTOR.execute(new ApiRequestTask(path, "GET", null, null, null, callback));
    }

    public static void post(String path, JSONObject json, JsonCallback callback) {
        EXECUTOR.execute(new ApiRequestTask(path, "POST", json, null, null, callback));
    }

    public static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = stream.read(chunk)) > 0) {
            output.write(chunk, 0, read);
        }
        stream.close();
        // Decoding only after all chunks are collected keeps multi-byte UTF-8 characters split
        // across chunk boundaries intact.
        return output.toString("UTF-8");
    }

    // Prefers the first field-level message from "errors" when present,
    // otherwise falls back to a status-code-keyed line or the "message" field.
    public static String errorMessage(JSONObject body, int statusCode) {
        JSONObject errors = body.optJSONObject("errors");
        if (errors != null) {
            Iterator<String> keys = errors.keys();
            if (keys.hasNext()) {
                JSONArray messages = errors.optJSONArray(keys.next());
                if (messages != null && messages.length() > 0) return messages.optString(0);
            }
        }
        String top = body.optString("message", "");
        // 429 and 5xx replace any server "message"; 404 does so only when "message" is empty. For
        // example, 500 with "message":"x" gives the generic server-side line.
        if (statusCode == 429) return "Too many tries at once. Please wait a minute and try again.";
        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND && top.isEmpty()) return "This is no longer available.";
        if (statusCode >= 500) return "Something went wrong on our side. Please try again in a moment.";
        return top.isEmpty() ? "Something went wrong. Please try again." : top;
    }
}
