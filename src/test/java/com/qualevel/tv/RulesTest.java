package com.qualevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules that the schedule rests on: paging, the service's address, days and fetch errors. */
public class RulesTest {
  private static final LocalDate D1 = LocalDate.of(2026, 12, 1);
  private static final LocalDate D3 = LocalDate.of(2026, 12, 3);
  private static final LocalDate D9 = LocalDate.of(2026, 12, 9);

  @Test
  public void pagingStaysWithinTheDaysAndItsThresholds() {
    List<LocalDate> days = DayPaging.available(Arrays.asList(D9, D1, D3, D1, D9.plusDays(1)), D1, D9);
    assertEquals(Arrays.asList(D1, D3, D9), days);
    assertEquals(D3, DayPaging.closest(days, D3.plusDays(3)));
    assertEquals(D1, DayPaging.closest(days, D3.minusDays(1)));
    assertEquals(D9, DayPaging.closest(List.of(), D9));
    assertEquals(D9, DayPaging.neighbour(days, D9, 1));
    assertEquals(D1, DayPaging.neighbour(days, D1, -1));
    assertEquals(-0.22f, DayPaging.drag(-3f, true, false), 1e-6);
    assertEquals(0.5f, DayPaging.drag(0.5f, true, false), 1e-6);
    assertEquals(1, DayPaging.release(-0.3f, 0, true, true));
    assertEquals(-1, DayPaging.release(0.1f, 600, true, true));
    assertEquals(0, DayPaging.release(0.1f, 100, true, true));
    assertEquals(0, DayPaging.release(0.03f, 900, true, true));
    assertEquals(0, DayPaging.release(-0.6f, 600, true, true));
    assertEquals(0, DayPaging.release(-0.6f, 0, true, false));
  }

  @Test
  public void serverTakesHttpsOrLocalHttpInDebugOnly() {
    assertEquals("https://host.example/api", Rules.server(" https://host.example/api// ", false));
    assertEquals("http://127.0.0.1:8089/api", Rules.server("http://127.0.0.1:8089/api/", true));
    assertEquals("", Rules.server("http://127.0.0.1:8089/api", false));
    assertEquals("", Rules.server("http://host.example/api", true));
    assertEquals("", Rules.server("https://user@host.example/api", false));
  }

  @Test
  public void dayIsMoroccosBeforeTheReturnToGmtThenUtc() {
    assertEquals(LocalDate.of(2026, 6, 2), Rules.day("2026-06-01T23:30:00Z"));
    assertEquals(LocalDate.of(2026, 12, 1), Rules.day("2026-12-01T23:30:00Z"));
    assertEquals(LocalDate.MIN, Rules.day("tomorrow"));
  }

  @Test
  public void fetchRefusesBadAddressesStatusesAndSizes() throws Exception {
    Stub.start();
    expect("configuration", "http://host.example/api", "/matches");
    expect("http:404", Stub.API, "/match?id=" + AtlasApi.query("no such match"));
    HttpServer large = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    large.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(new byte[4 * 1024 * 1024 + 1]);
      exchange.close();
    });
    large.start();
    try {
      expect("size", "http://127.0.0.1:" + large.getAddress().getPort(), "/matches");
    } finally {
      large.stop(0);
    }
  }

  private static void expect(String message, String base, String path) {
    try {
      AtlasApi.get(base, path);
      fail(message);
    } catch (Exception error) {
      assertEquals(message, error.getMessage());
    }
  }
}
