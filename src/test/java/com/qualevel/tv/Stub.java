package com.qualevel.tv;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Runs stubs/schedule-service in its own process for the tests, on one free port. */
final class Stub {
  static final int PORT = free();
  static final String API = "http://127.0.0.1:" + PORT + "/api";
  static final String UPDATES = "http://127.0.0.1:" + PORT + "/updates/";
  private static Process process;

  static {
    System.setProperty("atlas.api", API);
    System.setProperty("atlas.updates", UPDATES);
    Runtime.getRuntime().addShutdownHook(new Thread(Stub::stop));
  }

  private Stub() {}

  static synchronized void start() throws Exception {
    if (process != null) return;
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/schedule-service/ScheduleService.java", String.valueOf(PORT)).redirectErrorStream(true).start();
    // The stub prints its address once it listens.
    new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
  }

  static synchronized void stop() {
    if (process != null) process.destroyForcibly().onExit().join();
    process = null;
  }

  private static int free() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (Exception error) {
      throw new IllegalStateException(error);
    }
  }
}
