package com.qualevel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens MainActivity as the phone's launcher does, lets its loads finish, works the
 * steps of -Dsteps ("swipe", or a text to tap, separated by "|"), prints the texts on the screen
 * and writes target/atlas-tv.png. Run by the README's start command; surefire's default test
 * patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    View root = activity.getWindow().getDecorView();
    Screen.settle();
    for (String step : System.getProperty("steps", "").split("\\|")) {
      if (step.isEmpty()) continue;
      System.out.println("> " + step);
      if (step.equals("swipe")) swipe(root);
      else Screen.tap(root, step);
    }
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
