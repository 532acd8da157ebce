/*
 * Runs FBT18 through FBT on hand-built app infos and reads the single JSON report back. The cases
 * show that installed system apps being preloaded are judged on their signature and that consumer
 * apps are left out of the log. With no such system app, the check is na.
 */
package com.facebook.mpts.tol.fbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.facebook.mpts.common.report.JsonReportImpl;
import com.facebook.mpts.common.report.JsonTestReport;
import com.facebook.mpts.report.ReportImpl;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.io.File;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FBT18Test {
  @TempDir File folder;

  /**
   * The package name is com.facebook. followed by name, and every app starts out installed.
   */
  private static MPTSAppInfo app(
      final String name, final MPTSAppType type, final MPTSAppPreloadOption option, final boolean signed) {
    return new MPTSAppInfo.Builder()
        .name(name)
        .packageName("com.facebook." + name)
        .appType(type)
        .preloadOption(option)
        .isInstalled(true)
        .isSignatureMatch(signed)
        .build();
  }

  private JsonTestReport run(final MPTSAppInfo... apps) {
    // Keyed by package name; toMap throws if two apps share a name.
    final MPTSHelperResult helperResult = new MPTSHelperResult.Builder()
        .appInfos(Arrays.stream(apps).collect(Collectors.toMap(MPTSAppInfo::getPackageName, Function.identity())))
        .build();
    final JsonReportImpl jsonReport = new JsonReportImpl(folder);
    new FBT(new FBT18(helperResult)).execute(new ReportImpl(jsonReport, null));
    return jsonReport.readAll().get(0);
  }

  @Test
  void systemAppsSigned() {
    final JsonTestReport report = run(
        app("installer", MPTSAppType.SYSTEM, MPTSAppPreloadOption.MANDATORY, true),
        app("katana", MPTSAppType.CONSUMER, MPTSAppPreloadOption.MANDATORY, false));
    assertEquals("true", report.getLog().get("FBT_18"));
    assertEquals("true", report.getLog().get("installer_has_correct_signature"));
    // Consumer apps get no signature key, even when unsigned.
    assertFalse(report.getLog().containsKey("katana_has_correct_signature"));
    assertEquals("true", report.getLog().get("FBT_PASSED"));
  }

  @Test
  void systemAppSignedOtherwiseFailsTheRun() {
    // An installed OPTIONAL system app is still judged, so one unsigned app fails FBT_18 and the
    // whole run.
    final JsonTestReport report = run(
        app("installer", MPTSAppType.SYSTEM, MPTSAppPreloadOption.MANDATORY, true),
        app("appmanager", MPTSAppType.SYSTEM, MPTSAppPreloadOption.OPTIONAL, false));
    assertEquals("false", report.getLog().get("FBT_18"));
    assertEquals("false", report.getLog().get("appmanager_has_correct_signature"));
    assertEquals(1, report.getFailCount());
    assertEquals("false", report.getLog().get("FBT_PASSED"));
  }

  @Test
  void notApplicableWithoutPreloadedSystemApp() {
    // Built with isInstalled true, then rebuilt as not installed.
    final MPTSAppInfo notInstalled = app("services", MPTSAppType.SYSTEM, MPTSAppPreloadOption.MANDATORY, false)
        .toBuilder().isInstalled(false).build();
    // NO_PRELOAD leaves installer out although it is installed, so neither app is judged and no
    // failure counts despite both being unsigned.
    final JsonTestReport report =
        run(notInstalled, app("installer", MPTSAppType.SYSTEM, MPTSAppPreloadOption.NO_PRELOAD, false));
    assertEquals("na", report.getLog().get("FBT_18"));
    assertEquals(0, report.getFailCount());
  }
}
