/*
 * Starts the program in a separate JVM for each run, with stubs first on PATH and the device list
 * and a per-test state folder passed through environment variables. run feeds the given standard
 * input, captures merged stdout and stderr into output, and waits for the process to exit. The
 * tests then assert on that text and on the files written under the temporary logs folder, whose
 * key=value log is read by log in file order.
 */
package com.facebook.mpts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, one run per process, against the adb stand-in in stubs/.
 */
class MPTSRunTest {
  /**
   * Device set in which SAMPLE000001 passes every check.
   */
  private static final String SAMPLE_DEVICES = "stubs/devices";
  /**
   * Device set for this suite, from which FAILING00001 and REBOOTED0003 are picked with --devices.
   */
  private static final String TEST_DEVICES = "src/test/resources/devices";

  /**
   * JUnit makes a new folder for each test, and runs within one test share its state and logs.
   */
  @TempDir Path temp;
  private String output;
  /**
   * Handed to the child as java.io.tmpdir; earlierReportsStayWhenNoTempFolderCanBeMade points it
   * at a path that does not exist.
   */
  private String tmpdir = System.getProperty("java.io.tmpdir");

  /**
   * Each call overwrites output, so assertions must follow the run they are about.
   */
  private void run(final String devices, final String input, final String... args)
      throws IOException, InterruptedException {
    final List<String> command = new ArrayList<>(List.of(
        System.getProperty("java.home") + "/bin/java",
        "-Djava.io.tmpdir=" + tmpdir,
        "-cp",
        System.getProperty("java.class.path"),
        MPTS.class.getName(),
        "--logfile=" + temp.resolve("logs")));
    command.addAll(Arrays.asList(args));
    final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    // Putting stubs first makes any program the child starts by name, such as adb, resolve there
    // first.
    builder.environment().put(
        "PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    builder.environment().put("ADB_STUB_DEVICES", new File(devices).getAbsolutePath());
    builder.environment().put("ADB_STUB_STATE", temp.resolve("state").toString());
    final Process process = builder.start();
    // Closing stdin right after writing means any prompt past the given input reads end of stream
    // instead of hanging the test.
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().close();
    // Output is drained before waitFor so the child cannot stall on a full pipe.
    output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    process.waitFor();
  }

  /**
   * Returns the first file in logs whose name ends with the extension; orElseThrow fails the test
   * when no such file was written.
   */
  private File written(final String extension) throws IOException {
    try (var files = Files.list(temp.resolve("logs"))) {
      return files.filter(path -> path.toString().endsWith(extension)).findFirst().orElseThrow().toFile();
    }
  }

  private Map<String, String> log() throws IOException {
    final Map<String, String> log = new LinkedHashMap<>();
    for (final String line : Files.readAllLines(written("_mpts-log.txt").toPath())) {
      // Splits at the first "=" only, so values may contain "=", but every line needs one. The
      // LinkedHashMap keeps file order for the first-key and last-key checks.
      final String[] keyValue = line.split("=", 2);
      log.put(keyValue[0], keyValue[1]);
    }
    return log;
  }

  @Test
  void helpPrintsPreStepsAndUsage() throws Exception {
    run(SAMPLE_DEVICES, "", "--help");
    assertTrue(output.contains("2. Set system language to English"), output);
    assertTrue(output.contains("java -jar mpts.jar [options]"), output);
    // --help stops before any device work.
    assertFalse(output.contains("Checking connected devices"), output);
  }

  @Test
  void quitsWithoutDevices() throws Exception {
    // A devices path under temp that was never created gives no device at all; the second run
    // passes an empty --devices list instead.
    run(temp.resolve("none").toString(), "", "--skip-precheck");
    assertTrue(output.contains("No device connected."), output);
    run(SAMPLE_DEVICES, "", "--skip-precheck", "--devices=");
    assertTrue(output.contains("Device list cannot be empty, quitting..."), output);
  }

  @Test
  void goesOnAfterEnterIsPressed() throws Exception {
    // Without --skip-precheck the program waits for enter, which the single line separator
    // answers; endsWith proves the finish line comes last.
    run(TEST_DEVICES, System.lineSeparator(), "--devices=MISSING00000");
    assertTrue(output.contains("please press 'enter' key to continue"), output);
    assertTrue(output.contains("Failed to get device boot count, skipping device MISSING00000"), output);
    assertTrue(output.endsWith("Meta Preload Test Suite finished execution." + System.lineSeparator()), output);
  }

  @Test
  void sampleDevicePasses() throws Exception {
    run(SAMPLE_DEVICES, "", "--skip-precheck");
    final Map<String, String> log = log();
    // version must come first in the log and checksum last.
    assertEquals("version", log.keySet().iterator().next());
    assertEquals("2.8.2", log.get("version"));
    for (int i = 1; i <= 18; i++) {
      assertTrue(log.containsKey("FBT_" + i), "FBT_" + i);
    }
    for (final String key : List.of("FBC_1", "FBC_2", "FBC_3", "FBC_4", "FBC_5", "MFA_1", "MFA_2")) {
      assertEquals("true", log.get(key), key);
    }
    assertEquals("true", log.get("FBT_PASSED"));
    assertTrue(log.containsKey("device_fingerprint"));
    assertEquals("checksum", new ArrayList<>(log.keySet()).get(log.size() - 1));
    // target/mptslogname.txt, relative to the working directory, must hold the canonical path of
    // the log just written.
    assertEquals(
        written("_mpts-log.txt").getCanonicalPath(),
        Files.readString(Path.of("target", "mptslogname.txt")));
    assertTrue(Files.readString(written(".html").toPath()).contains("FBT_18: Meta system apps have the expected signature"));
    assertTrue(output.contains("Test passed for SAMPLE000001 with 0 failures and 0 warnings"), output);
    assertTrue(output.contains("Meta Preload Test Suite finished execution."), output);
  }

  @Test
  void earlierReportsStayWhenNoTempFolderCanBeMade() throws Exception {
    // An earlier file sits in logs and tmpdir points to a path that does not exist; the run must
    // still pass and leave that file in place.
    final Path earlier = Files.createDirectories(temp.resolve("logs")).resolve("earlier.txt");
    Files.writeString(earlier, "earlier run");
    tmpdir = temp.resolve("missing").toString();
    run(SAMPLE_DEVICES, "", "--skip-precheck");
    assertTrue(Files.exists(earlier));
    assertEquals("true", log().get("FBT_PASSED"));
  }

  @Test
  void failingDevicePickedFromTwo() throws Exception {
    run(TEST_DEVICES, "", "--skip-precheck", "--devices=FAILING00001");
    // Choosing one serial must keep the other device in the set out of the run.
    assertFalse(output.contains("REBOOTED0003"), output);
    final Map<String, String> log = log();
    for (final String key : List.of("FBT_1", "FBT_14", "FBT_15", "FBT_16", "FBT_17", "MFA_1", "FBC_1", "FBC_5", "FBT_PASSED")) {
      assertEquals("false", log.get(key), key);
    }
    assertEquals("false", log.get("instagram_has_correct_signature"));
    assertEquals("facebook,instagram", log.get("consumer_apps_with_wrong_icon_placement"));
    assertEquals("other-partner", log.get("partner_id_value"));
    assertTrue(Files.readString(written(".html").toPath()).contains("Facebook is not installed"));
    assertTrue(output.contains("Test failed for FAILING00001 with 6 failures and 2 warnings"), output);
  }

  @Test
  void rebootedDeviceIsSkippedUnlessAsked() throws Exception {
    run(TEST_DEVICES, "", "--skip-precheck", "--devices=REBOOTED0003");
    assertTrue(output.contains("The device was not just factory reset, skipping device REBOOTED0003"), output);
    // A skipped device leaves no logs folder behind.
    assertFalse(Files.exists(temp.resolve("logs")));

    run(TEST_DEVICES, "", "--skip-precheck", "--devices=REBOOTED0003", "--skip-boot-count-check",
        "--needs_meta_notification_services=false");
    assertEquals("3", log().get("device_boot_count"));
    // Meta Services is on the device but not to be preloaded.
    assertEquals("false", log().get("FBT_9"));
    assertEquals("na", log().get("FBT_10"));
  }

  @Test
  void notificationServicesChecksWhenNeeded() throws Exception {
    // Same device as above, but with notification services required, which turns FBT_9 and FBT_10
    // true where the previous test had false and na.
    run(TEST_DEVICES, "", "--skip-precheck", "--devices=REBOOTED0003", "--skip-boot-count-check",
        "--needs_meta_notification_services=true");
    final Map<String, String> log = log();
    for (final String key : List.of("FBT_9", "FBT_10", "FBT_11", "FBT_12", "FBT_13", "FBT_15", "FBT_PASSED")) {
      assertEquals("true", log.get(key), key);
    }
    assertEquals("ALL", log.get("fbns_allow_in_power_save"));
    assertEquals("true", log.get("fbns_can_be_disabled"));
  }

  @Test
  void partnerIdOverridesConfiguration() throws Exception {
    // The override replaces the configured partner Id, so FBT_17 is the only failure.
    run(SAMPLE_DEVICES, "", "--skip-precheck", "--partner_id=another-partner");
    assertEquals("false", log().get("FBT_17"));
    assertEquals("false", log().get("FBT_PASSED"));
    assertTrue(Files.readString(written(".html").toPath()).contains("Expected partner Id: another-partner"));
    assertTrue(output.contains("Test failed for SAMPLE000001 with 1 failure and 0 warnings"), output);
  }

  @Test
  void restrictedModeLeavesBlockFieldsOut() throws Exception {
    // device_fingerprint is in the shipped block fields and is dropped in restricted mode, while
    // other fields such as device_model stay.
    run(SAMPLE_DEVICES, "", "--skip-precheck", "--restricted-mode");
    assertTrue(output.contains("Running MPTS in restricted mode..."), output);
    assertFalse(log().containsKey("device_fingerprint"));
    assertEquals("Acme Phone 5", log().get("device_model"));
  }

  @Test
  void debugModeWritesDebugLog() throws Exception {
    run(SAMPLE_DEVICES, "", "--skip-precheck", "--debug");
    final String prefix = "Saving debug log to ";
    // Everything after the prefix is taken as the path, so the debug log message must be the last
    // output.
    final String debugLog = output.substring(output.indexOf(prefix) + prefix.length()).trim();
    assertTrue(debugLog.contains("mpts-debug_"), output);
    assertTrue(Files.readString(Path.of(debugLog)).contains("adb -s SAMPLE000001 install -r"));
  }
}
