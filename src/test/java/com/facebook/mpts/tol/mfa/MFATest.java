/*
 * Runs the MFA check against fake app data and asserts what it writes to a JSON report. Each test
 * builds app infos, and `run` gathers them into one helper result keyed by package name. It
 * executes `MFA` with a permission manager into a report backed by the per-test temp folder, then
 * reads back the first stored report. The assertions check the MFA_1 and MFA_2 results, the
 * per-app log keys and the fail count.
 */
package com.facebook.mpts.tol.mfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.facebook.mpts.common.report.JsonReportImpl;
import com.facebook.mpts.common.report.JsonTestReport;
import com.facebook.mpts.permission.PermissionManagerImpl;
import com.facebook.mpts.report.ReportImpl;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MFATest {
  /**
   * Listed among each app's runtime permissions and, when granted, as the only entry in its status
   * map.
   */
  private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

  /**
   * JUnit gives each test its own empty directory, so `readAll` sees only that test's report.
   */
  @TempDir File folder;

  /**
   * Returns the unbuilt builder so a test can override installation, preload option or app type
   * before `run` builds it. A refused grant is an empty status map rather than a false entry.
   */
  private static MPTSAppInfo.Builder app(final String name, final boolean signed, final boolean granted) {
    return new MPTSAppInfo.Builder()
        .name(name)
        .packageName("com.meta." + name)
        .appType(MPTSAppType.CONSUMER)
        .preloadOption(MPTSAppPreloadOption.OPTIONAL)
        .isInstalled(true)
        .isSignatureMatch(signed)
        .permissions(Map.of("runtime", List.of(NOTIFICATIONS, "com.meta.permission.OWN")))
        .permissionsStatus(granted ? Map.of(NOTIFICATIONS, true) : Map.of());
  }

  private JsonTestReport run(final MPTSAppInfo.Builder... apps) {
    // `Collectors.toMap` throws on duplicate keys, so two apps with the same name cannot be passed
    // to one run.
    final MPTSHelperResult helperResult = new MPTSHelperResult.Builder()
        .appInfos(Arrays.stream(apps).map(MPTSAppInfo.Builder::build)
            .collect(Collectors.toMap(MPTSAppInfo::getPackageName, Function.identity())))
        .build();
    final JsonReportImpl jsonReport = new JsonReportImpl(folder);
    new MFA(helperResult, new PermissionManagerImpl(33)).execute(new ReportImpl(jsonReport, null));
    // Takes the first stored report, which must be the MFA one.
    return jsonReport.readAll().get(0);
  }

  @Test
  void familyAppsSignedAndGranted() {
    final JsonTestReport report = run(app("facebook", true, true), app("instagram", true, true));
    assertEquals("MFA", report.getName());
    assertEquals("true", report.getLog().get("MFA_1"));
    assertEquals("true", report.getLog().get("MFA_2"));
    assertEquals("true", report.getLog().get("facebook_has_correct_signature"));
    assertEquals("true", report.getLog().get("instagram_permission_POST_NOTIFICATIONS"));
    // The app's own permission is declared at runtime but gets no log entry; only the
    // notifications permission is reported.
    assertFalse(report.getLog().containsKey("instagram_permission_OWN"));
    assertEquals(0, report.getFailCount());
    // the header row and a row per check
    assertEquals(3, report.getTableRows().size());
  }

  @Test
  void unsignedOrNotGrantedFails() {
    // Instagram fails both checks, once on signature (MFA_1) and once on the notification grant
    // (MFA_2), which gives the fail count of 2.
    final JsonTestReport report = run(app("facebook", true, true), app("instagram", false, false));
    assertEquals("false", report.getLog().get("MFA_1"));
    assertEquals("false", report.getLog().get("instagram_has_correct_signature"));
    assertEquals("false", report.getLog().get("MFA_2"));
    assertEquals("false", report.getLog().get("instagram_permission_POST_NOTIFICATIONS"));
    assertEquals(2, report.getFailCount());
  }

  @Test
  void notApplicableWithoutInstalledFamilyApp() {
    // Each app is left out in a different way: not installed, not preloaded, or a system app. With
    // none counted, both checks report "na" rather than failing.
    final JsonTestReport report = run(
        app("facebook", false, false).isInstalled(false),
        app("whatsapp", false, false).preloadOption(MPTSAppPreloadOption.NO_PRELOAD),
        app("installer", false, false).appType(MPTSAppType.SYSTEM));
    assertEquals("na", report.getLog().get("MFA_1"));
    assertEquals("na", report.getLog().get("MFA_2"));
    assertEquals(0, report.getFailCount());
  }
}
