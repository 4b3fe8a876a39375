package com.qualevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The schedule by day, from the schedule service's stub. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
  static View open() throws InterruptedException {
    View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    Screen.settle();
    return root;
  }

  @Test
  public void failsWithRetryThenShowsTodayAndPagesByFinger() throws Exception {
    Stub.stop();
    View root = open();
    assertTrue(Screen.texts(root).contains("Connexion indisponible. Réessaie dans un instant."));
    Stub.start();
    Screen.tap(root, "Réessayer");
    List<String> texts = Screen.texts(root);
    assertEquals("Aujourd’hui", texts.get(1));
    JSONArray matches = AtlasApi.get(Stub.API, "/matches").getJSONArray("matches");
    for (int i = 0; i < matches.length(); i++) {
      JSONObject match = matches.getJSONObject(i);
      if (!Rules.day(match.getString("kickoff")).equals(Rules.today())) continue;
      assertTrue(texts.contains(match.getString("home")));
      assertTrue(texts.contains("pre".equals(match.getString("eventState")) ? match.getString("kickoff").substring(11, 16)
          : match.getInt("homeScore") + " – " + match.getInt("awayScore")));
    }
    Launcher.swipe(root);
    texts = Screen.texts(root);
    assertEquals("Demain", texts.get(1));
    assertTrue(texts.contains("Tottenham"));
    assertFalse(texts.contains("Liverpool"));
  }

  @Test
  public void saysTheServiceIsUnavailableWhenItAnswersAnError() throws Exception {
    Stub.start();
    System.setProperty("atlas.api", Stub.API + "/missing");
    try {
      assertTrue(Screen.texts(open()).contains("Service temporairement indisponible. Réessaie."));
    } finally {
      System.setProperty("atlas.api", Stub.API);
    }
  }
}
