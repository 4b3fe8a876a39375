package com.qualevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.soltenix.UpdateCheck;
import com.soltenix.UpdatePrompt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The interface language, the update prompt and the download page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private static final Path SERVED = Path.of("stubs/schedule-service/data/updates/test/update.json");
  private static final String RELEASE = "{\"schema\":1,\"applicationId\":\"com.qualevel.tv\",\"versionCode\":16,"
      + "\"versionName\":\"0.7.0\",\"minSdk\":26,\"url\":\"https://vendor.example/atlas-tv/0.7\"";

  @Before
  public void start() throws Exception {
    Stub.start();
    System.setProperty("atlas.updates", Stub.UPDATES);
  }

  @After
  public void clean() throws Exception {
    Files.deleteIfExists(SERVED);
    Files.deleteIfExists(SERVED.getParent());
    System.setProperty("atlas.updates", Stub.NO_UPDATES);
  }

  private static String serve(String json) throws Exception {
    Files.createDirectories(SERVED.getParent());
    Files.writeString(SERVED, json);
    return Stub.UPDATES + "test/";
  }

  private static ActivityController<MainActivity> open() throws InterruptedException {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Screen.settle();
    return controller;
  }

  private static View root(ActivityController<MainActivity> controller) {
    return controller.get().getWindow().getDecorView();
  }

  @Test
  public void englishTurnsTheTextsEnglishAndArabicReadsRightToLeft() throws Exception {
    ActivityController<MainActivity> controller = open();
    Screen.tap(root(controller), "Plus tard");
    Screen.tap(root(controller), "Réglages");
    Screen.tap(root(controller), "English");
    assertTrue(Screen.texts(root(controller)).containsAll(Arrays.asList("Today", "Refresh", "Settings")));
    Screen.tap(root(controller), "Settings");
    Screen.tap(root(controller), "العربية");
    List<String> texts = Screen.texts(root(controller));
    assertTrue(texts.contains("ليفربول") || texts.contains("بايرن ميونخ"));
    assertEquals(View.LAYOUT_DIRECTION_RTL, root(controller).getLayoutDirection());
  }

  @Test
  public void theOptionalUpdateShowsOnceInTwelveHoursAndLeadsToTheDownload() throws Exception {
    ActivityController<MainActivity> controller = open();
    assertEquals(Arrays.asList("Mise à jour disponible", "Une nouvelle version est disponible : 0.6.0", "Plus tard",
        "Mettre à jour"), Screen.texts(root(controller)));
    Screen.tap(root(controller), "Mettre à jour");
    assertEquals(Stub.UPDATES, shadowOf(controller.get()).getNextStartedActivity().getDataString());
    controller.pause().resume();
    Screen.settle();
    assertNull(Screen.dialog());
    Screen.tap(root(controller), "Réglages");
    Screen.tap(root(controller), "Version 0.5.0");
    assertEquals(Stub.UPDATES, shadowOf(controller.get()).getNextStartedActivity().getDataString());
  }

  @Test
  public void aMandatoryUpdateStaysOpenAndQuitFinishesWhileSuppressionHidesOptionalOnes() throws Exception {
    String mandatory = serve(RELEASE + ",\"mandatory\":true}");
    System.setProperty("atlas.updates", mandatory);
    ActivityController<MainActivity> controller = open();
    Screen.tap(root(controller), "Mettre à jour");
    assertEquals("https://vendor.example/atlas-tv/0.7", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    assertEquals("Mise à jour obligatoire", Screen.texts(root(controller)).get(0));
    Screen.tap(root(controller), "Quitter");
    assertTrue(controller.get().isFinishing());
    for (String base : new String[] {Stub.UPDATES, mandatory}) {
      UpdatePrompt prompt = new UpdatePrompt(Robolectric.setupActivity(Activity.class), base, BuildConfig.APPLICATION_ID, 14);
      prompt.suppressOptional(true);
      prompt.start("en");
      Screen.settle();
      assertEquals(base.equals(mandatory), Screen.dialog() != null);
    }
  }

  @Test
  public void theDownloadPageNeedsThisPackageAndSchemaOne() throws Exception {
    assertEquals("https://vendor.example/atlas-tv/0.7", UpdateCheck.downloadPage(serve(RELEASE + "}"), "com.qualevel.tv", "fallback", null));
    assertEquals("fallback", UpdateCheck.downloadPage(serve(RELEASE.replace("com.qualevel.tv", "com.other") + "}"), "com.qualevel.tv", "fallback", null));
    assertEquals("fallback", UpdateCheck.downloadPage(serve(RELEASE.replace("\"schema\":1", "\"schema\":2") + "}"), "com.qualevel.tv", "fallback", null));
    assertNull(UpdateCheck.newer(serve(RELEASE.replace("com.qualevel.tv", "com.other") + "}"), "com.qualevel.tv", 14, 35, null));
  }

  @Test
  public void englishSuffixesAndArabicNames() {
    assertEquals(" · Morocco time", UiText.english(" · Heure du Maroc"));
    assertEquals(" (OG)", UiText.english(" (c.s.c.)"));
    assertEquals("Heure du Maroc", UiText.english("Heure du Maroc"));
    SportsCatalog sports = new SportsCatalog(Robolectric.setupActivity(Activity.class));
    assertEquals("ريال مدريد", sports.name("Real Madrid", true));
    assertEquals("شالكي 04", sports.name("Schalke 04", true));
    assertEquals("Schalke 04", sports.name("Schalke 04", false));
    assertEquals("", sports.name(null, true));
  }
}
