/*
 * Decides whether a match reminder applies and when it fires. Kickoff strings become epoch
 * milliseconds, or -1 if they cannot be parsed; due subtracts an allowed lead time, and deliver
 * accepts any time from that moment until one minute after kickoff.
 */
package com.qualevel.tv;

import java.time.Instant;
import java.util.Locale;

final class ReminderPolicy {
    static boolean upcoming(String state, String status, String kickoff, long now) {
        String lower = status.toLowerCase(Locale.ROOT);
        return "pre".equals(state) && !lower.contains("postpon") && !lower.contains("cancel") && kickoff(kickoff) > now;
    }

    static final int[] MINUTES = {5, 15, 30, 60, 0};
    static long due(String kickoff, int minutes) {
        boolean allowed = false;
        for (int value : MINUTES) if (value == minutes) allowed = true;
        long start = kickoff(kickoff);
        // For example, a 20:00 kickoff with minutes 15 gives 19:45 in milliseconds, and 0 gives
        // kickoff itself. A lead time not in MINUTES or an unparsable kickoff gives -1.
        return allowed && start > 0 ? start - minutes * 60_000L : -1;
    }
    static boolean deliver(String kickoff, int minutes, long now) {
        long start = kickoff(kickoff), at = due(kickoff, minutes);
        return at > 0 && now >= at && now <= start + 60_000L;
    }
    static long kickoff(String value) { try { return Instant.parse(value).toEpochMilli(); } catch (Exception ignored) { return -1; } }
}
