package com.facebook.mpts.permission;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Perform permission related tasks
 */
public class PermissionManagerImpl implements PermissionManager {
  private static final Pattern ANDROID_PERMISSION_PATTERN =
      Pattern.compile("^android\\.permission\\.(.*)$");
  private static final String GET_REAL_TASKS = "android.permission.REAL_GET_TASKS";
  private static final String GET_TASKS = "android.permission.GET_TASKS";
  private static final String PERMISSION_LOG_KEY_FORMAT = "%s_permission_%s";
  private final int sdkInt;

  public PermissionManagerImpl(int sdkInt) {
    this.sdkInt = sdkInt;
  }

  /**
   * Check if permission is valid
   *
   * @param permission valid permission
   * @return Permission is valid or not
   */
  @Override
  public boolean isValid(final String permission) {
    final Matcher matcher = ANDROID_PERMISSION_PATTERN.matcher(permission);
    // Only names in the android.permission namespace count. This pattern always has exactly one
    // group.
    if (!matcher.matches() || matcher.groupCount() != 1) {
      return false;
    }

    // Below API 21 only GET_TASKS passes, and from 21 on only REAL_GET_TASKS. All other android
    // permissions pass.
    if (sdkInt < 21 && GET_REAL_TASKS.equals(permission)) {
      return false;
    } else if (sdkInt >= 21 && GET_TASKS.equals(permission)) {
      return false;
    }

    return true;
  }

  /**
   * Generate log key based on permission name.
   *
   * This method will use the newer permission name
   * for older permission, like GET_TASKS.
   *
   * @param appName Preload app name
   * @param permission Current permission from manifest
   * @return Log key for permission
   */
  @Override
  public String getLogKey(String appName, String permission) {
    String newPermission = permission;
    // Both task permissions share one key. For example, app "foo" with GET_TASKS gives
    // "foo_permission_REAL_GET_TASKS".
    if (GET_TASKS.equals(permission)) {
      newPermission = GET_REAL_TASKS;
    }

    final Matcher matcher = ANDROID_PERMISSION_PATTERN.matcher(newPermission);
    if (!matcher.matches() || matcher.groupCount() != 1) {
      // Names outside android.permission get an empty key.
      return "";
    }

    return String.format(PERMISSION_LOG_KEY_FORMAT, appName, matcher.group(1));
  }
}
