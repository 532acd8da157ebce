/*
 * Checks that every privileged permission requested by the "com.facebook.system" app, as accepted
 * by the permission manager, has been granted on the device. The requested permissions from all
 * groups are flattened into one map with duplicates dropped, each entry starting as "false". Each
 * entry is then overwritten with its granted status, which is also logged under the manager's
 * per-permission key. FBT_3 is true only if every permission is granted; the privileged permission
 * file path and a sorted "permission=status" summary are logged alongside it.
 */
package com.facebook.mpts.tol.fbt;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.permission.PermissionManager;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.facebook.mpts.xplat.MPTSXMLConfig;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Verify privileged permission.
 */
class FBT03 implements TestObject {

    @VisibleForTesting
    static final String NAME = "FBT_3";

    @VisibleForTesting
    static final String PRIVAPP_PERMISSIONS_FILE = "installer_privapp_permission_file";

    /**
     * The format to use to construct the permissions log key for an app. Has one parameter: the
     * app name.
     */
    @VisibleForTesting
    static final String PERMISSIONS_LOG_KEY_FORMAT = "%s_permissions";

    private final MPTSHelperResult helperResult;
    private final PermissionManager permissionManager;

    FBT03(MPTSHelperResult helperResult, PermissionManager permissionManager) {
        this.helperResult = helperResult;
        this.permissionManager = permissionManager;
    }

    @Override
    public void execute(JsonTestReportWriter jsonTestReportWriter) {
        final MPTSAppInfo appInfo = helperResult.getAppInfos().get("com.facebook.system");

        // App manager name.
        final String appName = (appInfo == null) ? "" : appInfo.getName();

        // Verify whether permissions in the permissions file have been granted.
        final Map<String, String> permissionsMap = (appInfo == null) ? Collections.emptyMap()
                : appInfo.getPermissions().values().stream().flatMap(Collection::stream)
                        .filter(permissionManager::isValid).collect(
                        Collectors.toMap(Function.identity(), s -> Boolean.toString(Boolean.FALSE), (a, b) -> a));

        final Map<String, Boolean> permissionsStatus =
                (appInfo == null) ? Collections.emptyMap() : appInfo.getPermissionsStatus();
        boolean result = true;

        // Get log for permission status.
        for (final String permission : permissionsMap.keySet()) {
            // A permission absent from the status map is treated as not granted.
            final boolean status = permissionsStatus.getOrDefault(permission, false);
            result = result && status;
            jsonTestReportWriter.putLog(permissionManager.getLogKey(appName, permission),
                    Boolean.toString(status));
            // Replacing the value of an existing key does not alter the key set being iterated.
            permissionsMap.put(permission, Boolean.toString(status));
        }

        // Privilege permission file path.
        final String filePath =
                (appInfo == null) ? "" : appInfo.getXmlConfigFilePath().get(MPTSXMLConfig.PRIVILEGE_PERMISSION);

        // Log the result, the permissions file path and the permission statuses.
        jsonTestReportWriter.putLog(NAME, Boolean.toString(result));
        jsonTestReportWriter.putLog(PRIVAPP_PERMISSIONS_FILE, filePath);

        final List<Map.Entry<String, String>> entries = new ArrayList<>(permissionsMap.entrySet());
        // Sorting by name makes the summary independent of map order, e.g.
        // "a.PERM=true,b.PERM=false".
        entries.sort(Map.Entry.comparingByKey());
        final String permissionsLog = entries.stream()
                .map(e -> String.format("%s=%s", e.getKey(), e.getValue())).collect(Collectors.joining(","));
        // The key embeds the app name: an app named X is logged under "X_permissions".
        jsonTestReportWriter.putLog(String.format(PERMISSIONS_LOG_KEY_FORMAT, appName), permissionsLog);
    }
}
