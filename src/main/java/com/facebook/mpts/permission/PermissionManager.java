package com.facebook.mpts.permission;

/**
 * Perform permission related tasks
 */
public interface PermissionManager {
  /**
   * Check if permission is valid
   *
   * @param permission valid permission
   * @return Permission is valid or not
   */
  boolean isValid(String permission);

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
  String getLogKey(String appName, String permission);
}
