package com.soltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The rules of update.json: its numbers, which release is eligible, and the pages it may name. */
public class UpdateRulesTest {
  @Test
  public void numbersArePlainNonNegativeIntegers() throws Exception {
    JSONObject root = new JSONObject("{\"a\":12,\"b\":12.5,\"c\":-3,\"d\":\"12\"}");
    assertEquals(12, UpdateCheck.number(root, "a"));
    assertEquals(-1, UpdateCheck.number(root, "b"));
    assertEquals(-1, UpdateCheck.number(root, "c"));
    assertEquals(-1, UpdateCheck.number(root, "d"));
  }

  @Test
  public void eligibleNeedsThisPackageANewerCodeAFittingSdkAndAVersion() {
    assertTrue(UpdateRelease.eligible("p", "p", 14, 15, 26, 35, "0.6.0-test"));
    assertFalse(UpdateRelease.eligible("p", "q", 14, 15, 26, 35, "0.6.0"));
    assertFalse(UpdateRelease.eligible("p", "p", 14, 14, 26, 35, "0.6.0"));
    assertFalse(UpdateRelease.eligible("p", "p", 14, 1L << 31, 26, 35, "0.6.0"));
    assertFalse(UpdateRelease.eligible("p", "p", 14, 15, 22, 35, "0.6.0"));
    assertFalse(UpdateRelease.eligible("p", "p", 14, 15, 36, 35, "0.6.0"));
    assertFalse(UpdateRelease.eligible("p", "p", 14, 15, 26, 35, "0.6"));
  }

  @Test
  public void pagesAreHttpsOnListedHostsAndDirectLinksNeedAnHttpsFolder() {
    assertEquals("https://VENDOR.example/a", UpdateRelease.page("https://VENDOR.example/a", "f"));
    assertEquals("f", UpdateRelease.page("http://vendor.example/a", "f"));
    assertEquals("f", UpdateRelease.page("https://vendor.example:8443/a", "f"));
    assertEquals("f", UpdateRelease.page("https://other.example/a", "f"));
    assertEquals("f", UpdateRelease.page("https://vendor.example/" + "a".repeat(300), "f"));
    String store = "https://play.google.com/store/apps/details?id=p";
    assertEquals(store, UpdateRelease.direct("https://vendor.example/", "a.apk", store));
    assertEquals("https://vendor.example/a.apk", UpdateRelease.direct("https://vendor.example/", "a.apk", "page"));
    assertEquals("page", UpdateRelease.direct("http://127.0.0.1/", "a.apk", "page"));
    assertEquals("page", UpdateRelease.direct("https://vendor.example/", "../a.apk", "page"));
  }
}
