package com.qualevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A match's details, channels, quality choice and Watch. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
  @Test
  public void aTapShowsLineupsAndChannelsAndWatchPlaysTheChosenQuality() throws Exception {
    Stub.start();
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View root = activity.getWindow().getDecorView();
    Screen.settle();
    // The live match kicked off half an hour ago: yesterday just after midnight.
    if (!Screen.texts(root).contains("Liverpool")) Screen.tap(root, "‹");
    Screen.tap(root, "Liverpool");
    assertTrue(Screen.texts(root).containsAll(Arrays.asList("Liverpool – Manchester City", "1 – 0 · First Half",
        "Salah · FW", "Haaland · FW", "Atlas Sport 2 · Français")));
    Screen.tap(root, "Atlas Sport 1 · Arabe");
    assertEquals(Arrays.asList("Atlas Sport 1 · Arabe", "SD", "HD 1", "HD 2", "FHD", "Annuler", "Regarder"), Screen.texts(root));
    Screen.tap(root, "Regarder");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://streams.example/live/m3-hd2.m3u8", view.getDataString());
    assertEquals("video/*", view.getType());
  }

  @Test
  public void openMatchOpensItsMatchOrSaysItIsUnavailable() throws Exception {
    Stub.start();
    Intent open = new Intent("com.qualevel.tv.OPEN_MATCH").putExtra("match_id", "m5");
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
    View root = controller.get().getWindow().getDecorView();
    Screen.settle();
    assertTrue(Screen.texts(root).containsAll(Arrays.asList("Sevilla – Valencia", "Démonstration · aucun flux réel")));
    controller.newIntent(open.putExtra("match_id", "unknown"));
    Screen.settle();
    assertEquals(Arrays.asList("Informations temporairement indisponibles."), Screen.texts(root));
  }

  @Test
  public void qualitiesAreCleanedCappedOrderedAndNumbered() {
    List<QualityChoice> choices = new ArrayList<>(Arrays.asList(new QualityChoice("a", "FHD"), null,
        new QualityChoice("bad id", "SD"), new QualityChoice("b", "HD"), new QualityChoice("a", "SD"),
        new QualityChoice("c", null), new QualityChoice("d", "HD"), new QualityChoice("e", "SD")));
    List<QualityChoice> sorted = QualityChoice.sorted(choices);
    StringBuilder order = new StringBuilder();
    for (int i = 0; i < sorted.size(); i++) order.append(sorted.get(i).id).append(QualityChoice.suffix(sorted, i)).append(',');
    assertEquals("e,b 1,d 2,a,c,", order.toString());
    assertEquals("e", QualityChoice.initial(sorted, ""));
    assertEquals("d", QualityChoice.initial(sorted, "d"));
    assertEquals("", QualityChoice.initial(new ArrayList<>(), ""));
    for (int i = 0; i < 40; i++) choices.add(new QualityChoice("q" + i, "SD"));
    assertEquals(32, QualityChoice.sorted(choices).size());
    assertEquals("Source", SportsCatalog.quality("Original", false));
    assertEquals("فائقة الدقة", SportsCatalog.quality("UHD", true));
    assertEquals("X1", SportsCatalog.quality("X1", true));
    assertEquals("حارس", SportsCatalog.position("GK", true));
    assertEquals("", SportsCatalog.position("Coach", true));
    assertEquals("Coach", SportsCatalog.position("Coach", false));
  }

  @Test
  public void channelsNeedAConfirmedMatchAndPlayFromHalfAnHourBefore() {
    assertTrue(Rules.confirmed("confirmed", "pre", "verified", false));
    assertFalse(Rules.confirmed("confirmed", "pre", "verified", true));
    assertFalse(Rules.confirmed("demo", "in", "verified", false));
    assertFalse(Rules.confirmed("confirmed", "post", "verified", false));
    assertFalse(Rules.confirmed("confirmed", "pre", "postponed", false));
    String kickoff = "2026-12-17T20:00:00Z";
    long start = Instant.parse(kickoff).toEpochMilli(), minute = 60_000;
    assertTrue(Rules.playable("confirmed", "in", "verified", false, "", 0));
    assertFalse(Rules.playable("confirmed", "pre", "verified", false, kickoff, start - 31 * minute));
    assertTrue(Rules.playable("confirmed", "pre", "verified", false, kickoff, start - 30 * minute));
    assertFalse(Rules.playable("confirmed", "pre", "verified", false, kickoff, start + 360 * minute));
    assertFalse(Rules.playable("confirmed", "pre", "verified", false, "soon", start));
  }
}
