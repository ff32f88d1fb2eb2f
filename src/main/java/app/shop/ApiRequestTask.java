/*
 * Sends one blocking HTTP request and hands the outcome to ApiClient.mainHandler so the callback
 * runs on the main thread. The URL, the bearer token from preferences and an optional body (JSON,
 * or one multipart file) are set before the response code is read. A 2xx response is parsed and
 * posted as a TaggedRunnable. Any other status posts a CallbackRunnable with ApiClient's error
 * message, and an exception posts an IndexedRunnable with the last status seen. The connection is
 * always closed in finally.
 */
package app.shop;

import app.tasks.IndexedRunnable;
import app.tasks.TaggedRunnable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ApiRequestTask implements Runnable {
    public final String path;
    public final String method;
    public final JSONObject body;
    public final String multipart;
    public final byte[] fileData;
    public final JsonCallback callback;

    public ApiRequestTask(String path, String method, JSONObject body,
                          String multipart, byte[] fileData, JsonCallback callback) {
        this.path = path;
        this.method = method;
        this.body = body;
        this.multipart = multipart;
        this.fileData = fileData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        int code = 0;
        try {
            // Only this exact path is sent to the server root; every other path goes under
            // "/api/v1/", e.g. "me" becomes serverRoot + "/api/v1/me".
            boolean isTokenSwap = path.equals("/app/session-token");
            String urlStr = isTokenSwap
                    ? ApiClient.serverRoot + "/app/session-token"
                    : ApiClient.serverRoot + "/api/v1/" + path;
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // The session-token request also sends the saved cookie.
            if (isTokenSwap && ApiClient.sessionCookie != null) {
                conn.setRequestProperty("Cookie", ApiClient.sessionCookie);
                conn.setRequestProperty("X-Yasuka-App", "1");
            }
            conn.setRequestMethod(method);
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(25000);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", "NiloApp/3.2 Pro (Android native)");

            // The token is read on every run, so signing in or out affects the next request
            // without rebuilding anything.
            String tok = UiHelper.prefs.getString("token", null);
            if (tok != null) conn.setRequestProperty("Authorization", "Bearer " + tok);

            // A JSON body takes priority; multipart is only used when body is null.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (multipart != null) {
                // multipart is "field|filename|content type"
                String[] parts = multipart.split("\\|");
                // The boundary comes from the current time in milliseconds.
                String boundary = "----nilo" + System.currentTimeMillis();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = conn.getOutputStream()) {
                    String head = "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + parts[0]
                            + "\"; filename=\"" + parts[1] + "\"\r\n"
                            + "Content-Type: " + parts[2] + "\r\n\r\n";
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    // The file bytes go in unchanged between the part header and the closing
                    // boundary.
                    out.write(fileData);
                    String tail = "\r\n--" + boundary + "--\r\n";
                    out.write(tail.getBytes(StandardCharsets.UTF_8));
                }
            }

            code = conn.getResponseCode();
            // Error bodies come from the error stream, which may be null; then the text is "" and
            // the data is an empty object.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = is == null ? "" : ApiClient.readStream(is);
            // A body that is not JSON throws here; because code is already set, the catch posts
            // the real status.
            JSONObject data = text.isEmpty() ? new JSONObject() : new JSONObject(text);

            // Both 1xx and 3xx statuses also take this error path.
            if (code < 200 || code >= 300) {
                // A rejected token signs the user out, except on the auth endpoints themselves.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED && UiHelper.prefs.getString("token", null) != null
                        && !path.startsWith("auth/")) {
                    // The cached "me" is removed along with the token and user, so no signed-in
                    // data stays cached.
                    UiHelper.prefs.edit().remove("token").remove("user").remove("cache_me").apply();
                }
                ApiClient.mainHandler.post(new CallbackRunnable(callback, ApiClient.errorMessage(data, code), code));
                return;
            }

            ApiClient.mainHandler.post(new TaggedRunnable(callback, 4, data));
        } catch (Exception e) {
            // code stays 0 when the failure happens before any response is read.
            ApiClient.mainHandler.post(new IndexedRunnable(callback, code, 2));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
