/*
 * Computes check FBC_3, which asks whether every installed, preloaded, non-system consumer app has
 * a recent build. execute walks the app infos in helperResult and counts the apps in scope. It
 * collects version strings in two forms, pretty names for the HTML row and plain names for the
 * JSON log, and ANDs a recency test over the installed apps. The result is "na", "true" or
 * "false". Only "false" raises the warning count. addHtmlTemplate then turns the result and the
 * pretty version list into one table row.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableData;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.common.report.html.text.TableTextLineSpan;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class FBC03 implements TestObject {
  private final MPTSHelperResult helperResult;

  FBC03(MPTSHelperResult helperResult) {
    this.helperResult = helperResult;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    // Holds the pretty-name strings for the HTML row. It stays empty when no app in scope is
    // installed.
    List<String> consumerAppVersions = new ArrayList<>();
    // Stays "na" when there are no app infos at all, or when none of them is in scope.
    String fbc3 = "na";
    if (helperResult.getAppInfos().size() > 0) {
      boolean fbc3Result = true;
      List<String> consumerAppVersionsForLog = new ArrayList<>();
      int count = 0;
      for (MPTSAppInfo appInfo : helperResult.getAppInfos().values()) {
        // Apps of type SYSTEM and apps marked NO_PRELOAD are skipped entirely and do not add to
        // count.
        if (appInfo.getAppType() != MPTSAppType.SYSTEM && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD) {
          count++;
          if (appInfo.isInstalled()) {
            consumerAppVersions.add(String.format(
                "%s version: %s", appInfo.getPrettyName(), appInfo.getVersionName()));
            consumerAppVersionsForLog.add(String.format(
                "%s version: %s", appInfo.getName(), appInfo.getVersionName()));
          }
          // An app that is not installed passes automatically. One installed app whose build is
          // not recent turns the whole result false. Example: two installed apps, one recent and
          // one not, give "false".
          fbc3Result = fbc3Result && (!appInfo.isInstalled() || Utils.isRecentVersion(appInfo.getBuildTime()));
        }
      }
      // count can be positive with nothing installed. The result is then "true" and the logged
      // version list is an empty string.
      if (count > 0) {
        fbc3 = String.valueOf(fbc3Result);
        jsonTestReportWriter.putLog(
            "consumer_app_version_info", String.join(",", consumerAppVersionsForLog));
      }
    }
    jsonTestReportWriter.putLog("FBC_3", fbc3);
    // Only the literal "false" raises a warning; "na" and "true" do not.
    if (Boolean.FALSE.toString().equals(fbc3)) {
      jsonTestReportWriter.incrementWarningCount();
    }
    addHtmlTemplate(jsonTestReportWriter, fbc3, String.join(", ", consumerAppVersions));
  }

  /**
   * The title marker comes from Utils.getMarker, given the result and WARNING_MARK. The detail is
   * a highlighted info line, or a blank line when the list is empty.
   */
  private void addHtmlTemplate(
      JsonTestReportWriter jsonTestReportWriter,
      String fbc3,
      String consumerAppVersions
  ) {
    boolean isNA = "na".equals(fbc3);
    TableTextLineMark titleMark = Utils.getMarker(fbc3, TableTextLineMark.WARNING_MARK);
    TableText title = TableTextBuilder.singleLine(
        titleMark, "FBC_3: Consumer apps are a recent version");
    TableText content;
    if (StringUtils.isEmpty(consumerAppVersions)) {
      // we may have no consumer app.
      content = TableTextBuilder.singleLine("");
    } else {
      content = TableTextBuilder.singleLine(
          TableTextLineMark.INFO_MARK,
          TableTextLineSpan.HIGHLIGHT,
          consumerAppVersions);
    }
    // The NA detail style is used only when the result is "na", that is, when no app was in scope.
    TableData data = TableDataBuilder.of(title)
        .addDetail(isNA ? TableDataDetailStyle.NA : TableDataDetailStyle.DEFAULT, content)
        .build();
    jsonTestReportWriter.addTableRowItem(data);
  }
}
