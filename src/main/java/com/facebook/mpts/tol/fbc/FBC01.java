/*
 * Checks that the full and lite variants of two consumer apps match what the device should carry,
 * taking the lite side when MPTSUtils.shouldPreloadLite accepts the device RAM size. execute runs
 * four check methods in sequence, each adding zero or one Holder to a shared list. The combined
 * result is logged as FBC_1, a false result adds a warning, and the list becomes one table row
 * with a line per holder.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.ArrayList;
import java.util.List;

class FBC01 implements TestObject {

  private final MPTSHelperResult helperResult;

  /**
   * One detail line: a pass flag and its text. The two-argument form passes exactly when the app
   * is installed; the one-argument form always fails with a "should not be installed" text.
   */
  private static class Holder {
    final boolean isCorrect;
    final String htmlResult;

    private Holder(final boolean isCorrect, final MPTSAppInfo appInfo) {

      this.isCorrect = isCorrect;
      this.htmlResult = String.format(
          isCorrect ? "%s is installed" : "%s is not installed", appInfo.getPrettyName());
    }

    private Holder(final MPTSAppInfo appInfo) {

      this.isCorrect = false;
      this.htmlResult = String.format("%s should not be installed", appInfo.getPrettyName());
    }
  }

  FBC01(final MPTSHelperResult helperResult) {
    this.helperResult = helperResult;
  }

  @Override
  public void execute(final JsonTestReportWriter jsonTestReportWriter) {

    boolean shouldPreloadLite =
        MPTSUtils.shouldPreloadLite(helperResult.getDeviceInfo().getRamSize());
    List<Holder> holders = new ArrayList<Holder>();
    checkFacebook(shouldPreloadLite, holders);
    checkFacebookLite(shouldPreloadLite, holders);
    checkInstagram(shouldPreloadLite, holders);
    checkInstagramLite(shouldPreloadLite, holders);

    // With identity null there are three outcomes: null when no holder was added, otherwise the
    // AND of all flags; [true,false,true] goes null→true→false→false.
    Boolean allPassed =
        holders.stream()
            .map(i -> i.isCorrect)
            .reduce(null, (acc, rec) -> (acc == null || acc) && rec);
    String fbc1 = allPassed == null ? "na" : String.valueOf(allPassed);
    jsonTestReportWriter.putLog("FBC_1", fbc1);

    // Only an explicit "false" adds a warning; "na" and "true" do not.
    if (Boolean.FALSE.toString().equals(fbc1)) {
      jsonTestReportWriter.incrementWarningCount();
    }

    addHtmlTemplate(jsonTestReportWriter, fbc1, holders);
  }

  private void checkFacebook(final boolean shouldPreloadLite, final List<Holder> holders) {

    MPTSAppInfo fb4aAppInfo =
        helperResult.getAppInfos().get("com.facebook.katana");
    if (fb4aAppInfo == null || fb4aAppInfo.getPreloadOption() == MPTSAppPreloadOption.NO_PRELOAD) {
      return;
    }

    // When the lite variant should be preloaded instead, an installed full app fails and an absent
    // one adds no line.
    if (shouldPreloadFBLite(shouldPreloadLite)) {
      if (fb4aAppInfo.isInstalled()) {
        holders.add(new Holder(fb4aAppInfo));
      }
      return;
    }

    holders.add(new Holder(fb4aAppInfo.isInstalled(), fb4aAppInfo));
  }

  private void checkFacebookLite(
      final boolean shouldPreloadLite, final List<Holder> results) {

    MPTSAppInfo fbLiteAppInfo =
        helperResult.getAppInfos().get("com.facebook.lite");
    if (fbLiteAppInfo == null) {
      return;
    }

    MPTSAppInfo fb4aAppInfo =
        helperResult.getAppInfos().get("com.facebook.katana");
    // Lite must be installed when lite preloading applies, or when there is no full-app info to
    // compare against.
    if (shouldPreloadFBLite(shouldPreloadLite) || fb4aAppInfo == null) {
      results.add(new Holder(fbLiteAppInfo.isInstalled(), fbLiteAppInfo));
      return;
    }

    // Otherwise an installed lite app fails alongside a full app that is expected; an uninstalled
    // lite app adds nothing.
    if (fbLiteAppInfo.isInstalled()
        && fb4aAppInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD) {

      results.add(new Holder(fbLiteAppInfo));
    }
  }

  private boolean shouldPreloadFBLite(final boolean shouldPreloadLite) {

    MPTSAppInfo appInfo =
        helperResult.getAppInfos().get("com.facebook.lite");

    // Needs the RAM-based decision plus a known lite app that is not NO_PRELOAD.
    return appInfo != null
        && shouldPreloadLite
        && appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD;
  }

  private void checkInstagram(final boolean shouldPreloadLite, final List<Holder> results) {

    if (!shouldCheckInstagram()) {
      return;
    }

    MPTSAppInfo igAppInfo =
        helperResult.getAppInfos().get("com.instagram.android");
    if (igAppInfo == null) {
      return;
    }

    // When shouldPreloadLite holds, an installed full app fails and an absent one adds nothing;
    // unlike checkFacebook, the lite app's own preload option is not consulted here.
    if (shouldPreloadLite) {
      if (igAppInfo.isInstalled()) {
        results.add(new Holder(igAppInfo));
      }
      return;
    }

    results.add(new Holder(igAppInfo.isInstalled(), igAppInfo));
  }

  private void checkInstagramLite(
      final boolean shouldPreloadLite, final List<Holder> results) {

    if (!shouldCheckInstagram()) {
      return;
    }

    MPTSAppInfo igliteAppInfo =
        helperResult.getAppInfos().get("com.instagram.lite");
    if (igliteAppInfo == null) {
      return;
    }

    // Mirrors checkInstagram: without lite preloading, an installed lite app fails.
    if (!shouldPreloadLite) {
      if (igliteAppInfo.isInstalled()) {
        results.add(new Holder(igliteAppInfo));
      }
      return;
    }

    results.add(new Holder(igliteAppInfo.isInstalled(), igliteAppInfo));
  }

  private boolean shouldCheckInstagram() {

    MPTSAppInfo igAppInfo =
        helperResult.getAppInfos().get("com.instagram.android");
    MPTSAppInfo igliteAppInfo =
        helperResult.getAppInfos().get("com.instagram.lite");

    // Both variants must be known and preloadable; then the check runs if either is installed, or,
    // with neither installed, if either is MANDATORY.
    if (igAppInfo == null
        || igAppInfo.getPreloadOption() == MPTSAppPreloadOption.NO_PRELOAD
        || igliteAppInfo == null
        || igliteAppInfo.getPreloadOption() == MPTSAppPreloadOption.NO_PRELOAD) {
      return false;
    }

    if (igAppInfo.isInstalled() || igliteAppInfo.isInstalled()) {
      return true;
    }

    return igAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY
        || igliteAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;
  }

  private void addHtmlTemplate(
      final JsonTestReportWriter jsonTestReportWriter,
      final String fbc1,
      final List<Holder> holders) {

    TableTextLineMark titleMark = Utils.getMarker(fbc1, TableTextLineMark.WARNING_MARK);
    TableText title =
        TableTextBuilder.singleLine(
            titleMark, "FBC_1: Ensure consumer apps are correctly preloaded on relevant devices");

    TableDataBuilder tableDataBuilder = TableDataBuilder.of(title);

    // One empty detail line keeps the row non-empty when no app was checked.
    if (holders.isEmpty()) {
      tableDataBuilder.addDetail(TableTextBuilder.singleLine(""));
    } else {
      for (Holder holder : holders) {
        String detailText = holder.htmlResult;
        tableDataBuilder.addDetail(
            TableTextBuilder.singleLine(
                Utils.getMarker(String.valueOf(holder.isCorrect), TableTextLineMark.RED_CROSS),
                detailText));
      }
    }

    jsonTestReportWriter.addTableRowItem(tableDataBuilder.build());
  }
}
