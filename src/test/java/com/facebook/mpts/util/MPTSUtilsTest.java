/*
 * Tests `MPTSUtils` against a `FakeAdb` whose lambda maps each adb command string to canned output
 * and whose `commands` list records what was sent. `layout` and `node` build a uiautomator-style
 * XML screen dump, so a test can script which buttons appear. Tests that tap keep the current
 * screen in a one-element array, and each tap command switches it. The cases cover the
 * lite-preload size limit, `isTrue`, parsing of the device-idle allowlist, disabling and
 * re-enabling through Settings, greyed buttons, and an empty screen dump.
 */
package com.facebook.mpts.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.facebook.mpts.adb.FakeAdb;
import com.facebook.mpts.locale.LocaleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MPTSUtilsTest {

  /**
   * Text follows the closing tag, as in real dump output, so the parser has to find the XML inside
   * surrounding text.
   */
  private static String layout(final String... nodes) {
    return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><hierarchy rotation=\"0\">"
        + String.join("", nodes)
        + "</hierarchy>UI hierchary dumped to: /dev/tty";
  }

  /**
   * Bounds use the form [left,top][right,bottom]. Taps in these tests land at the centre:
   * [0,0][100,50] gives "tap 50 25", and [100,100][300,150] gives "tap 200 125".
   */
  private static String node(final String text, final boolean enabled, final String bounds) {
    return String.format(
        "<node text=\"%s\" clickable=\"true\" enabled=\"%s\" bounds=\"%s\"/>", text, enabled, bounds);
  }

  /**
   * Uses the English locale config, so the button texts matched are the English labels used below.
   */
  private static MPTSUtils utils(final FakeAdb adb) throws IOException {
    return new MPTSUtils(adb.connect(), new LocaleManager().getLocaleConfig("en"));
  }

  @Test
  void liteAndTrueRules() {
    // The limit is inclusive: 1073741824 bytes passes, one byte more fails, and zero also fails.
    assertTrue(MPTSUtils.shouldPreloadLite(1024L * 1024L * 1024L));
    assertFalse(MPTSUtils.shouldPreloadLite(1024L * 1024L * 1024L + 1));
    assertFalse(MPTSUtils.shouldPreloadLite(0));
    // Matching ignores case ("TRUE" counts), and a missing key reads as false.
    assertTrue(MPTSUtils.isTrue(Map.of("k", "TRUE"), "k"));
    assertFalse(MPTSUtils.isTrue(Map.of(), "k"));
  }

  @Test
  void powerSaveModeFromDeviceIdleAllowlist() throws IOException {
    final FakeAdb adb = new FakeAdb(command -> {
      // Each allowlist line has the form category,package,uid. Here the appmanager entry is
      // "system-excidle" and com.facebook.services is "system"; the expected map reports these as
      // IDLE and ALL.
      if (command.equals("shell dumpsys deviceidle whitelist")) {
        return "system-excidle,com.facebook.appmanager,10001\nsystem,com.facebook.services,10002\n";
      }
      return command.startsWith("shell am get-standby-bucket") ? "5\n" : "";
    });
    // With these arguments the standby buckets are added for both packages; in the next call only
    // the allowlist entries remain.
    assertEquals(
        Map.of(
            "appmanager_allow_in_power_save", "IDLE",
            "appmanager_standby_bucket", "5",
            "fbns_allow_in_power_save", "ALL",
            "fbns_standby_bucket", "5"),
        utils(adb).verifyPowerSaveMode(true, true, 28));
    assertEquals(
        Map.of("appmanager_allow_in_power_save", "IDLE", "fbns_allow_in_power_save", "ALL"),
        utils(adb).verifyPowerSaveMode(true, false, 26));
    // With no allowlist output, only appmanager is reported, as NONE.
    assertEquals(
        Map.of("appmanager_allow_in_power_save", "NONE"),
        utils(new FakeAdb(command -> "")).verifyPowerSaveMode(false, false, 33));
  }

  @Test
  void disablesTheAppThenEnablesItAgain() throws Exception {
    // An array lets the lambda change the current screen, because a captured local variable must
    // be effectively final.
    final String[] screen = {"app info"};
    final FakeAdb adb = new FakeAdb(command -> {
      // The point 50,25 is the centre of both "Disable" and "Enable", so the same tap moves from
      // app info to the dialog and back from disabled to app info.
      if (command.equals("shell input tap 50 25")) {
        screen[0] = screen[0].equals("app info") ? "dialog" : "app info";
      } else if (command.equals("shell input tap 200 125")) {
        screen[0] = "disabled";
      } else if (command.startsWith("exec-out uiautomator dump")) {
        switch (screen[0]) {
          case "app info":
            return layout(node("Disable", true, "[0,0][100,50]"), node("Force stop", true, "[100,0][200,50]"));
          case "dialog":
            return layout(node("Cancel", true, "[0,100][100,150]"), node("Disable app", true, "[100,100][300,150]"));
          default:
            return layout(node("Enable", true, "[0,0][100,50]"));
        }
      }
      return "";
    });

    assertTrue(utils(adb).verifyAppCanBeDisabled("com.facebook.system"));
    // Ending on "app info" shows that the app was re-enabled after being disabled.
    assertEquals("app info", screen[0]);
    assertEquals(
        "shell am start -W --activity-clear-task -a android.settings.APPLICATION_DETAILS_SETTINGS"
            + " -d package:com.facebook.system",
        adb.commands.get(0));
  }

  @Test
  void greyedDisableButtonIsNotTapped() throws Exception {
    // The "Disable" button is present but has enabled=false.
    final FakeAdb adb = new FakeAdb(command -> command.startsWith("exec-out")
        ? layout(node("Disable", false, "[0,0][100,50]"), node("Force stop", true, "[100,0][200,50]"))
        : "");
    assertFalse(utils(adb).verifyAppCanBeDisabled("com.facebook.appmanager"));
    assertTrue(adb.commands.stream().noneMatch(command -> command.startsWith("shell input tap")));
  }

  @Test
  void unreadableScreen() throws IOException {
    // Every command returns an empty string, so no layout can be parsed.
    final FakeAdb adb = new FakeAdb(command -> "");
    final LayoutDumpException exception =
        assertThrows(LayoutDumpException.class, () -> utils(adb).verifyAppCanBeDisabled("com.facebook.system"));
    assertTrue(exception.getMessage().contains("screen unlocked"));
    // Captures stderr because the consumer variant reports the same failure by printing it, not by
    // throwing.
    final PrintStream err = System.err;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertArrayEquals(
          new boolean[] {false, false},
          utils(adb).verifyConsumerAppCanBeUninstalledOrDisabled("com.facebook.katana"));
    } finally {
      // Restored in `finally` so later tests write to the real stderr even if the assertion fails.
      System.setErr(err);
    }
    assertTrue(printed.toString(StandardCharsets.UTF_8).contains("screen unlocked"));
  }

  @Test
  void readsConsumerAppButtonsWithoutTapping() throws IOException {
    // The screen offers "Uninstall" but no "Disable", which gives {true, false} without any tap.
    final FakeAdb adb = new FakeAdb(command -> command.startsWith("exec-out")
        ? layout(node("Uninstall", true, "[0,0][100,50]"), node("Force stop", true, "[100,0][200,50]"))
        : "");
    assertArrayEquals(
        new boolean[] {true, false},
        utils(adb).verifyConsumerAppCanBeUninstalledOrDisabled("com.facebook.katana"));
    assertTrue(adb.commands.stream().noneMatch(command -> command.startsWith("shell input tap")));
  }
}
