/*
 * Represents a stream quality option as an id and a quality code, and prepares lists of them for
 * display. sorted filters the options and orders them from SD to 4K, with other codes last;
 * initial picks the starting id; suffix numbers options that share a code.
 */
package com.qualevel.tv;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class QualityChoice {
  final String id;
  final String code;

  QualityChoice(String id, String code) {
    this.id = id;
    // A null code becomes "Original", which ranks with unknown codes at 4.
    this.code = code == null ? "Original" : code;
  }

  static int rank(String code) {
    switch (code) {
      case "SD":
        return 0;
      case "HD":
        return 1;
      case "FHD":
        return 2;
      case "4K":
        return 3;
      default:
        return 4;
    }
  }

  static List<QualityChoice> sorted(List<QualityChoice> choices) {
    List<QualityChoice> result = new ArrayList<>();
    Set<String> ids = new HashSet<>();
    for (QualityChoice choice : choices) {
      // Skips nulls, ids outside 1 to 160 letters, digits, underscores or hyphens, and repeated
      // ids, keeping the first; at most 32 are accepted.
      if (choice == null || choice.id == null || !choice.id.matches("[A-Za-z0-9_-]{1,160}")
          || !ids.add(choice.id)) continue;
      result.add(choice);
      if (result.size() == 32) break;
    }
    // List.sort is stable, so options of equal rank keep their input order.
    result.sort(Comparator.comparingInt(choice -> rank(choice.code)));
    return result;
  }

  static String initial(List<QualityChoice> choices, String playlistQuality) {
    // A non-empty playlist quality wins even if no choice has that id; otherwise the first sorted
    // id, or "" for no choices.
    return playlistQuality.isEmpty() ? (choices.isEmpty() ? "" : choices.get(0).id) : playlistQuality;
  }

  /**
   * Codes HD, HD, FHD: index 1 gives " 2", index 0 gives " 1", and index 2 gives "" because FHD is
   * unique.
   */
  static String suffix(List<QualityChoice> choices, int index) {
    int number = 0;
    int total = 0;
    for (int i = 0; i < choices.size(); ++i) {
      if (!choices.get(i).code.equals(choices.get(index).code)) continue;
      ++total;
      if (i <= index) ++number;
    }
    return total > 1 ? " " + number : "";
  }
}
