/*
 * Runs device checks over adb. verifyPowerSaveMode reads the device-idle allowlist once and files
 * results under fixed keys, adding standby buckets only when the flags and API level call for
 * them. The App info checks parse a layout dump into a flat list of node elements, take the first
 * enabled node whose trimmed, lowercased text is one of the locale's labels, and tap the centre of
 * its bounds.
 */
package com.facebook.mpts.util;

import com.facebook.mpts.MPTS;
import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.locale.LocaleConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Device checks shared by MPTS and the test objects: power save mode and the Settings' App info
 * screen of an app, read from uiautomator dumps.
 */
public class MPTSUtils {
  /**
   * These are logged through String.valueOf, so the constant names, such as "ALL", are the values
   * that appear in the results.
   */
  public enum PowerSaveMode {
    NONE,
    IDLE,
    ALL
  }

  /**
   * 1024 × 1024 × 1024 = 1,073,741,824 bytes, used as an inclusive limit.
   */
  private static final long LITE_MAX_RAM_SIZE = 1024L * 1024L * 1024L;
  /**
   * Matches a whole attribute such as "[100,0][200,50]", capturing left, top, right and bottom in
   * groups 1 to 4; spaces or minus signs make it fail.
   */
  private static final Pattern BOUNDS_PATTERN =
      Pattern.compile("^\\[(\\d+),(\\d+)]\\[(\\d+),(\\d+)]$");
  private static final String LAYOUT_DUMP_ERROR =
      "Could not read the device screen. Please keep the screen unlocked and make sure USB "
          + "debugging is enabled in security settings of developer options, then rerun.";

  private final AdbConnection adbConnection;
  private final LocaleConfig localeConfig;

  public MPTSUtils(final AdbConnection adbConnection, final LocaleConfig localeConfig) {
    this.adbConnection = adbConnection;
    this.localeConfig = localeConfig;
  }

  /**
   * A missing key gives false, and case is ignored, so "TRUE" counts.
   */
  public static boolean isTrue(final Map<String, String> result, final String key) {
    return "true".equalsIgnoreCase(result.get(key));
  }

  /**
   * @param ramSize the device's total memory in bytes
   * @return true when lite apps are expected on the device (at most 1 GiB of memory)
   */
  public static boolean shouldPreloadLite(final long ramSize) {
    // Zero or a negative size gives false, while exactly 1,073,741,824 still gives true.
    return ramSize > 0 && ramSize <= LITE_MAX_RAM_SIZE;
  }

  /**
   * The map always gets appmanager_allow_in_power_save. The other three keys appear only when the
   * flags allow them, and fbns_standby_bucket also needs an API level of at least MPTS.ANDROID_P.
   */
  public Map<String, String> verifyPowerSaveMode(
      final boolean shouldPreloadNotificationServices,
      final boolean shouldCheckAppStandbyAllowlist,
      final int apiLevel) {
    final ImmutableMap<String, ImmutableList<String>> allowlist =
        adbConnection.getDeviceIdleAllowlist();
    final Map<String, String> result = new HashMap<>();
    result.put(
        "appmanager_allow_in_power_save",
        String.valueOf(getPowerSaveMode(allowlist, "com.facebook.appmanager")));
    if (shouldCheckAppStandbyAllowlist) {
      result.put(
          "appmanager_standby_bucket", adbConnection.getStandbyBucket("com.facebook.appmanager"));
    }
    if (shouldPreloadNotificationServices) {
      result.put(
          "fbns_allow_in_power_save",
          String.valueOf(getPowerSaveMode(allowlist, "com.facebook.services")));
      if (apiLevel >= MPTS.ANDROID_P) {
        result.put("fbns_standby_bucket", adbConnection.getStandbyBucket("com.facebook.services"));
      }
    }
    return result;
  }

  /**
   * SYSTEM is checked first, so a package in both lists is ALL and a package in neither is NONE.
   */
  private static PowerSaveMode getPowerSaveMode(
      final ImmutableMap<String, ImmutableList<String>> allowlist, final String packageName) {
    if (allowlist.get(AdbConnection.SYSTEM).contains(packageName)) {
      return PowerSaveMode.ALL;
    }
    return allowlist.get(AdbConnection.SYSTEM_EXCIDLE).contains(packageName)
        ? PowerSaveMode.IDLE
        : PowerSaveMode.NONE;
  }

  /**
   * Disable the app from its App info screen, then enable it again.
   *
   * @return true when the app could be disabled
   */
  public boolean verifyAppCanBeDisabled(final String packageName) throws LayoutDumpException {
    adbConnection.openAppSetting(packageName);
    final Element disable = findUsableNode(readNodes(), localeConfig.disableLabels);
    if (disable == null) {
      return false;
    }
    tap(disable);
    // A fresh dump is needed after each tap because the screen has changed; the confirmation
    // button is found with the same disable labels.
    final Element confirm = findUsableNode(readNodes(), localeConfig.disableLabels);
    if (confirm == null) {
      return false;
    }
    tap(confirm);
    final Element enable = findUsableNode(readNodes(), localeConfig.enableLabels);
    if (enable == null) {
      return false;
    }
    tap(enable);
    return true;
  }

  /**
   * Read the App info screen of a consumer app without changing anything.
   *
   * @return {canBeUninstalled, canBeDisabled}
   */
  public boolean[] verifyConsumerAppCanBeUninstalledOrDisabled(final String packageName) {
    adbConnection.openAppSetting(packageName);
    try {
      final List<Element> nodes = readNodes();
      return new boolean[] {
        findUsableNode(nodes, localeConfig.uninstallLabels) != null,
        findUsableNode(nodes, localeConfig.disableLabels) != null
      };
    } catch (LayoutDumpException e) {
      // A read failure comes back as {false, false} instead of an exception, which looks the same
      // as an app showing neither button.
      System.err.println(e.getMessage());
      return new boolean[] {false, false};
    }
  }

  /**
   * Returns node elements in document order; a null dump and any parse error both become the same
   * LayoutDumpException.
   */
  private List<Element> readNodes() throws LayoutDumpException {
    final String layout = adbConnection.getActivityLayout();
    if (layout == null) {
      throw new LayoutDumpException(LAYOUT_DUMP_ERROR);
    }
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Any DOCTYPE is rejected, so a dump that carries one fails as a dump error instead of being
      // expanded.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setExpandEntityReferences(false);
      final NodeList list =
          factory
              .newDocumentBuilder()
              .parse(new InputSource(new StringReader(layout)))
              .getElementsByTagName("node");
      final ImmutableList.Builder<Element> nodes = ImmutableList.builder();
      for (int i = 0; i < list.getLength(); i++) {
        nodes.add((Element) list.item(i));
      }
      return nodes.build();
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new LayoutDumpException(LAYOUT_DUMP_ERROR);
    }
  }

  /**
   * Returns the first match in document order, or null. Labels must be stored lowercase, since
   * text " Disable " is compared as "disable". The enabled attribute must be exactly "true".
   */
  private static Element findUsableNode(final List<Element> nodes, final List<String> labels) {
    for (final Element node : nodes) {
      if (labels.contains(node.getAttribute("text").trim().toLowerCase())
          && "true".equals(node.getAttribute("enabled"))) {
        return node;
      }
    }
    return null;
  }

  /**
   * Bounds "[100,0][200,50]" give a tap at ((100 + 200) / 2, (0 + 50) / 2) = (150, 25). Bounds
   * that do not match the pattern send no tap and raise nothing, so callers carry on regardless.
   */
  private void tap(final Element node) {
    final Matcher matcher = BOUNDS_PATTERN.matcher(node.getAttribute("bounds"));
    if (matcher.matches()) {
      adbConnection.tap(
          (Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(3))) / 2,
          (Integer.parseInt(matcher.group(2)) + Integer.parseInt(matcher.group(4))) / 2);
    }
  }
}
