/*
 * Handles reminder alarms and the system events that can invalidate scheduled alarms. Boot, app
 * update, clock change and exact-alarm permission changes only reschedule through
 * MatchReminders.restore. A reminder alarm looks up the stored reminder by match id and
 * reschedules if it fires early. Otherwise it removes the stored reminder and, when reminders are
 * enabled and the delivery window is still open, posts a localized notification that opens the
 * match.
 */
package com.qualevel.tv;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONObject;

public class ReminderReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
            || Intent.ACTION_TIME_CHANGED.equals(action) || AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(action)) {
            MatchReminders.restore(context);
            return;
        }
        // Any other action, a missing match_id or an unknown reminder is ignored without side
        // effects.
        if (!MatchReminders.ACTION.equals(action)) return;
        String id = intent.getStringExtra("match_id");
        if (id == null) return;
        JSONObject reminder = MatchReminders.get(context, id);
        if (reminder == null) return;
        long now = System.currentTimeMillis();
        long exactDue = ReminderPolicy.due(reminder.optString("kickoff"), reminder.optInt("minutes", -1));
        // When due returns -1 because of a bad kickoff or lead time, now is never below it, so the
        // code falls through. deliver then returns false, and the reminder is only cancelled.
        if (now < exactDue) {
            MatchReminders.restore(context);
            return;
        }
        // A late alarm is still shown until one minute after kickoff.
        boolean show = MatchReminders.enabled(context)
            && ReminderPolicy.deliver(reminder.optString("kickoff"), reminder.optInt("minutes", -1), System.currentTimeMillis());
        // Alarms are one-shot. Clear the stored reminder before display can fail.
        MatchReminders.cancel(context, id);
        if (!show) return;
        SharedPreferences prefs = context.getSharedPreferences("atlas", Context.MODE_PRIVATE);
        // The language defaults to French. "ar" selects Arabic team names and text, "en" selects
        // English body text, and any other value uses French.
        String language = prefs.getString("ui", "fr");
        boolean ar = "ar".equals(language);
        SportsCatalog sports = new SportsCatalog(context);
        MatchReminders.channel(context);
        String home = sports.name(reminder.optString("home"), ar), away = sports.name(reminder.optString("away"), ar);
        String title = home + " – " + away;
        // Parsing here can rely on deliver having returned true, which needed a parsable kickoff.
        String kickoffTime = Rules.local(Instant.parse(reminder.optString("kickoff")))
            .format(DateTimeFormatter.ofPattern("HH:mm", Locale.forLanguageTag(language)));
        // The body is the local kickoff time in HH:mm, a separator, and the competition label in
        // the same language.
        String body = (ar ? "تبدأ المباراة في " : "en".equals(language) ? "Kickoff at " : "Coup d’envoi à ")
            + kickoffTime + " · " + sports.label(reminder, language);
        // Tapping opens the match detail through the deep-link intent.
        Intent open = new Intent(context, MainActivity.class)
            .setAction("com.qualevel.tv.OPEN_MATCH").setData(Uri.fromParts("atlas-match", id, null))
            .putExtra("match_id", id)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared by all matches. PendingIntent matching compares the intent
        // data, so the per-match URI keeps each match's tap target separate, and
        // FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent tap = PendingIntent.getActivity(context, 0, open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, MatchReminders.CHANNEL)
            .setSmallIcon(R.drawable.ic_bell).setColor(0xFF9AF37B).setContentTitle(title).setContentText(body)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setContentIntent(tap)
            .setAutoCancel(true).setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_ALL);
        // The tag is the match id and the numeric id is always 1, so a later reminder for the same
        // match replaces the earlier one. A SecurityException from posting is swallowed so the
        // receiver does not crash.
        try { context.getSystemService(NotificationManager.class).notify(id, 1, notification.build()); }
        catch (SecurityException ignored) {}
    }
}
