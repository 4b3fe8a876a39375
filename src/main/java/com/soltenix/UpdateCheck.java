/*
 * Fetches a small JSON manifest, update.json, from a download folder and turns it into a Release
 * for a newer build, a download page or a direct APK link. Every public method goes through read,
 * which returns null on any failure so callers fall back to a default. A caller may pass a
 * Connection, which read fills with the live request so another thread can cut it short.
 */
package com.soltenix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Reads update.json from the given download folder and reports a newer release, if any. */
public final class UpdateCheck {

    /**
     * The field is volatile because read writes it on one thread while cancel reads it from
     * another.
     */
    public static final class Connection {
        volatile HttpURLConnection http;

        /**
         * Disconnecting makes a blocked connect or read inside read throw, which read turns into
         * null; with no request running nothing happens.
         */
        public void cancel() {
            HttpURLConnection current = http;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    private UpdateCheck() {}

    public static Release newer(String base, String applicationId, long current, int sdk,
                                 Connection connection) {
        // The download folder itself serves as the fallback page when the manifest's url is
        // rejected.
        return newer(base, applicationId, current, sdk, base, connection);
    }

    /**
     * Returns null unless the manifest names this application and passes UpdateRelease.eligible; a
     * minSdk that number rejects becomes -1 and fails the at-least-23 test.
     */
    public static Release newer(String base, String applicationId, long current, int sdk,
                                 String channelPage, Connection connection) {
        JSONObject root = read(base, connection);
        if (root == null || !applicationId.equals(root.optString("applicationId", ""))) {
            return null;
        }
        String version = root.optString("versionName", "");
        long code = number(root, "versionCode");
        if (!UpdateRelease.eligible(applicationId, root.optString("applicationId", ""),
                current, code, number(root, "minSdk"), sdk, version)) {
            return null;
        }
        // The direct link prefers a Play page, then an apk file inside the folder, then this page.
        String page = UpdateRelease.page(root.optString("url", ""), channelPage);
        return new Release(code, version, page,
                UpdateRelease.direct(base, root.optString("apk", ""), page),
                UpdateRelease.mandatory(current, root.optBoolean("mandatory", false),
                        number(root, "minVersionCode")));
    }

    public static String downloadPage(String base, String applicationId, String fallback,
                                       Connection connection) {
        JSONObject root = read(base, connection);
        return root != null && applicationId.equals(root.optString("applicationId", ""))
                ? UpdateRelease.page(root.optString("url", ""), fallback)
                : fallback;
    }

    public static String directDownload(String base, String applicationId, String fallback,
                                         Connection connection) {
        JSONObject root = read(base, connection);
        if (root == null || !applicationId.equals(root.optString("applicationId", ""))) {
            return fallback;
        }
        return UpdateRelease.direct(base, root.optString("apk", ""),
                UpdateRelease.page(root.optString("url", ""), fallback));
    }

    private static JSONObject read(String base, Connection connection) {
        HttpURLConnection connected = null;
        try {
            // Plain concatenation, so the base needs a trailing slash to name a file inside the
            // folder.
            connected = (HttpURLConnection) new URL(base + "update.json").openConnection();
            if (connection != null) {
                connection.http = connected;
            }
            connected.setInstanceFollowRedirects(false);
            connected.setConnectTimeout(4000);
            connected.setReadTimeout(4000);
            connected.setUseCaches(false);
            connected.setRequestProperty("Cache-Control", "no-cache");
            if (connected.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream input = connected.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[1024];
                int read;
                // Example: with 4000 bytes kept, a further 200-byte chunk gives 4200 and the whole
                // body is dropped, not truncated; the interrupt check is what Future.cancel(true)
                // in UpdatePrompt.stop reaches.
                while ((read = input.read(chunk)) != -1) {
                    // Give up when interrupted or once the body would exceed 4 KiB.
                    if (Thread.currentThread().isInterrupted() || output.size() + read > 4096) {
                        return null;
                    }
                    output.write(chunk, 0, read);
                }
                JSONObject root = new JSONObject(
                        new String(output.toByteArray(), StandardCharsets.UTF_8));
                return root.optInt("schema", 0) == 1 ? root : null;
            }
        } catch (Exception e) {
            // Bad addresses, timeouts, disconnects from cancel and invalid JSON all end here as
            // null.
            return null;
        } finally {
            if (connected != null) {
                connected.disconnect();
            }
            // Cleared only if it still holds this connection, so a newer request's stored
            // connection is left alone.
            if (connection != null && connection.http == connected) {
                connection.http = null;
            }
        }
    }

    /**
     * Only JSON numbers written as digits alone count: 42 gives 42, while -3, 7.5, the string "42"
     * or a missing key give -1.
     */
    static long number(JSONObject root, String key) {
        Object value = root.opt(key);
        return value instanceof Number && value.toString().matches("[0-9]+")
                ? ((Number) value).longValue() : -1;
    }

    /**
     * Handed from the worker thread to the main thread in UpdatePrompt; direct is the link the
     * update button opens.
     */
    public static final class Release {
        public final long code;
        public final String version;
        public final String page;
        public final String direct;
        public final boolean mandatory;

        Release(long code, String version, String page, String direct, boolean mandatory) {
            this.code = code;
            this.version = version;
            this.page = page;
            this.direct = direct;
            this.mandatory = mandatory;
        }
    }
}
