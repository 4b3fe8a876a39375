/*
 * Keeps match reminders as one JSON object, keyed by match id, in private preferences and arms one
 * broadcast alarm per match for ReminderReceiver. save checks the match and notification state,
 * stores a trimmed copy and schedules it; restore re-arms or drops stored entries; reconcile
 * updates or removes them against a fresh match list; cancel clears alarm, notification and entry.
 * Due times and the upcoming check come from ReminderPolicy.
 */
package com.qualevel.tv;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MatchReminders {
  static final String CHANNEL = "match_reminders";
  static final String ACTION = "com.qualevel.tv.MATCH_REMINDER";

  private static SharedPreferences prefs(Context c) {
    return c.getSharedPreferences("atlas", Context.MODE_PRIVATE);
  }

  private static JSONObject read(Context c) {
    try {
      // An unreadable stored value yields an empty object, so the next write replaces every stored
      // reminder.
      return new JSONObject(prefs(c).getString("reminders", "{}"));
    } catch (Exception e) {
      return new JSONObject();
    }
  }

  private static void write(Context c, JSONObject value) {
    prefs(c).edit().putString("reminders", value.toString()).apply();
  }

  static JSONObject get(Context c, String id) {
    return read(c).optJSONObject(id);
  }

  /**
   * Fields missing from the match are passed as empty strings, along with the current time.
   */
  static boolean upcoming(JSONObject m) {
    return ReminderPolicy.upcoming(m.optString("eventState"), m.optString("phase"),
        m.optString("kickoff"), System.currentTimeMillis());
  }

  static void channel(Context c) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    // The channel text follows the stored "ui" language; any value other than "ar" or "en" gets
    // French.
    String language = prefs(c).getString("ui", "fr");
    NotificationChannel channel = new NotificationChannel(CHANNEL,
        "ar".equals(language) ? "تذكير المباريات" : "en".equals(language) ? "Match reminders"
            : "Rappels de matchs", NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription("ar".equals(language) ? "المباريات التي اخترت تذكيراً لها"
        : "en".equals(language) ? "Matches you have chosen to be reminded about"
            : "Les matchs pour lesquels tu as activé un rappel");
    // Recreating an existing channel id updates its name and description, so calling this again
    // after a language change relabels it.
    c.getSystemService(NotificationManager.class).createNotificationChannel(channel);
  }

  static boolean enabled(Context c) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    if (!NotificationManagerCompat.from(c).areNotificationsEnabled()) return false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
    NotificationChannel channel =
        c.getSystemService(NotificationManager.class).getNotificationChannel(CHANNEL);
    // A channel not yet created counts as enabled; only one the user set to no importance blocks
    // reminders.
    return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
  }

  static boolean precise(Context c) {
    // Before Android 12 exact alarms need no special access.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || c.getSystemService(AlarmManager.class).canScheduleExactAlarms();
  }

  private static PendingIntent alarm(Context c, String id) {
    Intent intent = new Intent(c, ReminderReceiver.class).setAction(ACTION)
        .setData(Uri.fromParts("atlas-reminder", id, null)).putExtra("match_id", id);
    return PendingIntent.getBroadcast(c, 0, intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static void schedule(Context c, String id, JSONObject reminder) {
    long when = ReminderPolicy.due(reminder.optString("kickoff"), reminder.optInt("minutes", -1));
    // Nothing is armed when ReminderPolicy.due gives no positive time or kickoff has already
    // passed.
    if (when <= 0 || ReminderPolicy.kickoff(reminder.optString("kickoff")) <= System.currentTimeMillis()) return;
    AlarmManager alarms = c.getSystemService(AlarmManager.class);
    // A reminder whose lead time has passed but whose kickoff has not fires about one second from
    // now.
    long trigger = Math.max(System.currentTimeMillis() + 1000, when);
    try {
      // Exact delivery where allowed; otherwise, or on a SecurityException, an inexact alarm that
      // may still fire while idle.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms()) {
        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, alarm(c, id));
      } else {
        alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, alarm(c, id));
      }
    } catch (SecurityException security) {
      alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, alarm(c, id));
    }
  }

  static boolean save(Context c, JSONObject m, int minutes) {
    long when = ReminderPolicy.due(m.optString("kickoff"), minutes);
    // Requires an upcoming match, a future due time, deliverable notifications and exact-alarm
    // access; any failure returns false without storing.
    if (!upcoming(m) || when <= System.currentTimeMillis() || !enabled(c)
        || !precise(c)) return false;
    String id = m.optString("id");
    // Ids must be non-empty and at most 120 characters.
    if (id.isEmpty() || id.length() > 120) return false;
    JSONObject stored = new JSONObject();
    try {
      // Only these fields are kept, each as a string, with absent ones stored as "".
      for (String key : new String[]{"id", "home", "away", "competition", "competitionId",
          "kickoff", "eventState", "phase"}) stored.put(key, m.optString(key));
      stored.put("minutes", minutes);
      JSONObject all = read(c);
      all.put(id, stored);
      // An exception from put or scheduling skips the write and returns false.
      schedule(c, id, stored);
      write(c, all);
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  static void cancel(Context c, String id) {
    c.getSystemService(AlarmManager.class).cancel(alarm(c, id));
    // Clears a notification posted with the match id as tag and id 1.
    c.getSystemService(NotificationManager.class).cancel(id, 1);
    JSONObject all = read(c);
    all.remove(id);
    write(c, all);
  }

  static void restore(Context c) {
    JSONObject all = read(c);
    for (String id : keys(all)) {
      JSONObject reminder = all.optJSONObject(id);
      // Each dropped entry goes through cancel, which rewrites preferences once per entry.
      if (reminder == null || !upcoming(reminder)) cancel(c, id);
      else schedule(c, id, reminder);
    }
  }

  static void reconcile(Context c, JSONArray matches) {
    JSONObject all = read(c);
    boolean changed = false;
    for (String id : keys(all)) {
      JSONObject stored = all.optJSONObject(id);
      JSONObject latest = null;
      for (int i = 0; i < matches.length(); ++i) {
        JSONObject row = matches.optJSONObject(i);
        // The first row with the same id is used.
        if (row != null && id.equals(row.optString("id"))) { latest = row; break; }
      }
      // A match missing from the fresh list is judged by its stored copy.
      JSONObject source = latest == null ? stored : latest;
      boolean teamsChanged = stored != null && latest != null
          && (!stored.optString("home").equals(latest.optString("home"))
              || !stored.optString("away").equals(latest.optString("away")));
      // Changed teams drop the reminder rather than move it; this path leaves any posted
      // notification in place.
      if (source == null || !upcoming(source) || teamsChanged) {
        c.getSystemService(AlarmManager.class).cancel(alarm(c, id));
        all.remove(id);
        changed = true;
      } else if (latest != null && !latest.optString("kickoff").equals(stored.optString("kickoff"))) {
        try {
          stored.put("kickoff", latest.optString("kickoff"));
          schedule(c, id, stored);
          changed = true;
        } catch (Exception ignored) {}
      }
    }
    // Preferences are written only when an entry was removed or rescheduled.
    if (changed) write(c, all);
  }

  /**
   * A snapshot of the keys lets callers remove entries while looping.
   */
  private static List<String> keys(JSONObject object) {
    List<String> result = new ArrayList<>();
    object.keys().forEachRemaining(result::add);
    return result;
  }
}
