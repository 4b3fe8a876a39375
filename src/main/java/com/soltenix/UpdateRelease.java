/*
 * Pure rules that UpdateCheck applies to manifest fields and UpdatePrompt to its stored prompt
 * history; each answer follows from the arguments alone.
 */
package com.soltenix;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Decides update availability and the prompts to use. */
public final class UpdateRelease {
    public static final long PROMPT_INTERVAL_MS = 12L * 60 * 60 * 1000;
    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "vendor.example", "www.vendor.example", "play.google.com"));

    private UpdateRelease() {}

    /**
     * Example: installed code 41, remote 42, minSdk 24 on a device at 30 and version 1.4.2-beta.1
     * pass; minSdk 21 or a remote code beyond int range fail.
     */
    public static boolean eligible(String installedPackage, String remotePackage, long current,
                                    long remote, long minimumSdk, int deviceSdk, String version) {
        return installedPackage.equals(remotePackage) && remote > current && remote <= Integer.MAX_VALUE
                && minimumSdk >= 23 && minimumSdk <= deviceSdk
                && version != null && version.matches("[0-9]+\\.[0-9]+\\.[0-9]+(?:-[A-Za-z0-9.]+)?");
    }

    /**
     * Example: the same code shown at time t prompts again at t plus 12 hours but not an hour
     * earlier; a clock behind t also prompts.
     */
    public static boolean shouldPrompt(long version, long promptedVersion, long promptedAt, long now) {
        return version != promptedVersion || promptedAt <= 0 || now < promptedAt
                || now - promptedAt >= PROMPT_INTERVAL_MS;
    }

    public static boolean mandatory(long current, boolean declared, long minimumVersion) {
        return declared || minimumVersion > current;
    }

    /**
     * Keeps only https addresses of at most 300 characters with no user info, no explicit port and
     * a listed host, compared in lower case; anything else, even unparsable text, gives fallback.
     */
    public static String page(String value, String fallback) {
        if (value == null || value.isEmpty() || value.length() > 300) return fallback;
        try {
            URI uri = new URI(value);
            if (!"https".equals(uri.getScheme()) || uri.getUserInfo() != null || uri.getPort() != -1) {
                return fallback;
            }
            String host = uri.getHost();
            return host != null && HOSTS.contains(host.toLowerCase(Locale.ROOT))
                    ? uri.toString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public static String direct(String base, String name, String page) {
        if (page != null && page.startsWith("https://play.google.com/")) return page;
        // Example: a base ending in a slash plus app.apk gives base followed by app.apk; a name
        // with a slash or an http base returns page.
        return name != null && name.matches("[A-Za-z0-9._-]{1,80}\\.apk")
                && base.startsWith("https://") && base.endsWith("/")
                ? base + name : page;
    }
}
