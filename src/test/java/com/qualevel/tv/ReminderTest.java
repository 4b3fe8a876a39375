package com.qualevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Reminders set, delivered and kept. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
  private static final long MINUTE = 60_000;
  private final Activity app = Robolectric.setupActivity(Activity.class);

  @Before
  public void start() throws Exception {
    Stub.start();
  }

  private Activity open(String id) throws InterruptedException {
    Activity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent("com.qualevel.tv.OPEN_MATCH").putExtra("match_id", id)).setup().get();
    Screen.settle();
    return activity;
  }

  private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
    return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
  }

  private static JSONObject match(String id, long kickoff) throws Exception {
    return new JSONObject().put("id", id).put("home", "Bayern Munich").put("away", "Paris Saint-Germain")
        .put("competitionId", "uefa.champions").put("eventState", "pre").put("phase", "Scheduled")
        .put("kickoff", Instant.ofEpochMilli(kickoff).truncatedTo(ChronoUnit.SECONDS).toString());
  }

  @Test
  public void aReminderIsSetAtKickoffLessItsLeadThenRemoved() throws Exception {
    Activity activity = open("m4");
    Launcher.answer(activity, true);
    View root = activity.getWindow().getDecorView();
    Screen.tap(root, "Me rappeler");
    Screen.tap(root, "15 min");
    assertEquals("Rappel activé", ShadowToast.getTextOfLatestToast());
    long kickoff = ReminderPolicy.kickoff(MatchReminders.get(app, "m4").getString("kickoff"));
    assertEquals(kickoff - 15 * MINUTE, alarms().get(0).triggerAtTime);
    Screen.tap(root, "Modifier le rappel");
    Screen.tap(root, "Supprimer le rappel");
    assertNull(MatchReminders.get(app, "m4"));
    assertTrue(alarms().isEmpty());
  }

  @Test
  public void withoutPermissionsItExplainsAndSavesNothing() throws Exception {
    Activity activity = open("m4");
    View root = activity.getWindow().getDecorView();
    Screen.tap(root, "Me rappeler");
    Screen.tap(root, "5 min");
    assertTrue(Screen.texts(root).contains("Active les notifications Atlas TV pour recevoir tes rappels."));
    Launcher.answer(activity, false);
    assertEquals("Rappel non activé. L’autorisation reste désactivée.", ShadowToast.getTextOfLatestToast());
    shadowOf(app.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Screen.tap(root, "Annuler");
    Screen.tap(root, "Me rappeler");
    Screen.tap(root, "5 min");
    assertTrue(Screen.texts(root).contains("Autoriser"));
    assertNull(MatchReminders.get(app, "m4"));
  }

  @Test
  public void theFiredAlarmPostsTheNotificationWhichOpensTheMatch() throws Exception {
    Launcher.answer(app, true);
    long kickoff = System.currentTimeMillis() + 5 * MINUTE + 2000;
    assertTrue(MatchReminders.save(app, match("m4", kickoff), 5));
    Launcher.alarm(app);
    Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("m4", 1);
    assertEquals("Bayern Munich – Paris Saint-Germain", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Coup d’envoi à " + Rules.local(Instant.ofEpochMilli(kickoff)).toLocalTime().toString().substring(0, 5)
        + " · Champions League", shown.extras.getString(Notification.EXTRA_TEXT));
    assertNull(MatchReminders.get(app, "m4"));
    Activity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
    Screen.settle();
    assertTrue(Screen.texts(opened.getWindow().getDecorView()).contains("Neuer · GK"));
  }

  @Test
  public void bootRearmsAndEachLoadFollowsMovedOrChangedMatches() throws Exception {
    Launcher.answer(app, true);
    JSONObject m4 = AtlasApi.get(Stub.API, "/match?id=m4").getJSONObject("match");
    String kickoff = m4.getString("kickoff");
    assertTrue(MatchReminders.save(app, m4.put("kickoff", Instant.parse(kickoff).plusSeconds(600).toString()), 15));
    assertTrue(MatchReminders.save(app, match("m7", System.currentTimeMillis() + 3000 * MINUTE), 60));
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) app.getSystemService(AlarmManager.class).cancel(alarm.operation);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
    Screen.settle();
    assertEquals(2, alarms().size());
    open("none");
    assertNull(MatchReminders.get(app, "m7"));
    assertEquals(kickoff, MatchReminders.get(app, "m4").getString("kickoff"));
    assertEquals(ReminderPolicy.kickoff(kickoff) - 15 * MINUTE, alarms().get(0).triggerAtTime);
  }

  @Test
  public void policySaveAndReceiverRefuseWhatIsNotDue() throws Exception {
    long now = System.currentTimeMillis(), start = now + 60 * MINUTE;
    String kickoff = Instant.ofEpochMilli(start).toString();
    assertEquals(start, ReminderPolicy.due(kickoff, 0));
    assertEquals(-1, ReminderPolicy.due(kickoff, 10));
    assertEquals(-1, ReminderPolicy.due("soon", 5));
    assertFalse(ReminderPolicy.deliver(kickoff, 15, start - 16 * MINUTE));
    assertTrue(ReminderPolicy.deliver(kickoff, 15, start + MINUTE));
    assertFalse(ReminderPolicy.deliver(kickoff, 15, start + MINUTE + 1));
    assertFalse(ReminderPolicy.upcoming("pre", "Postponed", kickoff, now));
    assertFalse(ReminderPolicy.upcoming("in", "", kickoff, now));
    assertFalse(ReminderPolicy.upcoming("pre", "", kickoff, start));
    assertFalse(MatchReminders.save(app, match("m4", start), 15));
    Launcher.answer(app, true);
    assertFalse(MatchReminders.save(app, match("m4", now + 3 * MINUTE), 5));
    assertFalse(MatchReminders.save(app, match("", start), 15));
    assertTrue(MatchReminders.save(app, match("m4", start), 15));
    app.getSystemService(AlarmManager.class).cancel(alarms().get(0).operation);
    new ReminderReceiver().onReceive(app, new Intent(MatchReminders.ACTION).putExtra("match_id", "m4"));
    new ReminderReceiver().onReceive(app, new Intent(MatchReminders.ACTION).putExtra("match_id", "m9"));
    assertNotNull(MatchReminders.get(app, "m4"));
    assertEquals(1, alarms().size());
    assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
  }
}
