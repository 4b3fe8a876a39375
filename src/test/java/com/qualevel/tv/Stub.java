package com.qualevel.tv;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs stubs/schedule-service in its own process for the tests, one for the whole JVM: its port
 * and process id are kept in system properties, which Robolectric's class loaders share.
 */
final class Stub {
  static final int PORT = Integer.parseInt(System.getProperties()
      .computeIfAbsent("atlas.stub.port", key -> String.valueOf(free())).toString());
  static final String API = "http://127.0.0.1:" + PORT + "/api";
  static final String UPDATES = "http://127.0.0.1:" + PORT + "/updates/";
  /** A download folder without update.json, so that no update prompt stands in front. */
  static final String NO_UPDATES = UPDATES + "none/";

  static {
    System.setProperty("atlas.api", API);
    System.setProperty("atlas.updates", NO_UPDATES);
    Runtime.getRuntime().addShutdownHook(new Thread(Stub::stop));
  }

  private Stub() {}

  static synchronized void start() throws Exception {
    if (System.getProperty("atlas.stub.pid") != null) return;
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/schedule-service/ScheduleService.java", String.valueOf(PORT)).redirectErrorStream(true).start();
    // The stub prints its address once it listens.
    new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    System.setProperty("atlas.stub.pid", String.valueOf(process.pid()));
  }

  static synchronized void stop() {
    String pid = System.clearProperty("atlas.stub.pid");
    if (pid != null) ProcessHandle.of(Long.parseLong(pid)).ifPresent(process -> {
      process.destroyForcibly();
      process.onExit().join();
    });
  }

  private static int free() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (Exception error) {
      throw new IllegalStateException(error);
    }
  }
}
