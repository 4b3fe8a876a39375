package com.qualevel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens MainActivity as the phone's launcher does, lets its loads finish, works the
 * steps of -Dsteps, separated by "|" ("swipe"; "allow" or "deny" at the permission prompt;
 * "alarm", which waits for the next alarm and fires it; "notification", a tap on it; or a text to
 * tap), prints the texts on the screen and writes target/atlas-tv.png. Run by the README's start command; surefire's default test
 * patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    Activity activity = controller.get();
    View root = activity.getWindow().getDecorView();
    Screen.settle();
    for (String step : System.getProperty("steps", "").split("\\|")) {
      // A change of language recreates the activity.
      activity = controller.get();
      root = activity.getWindow().getDecorView();
      if (step.isEmpty()) continue;
      System.out.println("> " + step);
      if (step.equals("swipe")) swipe(root);
      else if (step.equals("allow") || step.equals("deny")) answer(activity, step.equals("allow"));
      else if (step.equals("alarm")) alarm(activity);
      else if (step.equals("notification")) {
        controller.newIntent(shadowOf(shadowOf(activity.getSystemService(NotificationManager.class))
            .getAllNotifications().get(0).contentIntent).getSavedIntent());
        Screen.settle();
      } else Screen.tap(root, step);
    }
    activity = controller.get();
    root = activity.getWindow().getDecorView();
    for (String text : Screen.texts(root)) System.out.println(text);
    if (ShadowToast.getLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    Intent started = shadowOf(activity).peekNextStartedActivity();
    if (started != null) System.out.println("Started: " + started.getAction() + " " + started.getDataString() + " " + started.getType());
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(picture);
    root.draw(canvas);
    Dialog dialog = Screen.dialog();
    if (dialog != null) {
      View window = dialog.getWindow().getDecorView();
      canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream("target/atlas-tv.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: target/atlas-tv.png");
  }

  /** The user's answer to the permission prompt; allow allows exact alarms too. */
  static void answer(Activity activity, boolean allow) throws InterruptedException {
    if (allow) {
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
      ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (request != null) {
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
          new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }
    Screen.settle();
  }

  /** Waits for the next alarm's time, fires it and prints the notifications posted. */
  static void alarm(Context context) throws InterruptedException {
    ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
    System.out.println("Alarm at " + Instant.ofEpochMilli(next.triggerAtTime));
    Thread.sleep(Math.max(0, next.triggerAtTime - System.currentTimeMillis()));
    alarms.fireAlarm(next);
    Screen.settle();
    for (Notification shown : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
      System.out.println("Notification: " + shown.extras.get(Notification.EXTRA_TITLE) + " / " + shown.extras.get(Notification.EXTRA_TEXT));
    }
  }

  /** A finger drawn from right to left across the day's page. */
  static void swipe(View root) throws InterruptedException {
    View pager = null;
    for (View view : Screen.views(root)) if (view instanceof DayPager) pager = view;
    long time = SystemClock.uptimeMillis();
    float y = pager.getHeight() / 2f;
    int width = pager.getWidth();
    pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
    for (int step = 1; step <= 4; step++) {
      pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, width * (0.8f - step * 0.15f), y, 0));
    }
    pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
    Screen.settle();
  }
}
