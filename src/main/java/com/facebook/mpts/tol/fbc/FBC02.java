/*
 * Checks that preloadable system apps are recent builds. getMandatorySystemAppInfoStream builds a
 * new stream on each call, because a stream can be consumed only once. execute reduces it to the
 * FBC_2 log value and the warning count, and addHtmlTemplate walks it again to add one line per
 * app. Apps that are not installed never fail the version check.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

class FBC02 implements TestObject {

  private final MPTSHelperResult helperResult;

  FBC02(final MPTSHelperResult helperResult) {
    this.helperResult = helperResult;
  }

  @Override
  public void execute(final JsonTestReportWriter jsonTestReportWriter) {

    // Null when no app matched gives "na"; otherwise every app must pass, so two passes and one
    // fail give false.
    Boolean allRecentVersion =
        getMandatorySystemAppInfoStream()
            .map(this::isRecentVersion)
            .reduce(null, (acc, rec) -> (acc == null || acc) && rec);
    String fbc2 = allRecentVersion == null ? "na" : Boolean.toString(allRecentVersion);
    jsonTestReportWriter.putLog("FBC_2", fbc2);

    if (Boolean.FALSE.toString().equals(fbc2)) {
      jsonTestReportWriter.incrementWarningCount();
    }

    addHtmlTemplate(jsonTestReportWriter, fbc2);
  }

  private void addHtmlTemplate(
      final JsonTestReportWriter jsonTestReportWriter, final String fbc2) {

    TableTextLineMark titleMark = Utils.getMarker(fbc2, TableTextLineMark.WARNING_MARK);
    TableText title =
        TableTextBuilder.singleLine(
            titleMark, "FBC_2: System apps are a recent version");
    TableDataBuilder tableDataBuilder = TableDataBuilder.of(title);

    getMandatorySystemAppInfoStream()
        .sorted(Comparator.comparing(MPTSAppInfo::getName))
        .forEachOrdered(
            appInfo -> {

              String name = appInfo.getPrettyName();
              String versionName = appInfo.getVersionName();
              boolean isNeeded = appInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;

              // A missing MANDATORY app gets a warning line; a missing optional app gets no line.
              if (!appInfo.isInstalled()) {
                if (isNeeded) {
                  String text = String.format("%s not installed", name);
                  TableText tableText =
                      TableTextBuilder.singleLine(
                          TableTextLineMark.WARNING_MARK, StringUtils.capitalize(text));
                  tableDataBuilder.addDetail(tableText);
                }
              } else {
                String text = String.format("%s version: %s", name, versionName);
                // Installed non-mandatory apps get a bell-slash mark and the NA style.
                TableTextLineMark textMark =
                    isNeeded ? TableTextLineMark.INFO_MARK : TableTextLineMark.BELL_SLASH;
                TableText tableText =
                    TableTextBuilder.singleLine(textMark, StringUtils.capitalize(text));
                TableDataDetailStyle style =
                    isNeeded ? TableDataDetailStyle.DEFAULT : TableDataDetailStyle.NA;
                tableDataBuilder.addDetail(style, tableText);
              }
            });

    // Ensures the row has at least one detail when no line was added.
    if (tableDataBuilder.detailCount() <= 0) {
      tableDataBuilder.addDetail(TableTextBuilder.singleLine(""));
    }

    jsonTestReportWriter.addTableRowItem(tableDataBuilder.build());
  }

  private Stream<MPTSAppInfo> getMandatorySystemAppInfoStream() {

    return helperResult
        .getAppInfos()
        .values()
        .stream()
        .filter(
            appInfo -> {
              // Keeps system apps with any preload option except NO_PRELOAD, so optional apps are
              // included too.
              return appInfo.getAppType() == MPTSAppType.SYSTEM
                  && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD;
            });
  }

  private boolean isRecentVersion(final MPTSAppInfo appInfo) {

    // A null or uninstalled app counts as passing, so only installed apps are judged on their
    // build time.
    return appInfo == null
        || !appInfo.isInstalled()
        || Utils.isRecentVersion(appInfo.getBuildTime());
  }
}
