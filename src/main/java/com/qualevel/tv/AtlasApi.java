/*
 * Sends one HTTP GET to base plus path and parses the body as a JSON object; query percent-encodes
 * a value as UTF-8 for use in such a path. The request is refused before connecting when
 * Rules.server returns an empty string for the base and debug flag.
 */
package com.qualevel.tv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class AtlasApi {
  static String query(String value) {
    try {
      // Java guarantees UTF-8 support, so the catch only turns a checked exception into an
      // unchecked one.
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException error) {
      throw new IllegalStateException(error);
    }
  }

  static JSONObject get(String base, String path) throws Exception {
    if (Rules.server(base, BuildConfig.DEBUG).isEmpty()) throw new Exception("configuration");
    HttpURLConnection connection =
        (HttpURLConnection) new URI(base + path).toURL().openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(25000);
    // With redirects off, a 3xx reply reaches the status check and fails as "http:3xx" instead of
    // being followed.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestProperty("Accept", "application/json");
    try {
      int status = connection.getResponseCode();
      // Any status other than 200, including 204, fails with the code in the message.
      if (status != HttpURLConnection.HTTP_OK) throw new Exception("http:" + status);
      try (InputStream input = connection.getInputStream();
          ByteArrayOutputStream output = new ByteArrayOutputStream()) {
        byte[] buffer = new byte[8192];
        int total = 0;
        for (int read; (read = input.read(buffer)) != -1; ) {
          // The running total is checked before writing, so the chunk that crosses the limit is
          // never buffered.
          total += read;
          // Refuse responses larger than 4 MiB.
          if (total > 4 * 1024 * 1024) throw new Exception("size");
          output.write(buffer, 0, read);
        }
        // The body is decoded as UTF-8 whatever the response headers say; a body that is not a
        // JSON object makes the constructor throw.
        return new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
      }
    } finally {
      // Runs on success and on every thrown exception.
      connection.disconnect();
    }
  }
}
