/*
 * Builds ImageViews that show a placeholder club icon at once and later swap in a logo bitmap
 * loaded off the main thread. view checks a byte-sized in-memory LRU cache, then queues work on a
 * two-thread pool that calls load. load reads a bundled asset or, for a narrowly matched HTTPS
 * logo URL, a ten-day disk cache or a capped download, and every decode goes through decode.
 * Results come back to the main thread through a Handler and are applied only if the view's tag
 * still holds the same URL. close stops the pool, drops pending posts and empties the memory
 * cache.
 */
package com.qualevel.tv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SportsImages implements AutoCloseable {
    private final Activity activity;
    /**
     * Bound to the main looper so posted callbacks may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Two workers cap concurrent asset, disk and network loads at two; further tasks wait in the
     * pool's queue.
     */
    private final ExecutorService worker =
            Executors.newFixedThreadPool(2);
    /**
     * Capacity is 12,582,912 bytes rather than an entry count, because sizeOf returns each
     * bitmap's byte count; a 100x100 bitmap at four bytes per pixel costs 40,000.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(12 * 1024 * 1024) {
        protected int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount(); }
    };
    SportsImages(Activity activity) { this.activity = activity; }

    /**
     * Returns at once with the placeholder; the white tint stays on the view, so it also applies
     * to a logo set later. The tag records the wanted URL for the later match check.
     */
    ImageView view(String url, String description, boolean white) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setContentDescription(description);
        view.setImageResource(R.drawable.ic_club);
        view.setTag(url);
        if (white) view.setColorFilter(Color.WHITE);
        // An empty URL keeps the placeholder and queues nothing.
        if (url.isEmpty()) return view;
        Bitmap cached = memory.get(url);
        if (cached != null) { view.setImageBitmap(cached); return view; }
        worker.execute(() -> {
            // Checked again on the worker because an earlier queued task for the same URL may have
            // filled the cache meanwhile.
            Bitmap result = memory.get(url);
            if (result == null) {
                try {
                    // Any exception from parsing, I/O or decoding is swallowed and the placeholder
                    // stays; load also returns null for rejected URLs and non-200 replies.
                    result = load(url);
                    if (result != null) memory.put(url, result);
                } catch (Exception ignored) {}
            }
            Bitmap loaded = result;
            if (loaded != null) {
                // Skips a destroyed activity and any view whose tag now holds a different URL,
                // e.g. a recycled view.
                handler.post(() -> { if (!activity.isDestroyed() && url.equals(view.getTag())) view.setImageBitmap(loaded); });
            }
        });
        return view;
    }

    private Bitmap decode(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halves width and height, so a 256x256 logo decodes to 128x128 at a quarter of the
        // memory.
        options.inSampleSize = 2;
        return BitmapFactory.decodeStream(in, null, options);
    }

    private Bitmap load(String url) throws Exception {
        // Asset names are 24 lowercase hex characters; substring(6) drops the six-character
        // "asset:" prefix, leaving sports/logos/<name>.png relative to the assets root.
        if (url.matches("asset:sports/logos/[a-f0-9]{24}\\.png")) {
            try (InputStream in = activity.getAssets().open(url.substring(6))) { return decode(in); }
        }
        URI uri = new URI(url);
        // Remote URLs must be HTTPS to one fixed host with no user info, explicit port, query or
        // fragment, and a path under /i/teamlogos or /i/leaguelogos ending in .png; anything else
        // returns null before disk or network is touched.
        if (!"https".equals(uri.getScheme()) || !"a.espncdn.com".equals(uri.getHost())
                || uri.getUserInfo() != null || uri.getPort() != -1 || uri.getQuery() != null
                || uri.getFragment() != null
                || !uri.getPath().matches("/i/(teamlogos|leaguelogos)/[a-zA-Z0-9_./-]+\\.png")) return null;
        File dir = new File(activity.getCacheDir(), "sports-images");
        // mkdirs returns false when the directory already exists, so only a path that is still not
        // a directory aborts.
        if (!dir.mkdirs() && !dir.isDirectory()) return null;
        // The file name is the 64-hex-digit SHA-256 of the full URL, so each URL gets its own name
        // made only of hex digits.
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
        StringBuilder encoded = new StringBuilder();
        for (byte value : bytes) encoded.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        File cached = new File(dir, encoded + ".png");
        // Ten days is 864,000,000 ms; older or missing files fall through to the download, which
        // overwrites them.
        if (cached.isFile() && System.currentTimeMillis() - cached.lastModified() < 10L * 86_400_000L) {
            try (InputStream in = new FileInputStream(cached)) { return decode(in); }
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(10000);
        // With redirects off, a 3xx reply fails the HTTP_OK check and returns null.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "image/png");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[8192];
                int read, total = 0;
                while ((read = in.read(chunk)) != -1) {
                    total += read;
                    // Once the running total passes 2,097,152 bytes the download is abandoned and
                    // nothing is written to disk.
                    if (total > 2 * 1024 * 1024) return null;
                    out.write(chunk, 0, read);
                }
                byte[] data = out.toByteArray();
                Bitmap bitmap = decode(new ByteArrayInputStream(data));
                // Only data that decodes is stored, and the full-size bytes are kept rather than
                // the sampled bitmap.
                if (bitmap != null) try (FileOutputStream fileOut = new FileOutputStream(cached)) { fileOut.write(data); }
                return bitmap;
            }
        } finally { connection.disconnect(); }
    }

    /**
     * shutdownNow interrupts running loads and drops queued ones; clearing the handler discards
     * results posted but not yet applied.
     */
    @Override public void close() { worker.shutdownNow(); handler.removeCallbacksAndMessages(null); memory.evictAll(); }
}
