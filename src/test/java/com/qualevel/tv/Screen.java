package com.qualevel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Reads and works the screen as a user would: the texts in view, taps on them, time passing. */
final class Screen {
  private Screen() {}

  /** Lets background work post its results and animations run, for up to two seconds. */
  static void settle() throws InterruptedException {
    for (int round = 0; round < 20; round++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The dialog in front, if one shows. */
  static Dialog dialog() {
    Dialog front = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) front = dialog;
    return front;
  }

  /** The views shown: those of the dialog in front, else the activity's. */
  static List<View> views(View root) {
    List<View> views = new ArrayList<>();
    collect(dialog() != null ? dialog().getWindow().getDecorView() : root, views);
    return views;
  }

  private static void collect(View view, List<View> views) {
    // DayPager hides its neighbouring days' pages from accessibility, and they are off screen.
    if (!view.isShown() || view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) return;
    views.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
    }
  }

  static List<String> texts(View root) {
    List<String> texts = new ArrayList<>();
    for (View view : views(root)) {
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    }
    return texts;
  }

  /** Taps the view with this text, or the clickable row holding it. */
  static void tap(View root, String text) throws InterruptedException {
    for (View view : views(root)) {
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
        return;
      }
    }
    throw new AssertionError("no " + text + " in " + texts(root));
  }
}
