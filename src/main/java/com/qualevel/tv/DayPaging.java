/*
 * Pure date and gesture arithmetic for the day pager: choosing the selectable days, finding the
 * nearest or adjacent one, damping drags, and deciding whether a released swipe changes page.
 * Offsets are fractions of the page width, positive toward the previous day.
 */
package com.qualevel.tv;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;

final class DayPaging {
  private DayPaging() {}

  /**
   * Keeps days in the inclusive range, drops duplicates and sorts ascending, so list order is date
   * order.
   */
  static List<LocalDate> available(List<LocalDate> matchDays, LocalDate first, LocalDate last) {
    return matchDays.stream()
        .filter(value -> !value.isBefore(first) && !value.isAfter(last))
        .distinct()
        .sorted()
        .collect(Collectors.toList());
  }

  /**
   * Ties keep the earlier day because the comparison is strict: with days 1 and 5 and day 3
   * selected, day 1 wins; an empty list returns the selected day.
   */
  static LocalDate closest(List<LocalDate> available, LocalDate selected) {
    LocalDate nearest = selected;
    long bestDistance = Long.MAX_VALUE;
    for (LocalDate value : available) {
      long distance = Math.abs(ChronoUnit.DAYS.between(value, selected));
      if (distance < bestDistance) {
        nearest = value;
        bestDistance = distance;
      }
    }
    return nearest;
  }

  static LocalDate neighbour(List<LocalDate> available, LocalDate selected, int direction) {
    if (available.isEmpty()) return selected;
    int index = available.indexOf(closest(available, selected));
    // Only the sign of direction counts, and the index is clamped, so at either end the same day
    // comes back.
    int next = Math.max(0, Math.min(available.size() - 1, index + Integer.signum(direction)));
    return available.get(next);
  }

  static int direction(float offset) {
    // A positive offset points at the previous day, so it maps to -1.
    return offset == 0 ? 0 : offset > 0 ? -1 : 1;
  }

  static float drag(float progress, boolean hasPrevious, boolean hasNext) {
    float clamped = Math.max(-1f, Math.min(1f, progress));
    // Dampen drags toward a side without a page.
    boolean unavailable = clamped > 0 && !hasPrevious || clamped < 0 && !hasNext;
    // A 0.5 drag with no previous page becomes 0.11.
    return unavailable ? clamped * 0.22f : clamped;
  }

  static int release(float offset, float velocity, boolean hasPrevious, boolean hasNext) {
    int preferred = direction(offset);
    if (preferred == 0 || preferred < 0 && !hasPrevious || preferred > 0 && !hasNext) return 0;
    // A tiny drag or a fast fling back towards the start cancels the page change.
    if (Math.abs(offset) < 0.04f || offset * velocity < 0 && Math.abs(velocity) >= 550) return 0;
    return Math.abs(offset) >= 0.25f || Math.abs(velocity) >= 550 ? preferred : 0;
  }

  static float pagePosition(int relativePage, float offset) {
    return relativePage + offset;
  }
}
