/*
 * For each family app, gathers the permissions it lists that the permission manager accepts, logs
 * whether each one is granted, and adds one detail per app that names any ungranted permissions.
 * MFA.putResult then turns the details into the "MFA_2" verdict. Apps with no accepted permissions
 * are skipped, so if every app is skipped the result is "na".
 */
package com.facebook.mpts.tol.mfa;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.permission.PermissionManager;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Verify that the permissions Meta family apps list have been granted.
 */
class MFA02 implements TestObject {

  private final MPTSHelperResult helperResult;
  private final PermissionManager permissionManager;

  MFA02(final MPTSHelperResult helperResult, final PermissionManager permissionManager) {
    this.helperResult = helperResult;
    this.permissionManager = permissionManager;
  }

  @Override
  public void execute(final JsonTestReportWriter jsonTestReportWriter) {
    final Map<String, Boolean> details = new LinkedHashMap<>();
    for (final MPTSAppInfo appInfo : MFA.getFamilyApps(helperResult)) {
      // Flattens every list in the permission map. distinct makes a permission that appears under
      // two keys log only once, and sorting fixes the order of the logs and of the names in the
      // message.
      final List<String> permissions =
          appInfo.getPermissions().values().stream()
              .flatMap(Collection::stream)
              .filter(permissionManager::isValid)
              .distinct()
              .sorted()
              .collect(Collectors.toList());
      // A skipped app adds no log entry and no detail, so it cannot affect the verdict.
      if (permissions.isEmpty()) {
        continue;
      }
      final List<String> notGranted = new ArrayList<>();
      for (final String permission : permissions) {
        // A permission missing from the status map counts as not granted.
        final boolean status = appInfo.getPermissionsStatus().getOrDefault(permission, false);
        jsonTestReportWriter.putLog(
            permissionManager.getLogKey(appInfo.getName(), permission), Boolean.toString(status));
        if (!status) {
          notGranted.add(permission);
        }
      }
      // For example, notGranted [A, B] for an app shown as X gives "X does not have A, B granted"
      // with the value false.
      details.put(
          notGranted.isEmpty()
              ? String.format("%s has its permissions granted", appInfo.getPrettyName())
              : String.format(
                  "%s does not have %s granted",
                  appInfo.getPrettyName(), String.join(", ", notGranted)),
          notGranted.isEmpty());
    }
    MFA.putResult(
        jsonTestReportWriter, "MFA_2", "Meta family apps have their permissions granted", details);
  }
}
