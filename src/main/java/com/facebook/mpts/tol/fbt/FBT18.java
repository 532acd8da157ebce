/*
 * Collects the installed system apps whose preload option is anything but NO_PRELOAD, sorted by
 * name, and records each app's signature match plus one overall verdict in the JSON report writer.
 * The verdict is "na" when no app qualifies; otherwise it is "true" only if every listed app
 * matches. It then builds one table row: the header mark follows the verdict, and the details list
 * each app, or a single empty NA detail when there are none. getMark turns the string values into
 * table marks.
 */
package com.facebook.mpts.tol.fbt;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.common.annotations.VisibleForTesting;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Checks that Meta's system apps carry the expected signature.
 */
class FBT18 implements TestObject {

    /**
     * Log key for the overall verdict, also used as the prefix of the row title.
     */
    @VisibleForTesting
    static final String NAME = "FBT_18";

    /**
     * Filled with NAME to give the row title, so it reads "FBT_18: ...".
     */
    @VisibleForTesting
    static final String REPORT_TITLE_FORMAT = "%s: Meta system apps have the expected signature";

    /**
     * Per-app log key; an app named x gives "x_has_correct_signature".
     */
    private static final String SIGNATURE_LOG_KEY_FORMAT = "%s_has_correct_signature";

    private final MPTSHelperResult helperResult;

    FBT18(MPTSHelperResult helperResult) {
        this.helperResult = helperResult;
    }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    // Sorting by name fixes the order of both the per-app log entries and the table details.
    final List<MPTSAppInfo> systemApps =
        helperResult.getAppInfos().values().stream()
            .filter(
                appInfo ->
                    appInfo.getAppType() == MPTSAppType.SYSTEM
                        && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD
                        && appInfo.isInstalled())
            .sorted(Comparator.comparing(MPTSAppInfo::getName))
            .collect(Collectors.toList());

    for (final MPTSAppInfo appInfo : systemApps) {
      jsonTestReportWriter.putLog(
          String.format(SIGNATURE_LOG_KEY_FORMAT, appInfo.getName()),
          Boolean.toString(appInfo.isSignatureMatch()));
    }
    // The empty case is checked first because allMatch on an empty stream returns true, which
    // would report a pass with no apps checked.
    final String fbt18 =
        systemApps.isEmpty()
            ? "na"
            : Boolean.toString(systemApps.stream().allMatch(MPTSAppInfo::isSignatureMatch));
    jsonTestReportWriter.putLog(NAME, fbt18);

    // With the verdict "na" the header gets BELL_SLASH; otherwise it gets a green mark or a red
    // cross.
    final TableDataBuilder tableDataBuilder =
        TableDataBuilder.of(
            TableTextBuilder.of()
                .addLine(getMark(fbt18), String.format(REPORT_TITLE_FORMAT, NAME))
                .build());
    for (final MPTSAppInfo appInfo : systemApps) {
      tableDataBuilder.addDetail(
          TableTextBuilder.singleLine(
              getMark(Boolean.toString(appInfo.isSignatureMatch())),
              String.format(
                  appInfo.isSignatureMatch()
                      ? "%s has the expected signature"
                      : "%s does not have the expected signature",
                  appInfo.getPrettyName())));
    }
    // With no apps the row still carries one detail, an empty line styled as not applicable.
    if (systemApps.isEmpty()) {
      tableDataBuilder.addDetail(TableDataDetailStyle.NA, TableTextBuilder.singleLine(""));
    }
    jsonTestReportWriter.addTableRowItem(tableDataBuilder.build());
  }

  /**
   * "na" maps to BELL_SLASH. Any other value goes through parseBoolean, which is true only for
   * "true" ignoring case, so every other string gives RED_CROSS.
   */
  private TableTextLineMark getMark(final String value) {
    if ("na".equals(value)) {
      return TableTextLineMark.BELL_SLASH;
    }
    return Boolean.parseBoolean(value) ? TableTextLineMark.GREEN_MARK : TableTextLineMark.RED_CROSS;
  }
}
