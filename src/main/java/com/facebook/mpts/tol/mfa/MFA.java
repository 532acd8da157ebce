/*
 * Runs the family-app checks against one shared JSON report writer. execute creates a writer
 * labelled "MFA" and stamped with the current time, adds a header row, runs each test object in
 * array order, and then writes the writer into the report's JSON report. The two static helpers
 * are shared by the checks. getFamilyApps selects the apps and fixes their order. putResult turns
 * a map of per-app outcomes into a logged verdict, a possible fail count and a table row.
 */
package com.facebook.mpts.tol.mfa;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.header.TableHeaderBuilder;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.permission.PermissionManager;
import com.facebook.mpts.report.Report;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.tol.TestObjectList;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Meta family apps checks.
 */
public class MFA implements TestObjectList {

  /**
   * The checks run in this order, MFA01 and then MFA02, each appending its logs and rows to the
   * same writer.
   */
  private final TestObject[] testObjects;

  public MFA(final MPTSHelperResult helperResult, final PermissionManager permissionManager) {

    // Both checks read the same helper result; only MFA02 also needs the permission manager.
    this.testObjects =
        new TestObject[] {
          new MFA01(helperResult), new MFA02(helperResult, permissionManager),
        };
  }

  @Override
  public void execute(final Report report) {

    // A fresh writer is made on each execute call, timestamped in epoch milliseconds.
    final JsonTestReportWriter jsonTestReportWriter =
        new JsonTestReportWriter("MFA", (new Date()).getTime());
    final TableText title = TableTextBuilder.singleLine("Meta Family Apps");
    jsonTestReportWriter.addTableRowItem(TableHeaderBuilder.ofType(title).build());

    // The header row is added before any check runs, so check rows follow it in array order.
    for (TestObject testObject : this.testObjects) {
      testObject.execute(jsonTestReportWriter);
    }

    // The write comes after all the checks, so if any check throws, nothing from this run reaches
    // the report.
    report.getJsonReport().write(jsonTestReportWriter);
  }

  /**
   * @return the installed consumer apps that are to be preloaded, by name
   */
  static List<MPTSAppInfo> getFamilyApps(final MPTSHelperResult helperResult) {
    // Keeps only installed CONSUMER apps with a preload option other than NO_PRELOAD. Sorting by
    // name fixes the order in which the checks visit apps, and so the order of their details.
    return helperResult.getAppInfos().values().stream()
        .filter(
            appInfo ->
                appInfo.getAppType() == MPTSAppType.CONSUMER
                    && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD
                    && appInfo.isInstalled())
        .sorted(Comparator.comparing(MPTSAppInfo::getName))
        .collect(Collectors.toList());
  }

  /**
   * Log a check's result ("true", "false" or "na"), count a failure and add its table row.
   *
   * @param details the detail text of each app, with whether the app passed
   */
  static void putResult(
      final JsonTestReportWriter jsonTestReportWriter,
      final String name,
      final String title,
      final Map<String, Boolean> details) {
    // An empty map gives "na". Otherwise the result is "true" unless any value is false; for
    // example, {A=true, B=false} gives "false".
    final String result =
        details.isEmpty() ? "na" : Boolean.toString(!details.containsValue(false));
    jsonTestReportWriter.putLog(name, result);
    // Only "false" counts as a failure; "na" leaves the fail count unchanged.
    if (Boolean.FALSE.toString().equals(result)) {
      jsonTestReportWriter.incrementFailCount();
    }

    // The empty case is handled explicitly because getMark would turn "na" into a red cross.
    final TableDataBuilder tableDataBuilder =
        TableDataBuilder.of(
            TableTextBuilder.singleLine(
                details.isEmpty() ? TableTextLineMark.BELL_SLASH : getMark(result),
                String.format("%s: %s", name, title)));
    // Details follow the map's iteration order, which is app-name order when callers pass a
    // LinkedHashMap. Because keys are texts, two identical texts collapse into one entry, and the
    // later value wins.
    details.forEach(
        (text, passed) ->
            tableDataBuilder.addDetail(
                TableTextBuilder.singleLine(getMark(passed.toString()), text)));
    // With no apps the row still gets one detail, an empty line styled as not applicable.
    if (details.isEmpty()) {
      tableDataBuilder.addDetail(TableDataDetailStyle.NA, TableTextBuilder.singleLine(""));
    }
    jsonTestReportWriter.addTableRowItem(tableDataBuilder.build());
  }

  /**
   * parseBoolean is true only for "true" ignoring case, so any other value, "na" included, gives
   * RED_CROSS.
   */
  private static TableTextLineMark getMark(final String value) {
    return Boolean.parseBoolean(value) ? TableTextLineMark.GREEN_MARK : TableTextLineMark.RED_CROSS;
  }
}
