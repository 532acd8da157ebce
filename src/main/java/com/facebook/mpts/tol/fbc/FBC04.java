/*
 * Computes check FBC_4, which asks whether each installed, preloaded, non-system consumer app can
 * be uninstalled or disabled on the device. execute queries MPTSUtils once per app in scope and
 * logs two per-app flags. It sorts each app into a "neither" list or a "can do something" list,
 * keeping plain names for the JSON logs and pretty names for the HTML row. The result is true only
 * if every app in scope allows at least one of the two actions. getTableRowItem then builds the
 * row. The red-cross helper must run before the other helper, because the second one reads the
 * builder's line count to decide whether to add its summary line.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.TableRowItem;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.ArrayList;
import java.util.List;

class FBC04 implements TestObject {
  /**
   * Per-app log keys. For example, the app name "x" yields the key "x_can_be_disabled".
   */
  private static final String LOG_CAN_BE_DISABLED_FORMAT = "%s_can_be_disabled";
  private static final String LOG_CAN_BE_UNINSTALL_FORMAT = "%s_can_be_uninstalled";
  private final MPTSHelperResult helperResult;
  private final MPTSUtils utils;

  FBC04(MPTSHelperResult helperResult, MPTSUtils utils) {
    this.helperResult = helperResult;
    this.utils = utils;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    // These are parallel lists. The plain-name lists go to the JSON logs and the pretty-name lists
    // feed the HTML row.
    List<String> notUninstallableAndDisableable = new ArrayList<>();
    List<String> notUninstallableAndDisableablePretty = new ArrayList<>();
    List<String> uninstallableOrDisableable = new ArrayList<>();
    List<String> uninstallableOrDisableablePretty = new ArrayList<>();
    String fbc4 = "na";
    // With no app infos, the two list logs are not written and fbc4 stays "na".
    if (helperResult.getAppInfos().size() > 0) {
      System.out.println("Checking if consumer apps can be uninstalled or disabled"
          + "..." + System.lineSeparator());
      boolean fbc4Result = true;
      int count = 0;
      for (MPTSAppInfo appInfo : helperResult.getAppInfos().values()) {
        String packageName = appInfo.getPackageName();
        String appName = appInfo.getName();
        String prettyName = appInfo.getPrettyName();
        // Unlike FBC_3, an app must also be installed to be in scope; uninstalled apps are skipped
        // and not counted.
        if (appInfo.getAppType() != MPTSAppType.SYSTEM
            && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD
            && appInfo.isInstalled()) {
          count++;
          // Index 0 is read as "can be uninstalled" and index 1 as "can be disabled", so the array
          // needs at least two elements.
          boolean[] canBeUninstalledOrDisabled =
              utils.verifyConsumerAppCanBeUninstalledOrDisabled(packageName);
          boolean canBeUninstalled = canBeUninstalledOrDisabled[0];
          boolean canBeDisabled = canBeUninstalledOrDisabled[1];
          jsonTestReportWriter.putLog(String.format(
              LOG_CAN_BE_DISABLED_FORMAT, appName), Boolean.toString(canBeDisabled));
          jsonTestReportWriter.putLog(String.format(
              LOG_CAN_BE_UNINSTALL_FORMAT, appName), Boolean.toString(canBeUninstalled));
          if (!canBeUninstalled && !canBeDisabled) {
            notUninstallableAndDisableablePretty.add(prettyName);
            notUninstallableAndDisableable.add(appName);
          } else {
            String text;
            // Example: uninstall is not allowed but disable is, which gives "Disableable only".
            // The case where both are blocked was handled in the branch above.
            if (!canBeUninstalled) {
              text = "%s: Disableable only";
            } else if (!canBeDisabled) {
              text = "%s: Uninstallable only";
            } else {
              text = "%s: Uninstallable and disableable";
            }
            uninstallableOrDisableablePretty.add(String.format(text, prettyName));
            uninstallableOrDisableable.add(String.format(text, appName));
          }
          // A single app that allows neither action makes the result false.
          fbc4Result = fbc4Result && (canBeUninstalled || canBeDisabled);
        }
      }
      // With count at zero, fbc4 stays "na", but the two list logs below are still written as
      // empty strings.
      if (count > 0) {
        fbc4 = Boolean.toString(fbc4Result);
      }
      jsonTestReportWriter.putLog(
          "consumer_apps_not_uninstallable_and_disableable",
          String.join(",", notUninstallableAndDisableable));
      jsonTestReportWriter.putLog(
          "consumer_apps_uninstallable_or_disableable",
          String.join(",", uninstallableOrDisableable));
    }
    jsonTestReportWriter.putLog("FBC_4", fbc4);
    if (Boolean.FALSE.toString().equals(fbc4)) {
      jsonTestReportWriter.incrementWarningCount();
    }
    TableRowItem item = getTableRowItem(
        fbc4, notUninstallableAndDisableablePretty, uninstallableOrDisableablePretty);
    jsonTestReportWriter.addTableRowItem(item);
  }

  /**
   * Builds the row. The title marker comes from Utils.getMarker with WARNING_MARK, and a second
   * marker, derived with RED_CROSS, is passed on for the summary line.
   */
  private TableRowItem getTableRowItem(
      String fbc4,
      List<String> notUninstallableAndDisableable,
      List<String> uninstallableOrDisableable) {
    boolean isNA = "na".equals(fbc4);
    TableTextLineMark titleMark = Utils.getMarker(fbc4, TableTextLineMark.WARNING_MARK);
    TableTextLineMark textMark = Utils.getMarker(fbc4, TableTextLineMark.RED_CROSS);
    TableText title = TableTextBuilder.singleLine(titleMark,
        "FBC_4: Preinstalled consumer apps can be uninstalled or disabled");
    // The order matters. The "not able" line goes in first so that addUninstallableAndDisableable
    // can tell from lines() whether any app was blocked.
    TableTextBuilder textBuilder = TableTextBuilder.of();
    addNotUninstallableAndDisableable(textBuilder,  notUninstallableAndDisableable);
    addUninstallableAndDisableable(textBuilder, textMark, uninstallableOrDisableable);
    TableText content = textBuilder.build();
    // The NA style applies only when the result is "na" and no app was found blocked.
    boolean useNa = notUninstallableAndDisableable.size() <= 0;
    return TableDataBuilder.of(title)
        .addDetail(isNA && useNa ? TableDataDetailStyle.NA : TableDataDetailStyle.DEFAULT, content)
            .build();
  }

  /**
   * Adds one red-cross line naming all blocked apps. For example, [A, B] gives "Not able to
   * uninstall or disable A, B". An empty list adds nothing.
   */
  private void addNotUninstallableAndDisableable(TableTextBuilder textBuilder, List<String> text) {
    if (text.size() <= 0) {
      return;
    }
    textBuilder.addLine(
        TableTextLineMark.RED_CROSS,
        String.format("Not able to uninstall or disable %s", String.join(", ", text)));
  }

  /**
   * When the builder has no lines yet, meaning no app was blocked, this adds the all-apps line
   * with the given mark. Each entry then becomes a list item under it.
   */
  private void addUninstallableAndDisableable(
      TableTextBuilder textBuilder,
      TableTextLineMark mark,
      List<String> text) {
    if (textBuilder.lines() <= 0) {
      textBuilder.addLine(mark, "All consumer apps can be uninstalled or disabled");
    }
    for (String each : text) {
      String trimmed = each.trim();
      // Entries that are empty after trimming are dropped, so they produce no blank list items.
      if (trimmed.length() <= 0) {
        continue;
      }
      textBuilder.addList(trimmed);
    }
  }
}
