/*
 * Shared rules for display time, server URLs and match playability. Instants before a fixed cutoff
 * are shown with Casablanca zone rules and later ones in UTC. server accepts only an https base
 * URL, or plain http to a loopback or emulator host in debug builds, with no user info, query or
 * fragment, and returns an empty string otherwise. confirmed gates playable, which adds a time
 * window for matches not yet started.
 */
package com.qualevel.tv;

import java.net.URI;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class Rules {
    private static final ZoneId MOROCCO = ZoneId.of("Africa/Casablanca");
    private static final Instant GMT_RETURN = Instant.parse("2026-09-20T01:00:00Z");
    private Rules() {}
    public static ZonedDateTime local(Instant instant) { return instant.atZone(instant.isBefore(GMT_RETURN) ? MOROCCO : ZoneOffset.UTC); }
    public static LocalDate today() { return local(Instant.now()).toLocalDate(); }

    public static String server(String raw, boolean debug) {
        try {
            URI uri = new URI(raw.trim());
            String scheme = uri.getScheme(), host = uri.getHost();
            boolean localHttp = debug && ("http".equals(scheme) && ("127.0.0.1".equals(host) || "localhost".equals(host) || "10.0.2.2".equals(host)));
            if (host == null || uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null
                || !("https".equals(scheme) || localHttp)) return "";
            return uri.toString().replaceAll("/+$", "");
        } catch (Exception ignored) { return ""; }
    }

    /**
     * An unparsable kickoff maps to LocalDate.MIN, which sorts before every real day.
     */
    public static LocalDate day(String kickoff) { try { return local(Instant.parse(kickoff)).toLocalDate(); } catch (Exception ignored) { return LocalDate.MIN; } }
    public static String score(Integer value) { return value == null ? "—" : value.toString(); }
    public static boolean confirmed(String dataMode, String state, String reliability, boolean emulator) {
        // Emulator runs are never confirmed, and neither are finished ("post") matches or any
        // listed reliability status.
        return !emulator && "confirmed".equals(dataMode) && !"post".equals(state)
            && !Arrays.asList("postponed", "cancelled", "canceled", "suspended", "delayed", "finished").contains(reliability);
    }

    public static boolean playable(String dataMode, String state, String reliability, boolean emulator, String kickoff, long now) {
        if (!confirmed(dataMode, state, reliability, emulator)) return false;
        if ("in".equals(state)) return true; // match in progress
        try {
            // Only "pre" matches reach the window, and "post" was already rejected. For a 20:00
            // kickoff, play is allowed from 19:30 up to, but not including, 02:00 the next day.
            // Any other state returns false.
            long start = Instant.parse(kickoff).toEpochMilli();
            // Playable from 30 minutes before kickoff until six hours after it.
            return "pre".equals(state) && now >= start - TimeUnit.MINUTES.toMillis(30)
                && now < start + TimeUnit.HOURS.toMillis(6);
        } catch (Exception ignored) { return false; }
    }
}
