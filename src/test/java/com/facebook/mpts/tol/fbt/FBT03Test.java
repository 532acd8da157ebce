/*
 * Runs FBT03 through FBT for an app whose permission groups overlap and checks that each
 * permission is judged once.
 */
package com.facebook.mpts.tol.fbt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.facebook.mpts.common.report.JsonReportImpl;
import com.facebook.mpts.common.report.JsonTestReport;
import com.facebook.mpts.permission.PermissionManagerImpl;
import com.facebook.mpts.report.ReportImpl;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FBT03Test {
  @TempDir File folder;

  @Test
  void permissionListedInTwoGroupsIsCheckedOnce() {
    // DELETE_PACKAGES appears in both groups, while permissionsStatus has a single entry for it.
    final MPTSAppInfo installer = new MPTSAppInfo.Builder()
        .name("installer")
        .packageName("com.facebook.system")
        .permissions(Map.of(
            "install", List.of("android.permission.INSTALL_PACKAGES", "android.permission.DELETE_PACKAGES"),
            "delete", List.of("android.permission.DELETE_PACKAGES")))
        .permissionsStatus(Map.of(
            "android.permission.INSTALL_PACKAGES", true, "android.permission.DELETE_PACKAGES", true))
        .build();
    final MPTSHelperResult helperResult = new MPTSHelperResult.Builder()
        .appInfos(Map.of("com.facebook.system", installer))
        .build();
    final JsonReportImpl jsonReport = new JsonReportImpl(folder);
    // ReportImpl gets a null config here, and only the JSON report written by FBT is read back.
    new FBT(new FBT03(helperResult, new PermissionManagerImpl(33))).execute(new ReportImpl(jsonReport, null));

    final JsonTestReport report = jsonReport.readAll().get(0);
    assertEquals("true", report.getLog().get("FBT_3"));
    // Each permission appears once, sorted by name with its status; a second DELETE_PACKAGES entry
    // would mean the group overlap had leaked into the log.
    assertEquals(
        "android.permission.DELETE_PACKAGES=true,android.permission.INSTALL_PACKAGES=true",
        report.getLog().get("installer_permissions"));
  }
}
