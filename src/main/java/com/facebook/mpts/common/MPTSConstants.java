/*
 * Holds the string keys, attribute values and file name shared across the program, grouped by what
 * they describe: the device, several app groups, partner ID, config-file permissions, check codes,
 * config settings and attribute values. Every member is a public static final String set from a
 * literal. Each one is therefore a compile-time constant that gets copied into any class using it,
 * so that code must be rebuilt after a value here changes.
 */
package com.facebook.mpts.common;

/**
 * Holds no state. No constructor is declared, so it can still be instantiated, though nothing in
 * it needs an instance.
 */
public class MPTSConstants {
  public static final String TAG = "FB-MPTS-HELPER";
  public static final String VERSION_STRING = "2.8.2";
  // These constants in this group are for enumerating device attributes
  public static final String DEVICE_BRAND = "device_brand";
  public static final String DEVICE_MANUFACTURER = "device_manufacturer";
  public static final String DEVICE_MODEL = "device_model";
  public static final String DEVICE_FINGERPRINT = "device_fingerprint";
  public static final String DEVICE_API_LEVEL = "device_api_level";
  public static final String DEVICE_IS_ANDROID_GO = "device_is_android_go";
  public static final String DEVICE_RAM_SIZE = "device_ram_size";
  public static final String DEVICE_BOOT_COUNT = "device_boot_count";
  public static final String DEVICE_REGION = "device_region";
  // These constants in this group are for enumerating installer attributes
  public static final String INSTALLER_INSTALLED = "installer_installed";
  public static final String INSTALLER_ENABLED = "installer_enabled";
  public static final String INSTALLER_SYSTEM_FLAG = "installer_system_flag";
  public static final String INSTALLER_PRIVILEGE_FLAG = "installer_privilege_flag";
  public static final String INSTALLER_VERSION_NAME = "installer_version_name";
  public static final String INSTALLER_VERSION_CODE = "installer_version_code";
  public static final String INSTALLER_CODE_PATH = "installer_code_path";
  /**
   * Permission keys keep the permission name in upper case after a lowercase prefix, so lookups
   * must match case exactly: installer_permission_REAL_GET_TASKS, not an all-lowercase form.
   */
  public static final String INSTALLER_PERMISSION_REAL_GET_TASKS =
      "installer_permission_REAL_GET_TASKS";
  public static final String INSTALLER_PERMISSION_INSTALL_PACKAGES =
      "installer_permission_INSTALL_PACKAGES";
  public static final String INSTALLER_PERMISSION_DELETE_PACKAGES =
      "installer_permission_DELETE_PACKAGES";
  public static final String INSTALLER_PERMISSION_CHANGE_COMPONENT_ENABLED_STATE =
      "installer_permission_CHANGE_COMPONENT_ENABLED_STATE";
  public static final String INSTALLER_HAS_CORRECT_SIGNATURE =
      "installer_has_correct_signature";
  public static final String INSTALLER_ALLOWLISTED_FOR_HIDDEN_API =
      "installer_allowlisted_for_hidden_api";
  public static final String INSTALLER_CAN_BE_DISABLED = "installer_can_be_disabled";
  public static final String INSTALLER_BUILD_TIME = "installer_build_time";

  // These constants are for enumerating appmanager attributes
  public static final String APPMANAGER_INSTALLED = "appmanager_installed";
  public static final String APPMANAGER_ENABLED = "appmanager_enabled";
  public static final String APPMANAGER_SYSTEM_FLAG = "appmanager_system_flag";
  public static final String APPMANAGER_PRIVILEGE_FLAG = "appmanager_privilege_flag";
  public static final String APPMANAGER_VERSION_NAME = "appmanager_version_name";
  public static final String APPMANAGER_VERSION_CODE = "appmanager_version_code";
  public static final String APPMANAGER_CODE_PATH = "appmanager_code_path";
  public static final String APPMANAGER_HAS_CORRECT_SIGNATURE =
      "appmanager_has_correct_signature";
  /**
   * Power-save and standby-bucket keys appear only in this group and the fbns group.
   */
  public static final String APPMANAGER_ALLOW_IN_POWER_SAVE = "appmanager_allow_in_power_save";
  public static final String APPMANAGER_STANDBY_BUCKET = "appmanager_standby_bucket";
  public static final String APPMANAGER_ALLOWLISTED_FOR_HIDDEN_API =
      "appmanager_allowlisted_for_hidden_api";
  public static final String APPMANAGER_CAN_BE_DISABLED = "appmanager_can_be_disabled";
  public static final String APPMANAGER_BUILD_TIME = "appmanager_build_time";

  // These constants in this group are for enumerating fbns attributes
  public static final String NOTIFICATION_SERVICES_INSTALLED = "fbns_installed";
  public static final String NOTIFICATION_SERVICES_ENABLED = "fbns_enabled";
  public static final String NOTIFICATION_SERVICES_SYSTEM_FLAG = "fbns_system_flag";
  public static final String NOTIFICATION_SERVICES_PRIVILEGE_FLAG = "fbns_privilege_flag";
  /**
   * The only permission key outside the installer group; its suffix is also upper case.
   */
  public static final String NOTIFICATION_SERVICES_PERMISSION_CHANGE_DEVICE_IDLE_TEMP_WHITELIST =
      "fbns_permission_CHANGE_DEVICE_IDLE_TEMP_WHITELIST";
  public static final String NOTIFICATION_SERVICES_ALLOW_IN_POWER_SAVE = "fbns_allow_in_power_save";
  public static final String NOTIFICATION_SERVICES_STANDBY_BUCKET = "fbns_standby_bucket";
  public static final String NOTIFICATION_SERVICES_ALLOWLISTED_FOR_HIDDEN_API =
      "fbns_allowlisted_for_hidden_api";
  public static final String NOTIFICATION_SERVICES_CAN_BE_DISABLED = "fbns_can_be_disabled";

  // These constants are for enumerating facebook attributes
  public static final String FACEBOOK_INSTALLED = "facebook_installed";
  public static final String FACEBOOK_ENABLED = "facebook_enabled";
  public static final String FACEBOOK_SYSTEM_FLAG = "facebook_system_flag";
  public static final String FACEBOOK_VERSION_NAME = "facebook_version_name";
  public static final String FACEBOOK_VERSION_CODE = "facebook_version_code";
  public static final String FACEBOOK_CODE_PATH = "facebook_code_path";
  public static final String FACEBOOK_HAS_CORRECT_SIGNATURE =
      "facebook_has_correct_signature";
  public static final String FACEBOOK_CAN_BE_UNINSTALLED = "facebook_can_be_uninstalled";
  public static final String FACEBOOK_CAN_BE_DISABLED = "facebook_can_be_disabled";
  public static final String FACEBOOK_INSTALLER_PACKAGE_NAME = "facebook_installer_package_name";
  public static final String FACEBOOK_BUILD_TIME = "facebook_build_time";

  // These constants are for enumerating fblite attributes
  public static final String FBLITE_INSTALLED = "fblite_installed";
  public static final String FBLITE_ENABLED = "fblite_enabled";
  public static final String FBLITE_SYSTEM_FLAG = "fblite_system_flag";
  public static final String FBLITE_VERSION_NAME = "fblite_version_name";
  public static final String FBLITE_VERSION_CODE = "fblite_version_code";
  public static final String FBLITE_CODE_PATH = "fblite_code_path";
  public static final String FBLITE_HAS_CORRECT_SIGNATURE =
      "fblite_has_correct_signature";
  public static final String FBLITE_CAN_BE_UNINSTALLED = "fblite_can_be_uninstalled";
  public static final String FBLITE_CAN_BE_DISABLED = "fblite_can_be_disabled";
  public static final String FBLITE_INSTALLER_PACKAGE_NAME = "fblite_installer_package_name";
  public static final String FBLITE_BUILD_TIME = "fblite_build_time";

  // These constants in this group are for enumerating partner ID attributes
  public static final String PARTNER_ID_VALUE = "partner_id_value";
  public static final String PARTNER_ID_TYPE = "partner_id_type";
  public static final String PARTNER_ID_SOURCE = "partner_id_source";
  public static final String PARTNER_ID_TARGET_VALUE = "partner_id_target_value";
  // These constants in this group are for enumerating appmanager configuration file
  // permissions
  public static final String APPMANAGER_CONFIG_FILE_WORLD_READABLE =
      "appmanager_config_file_world_readable";
  public static final String APPMANAGER_CONFIG_FILE_WORLD_WRITABLE =
      "appmanager_config_file_world_writable";
  // These constants in this group are for checks
  public static final String FBT_PASSED = "FBT_PASSED";
  public static final String FBT_1 = "FBT_1";
  public static final String FBT_2 = "FBT_2";
  public static final String FBT_3 = "FBT_3";
  public static final String FBT_4 = "FBT_4";
  public static final String FBT_5 = "FBT_5";
  public static final String FBT_6 = "FBT_6";
  public static final String FBT_7 = "FBT_7";
  public static final String FBT_8 = "FBT_8";
  public static final String FBT_9 = "FBT_9";
  public static final String FBT_10 = "FBT_10";
  public static final String FBT_11 = "FBT_11";
  public static final String FBT_12 = "FBT_12";
  public static final String FBT_13 = "FBT_13";
  public static final String FBT_14 = "FBT_14";
  public static final String FBT_15 = "FBT_15";
  public static final String FBT_16 = "FBT_16";
  public static final String FBT_17 = "FBT_17";
  public static final String FBT_18 = "FBT_18";
  /// These constants in this group are for checks on fb and fb lite
  public static final String FBC_1 = "FBC_1";
  public static final String FBC_2 = "FBC_2";
  public static final String FBC_3 = "FBC_3";
  public static final String FBC_4 = "FBC_4";
  public static final String FBC_5 = "FBC_5";
  public static final String MFA_1 = "MFA_1";
  public static final String MFA_2 = "MFA_2";

  /**
   * Differs from CALCULATED_CHECKSUM below, so a map can hold both values without overwriting
   * either.
   */
  public static final String CHECKSUM = "checksum";
  // These constants in this group are for use in the config file
  public static final String CONFIG_NEEDS_NOTIFICATION_SERVICES =
      "needs_meta_notification_services";
  /**
   * The same text begins the partner ID attribute keys above, but as a config key it is separate
   * from them.
   */
  public static final String CONFIG_PARTNER_ID = "partner_id";
  // These constants in this group are for usage as attribute values
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  public static final String NA = "na";
  /**
   * Unlike the lowercase values above, this value is upper case, and its FBNS prefix differs from
   * the constant's NOTIFICATION_SERVICES name.
   */
  public static final String NOTIFICATION_SERVICES_STANDBY_CHECKED =
      "FBNS_STANDBY_CHECKED";
  /**
   * A file name with an extension, not an attribute key or value.
   */
  public static final String LOG_NAME_FILE = "mptslogname.txt";
  public static final String CALCULATED_CHECKSUM = "calculated_checksum";

  /**
   * CONSUMER_APP_LIST and CONSUMER_APP_VERSION_INFO use singular app_, while the other consumer
   * keys use plural apps_, so keys typed by hand must match exactly.
   */
  public static final String CONSUMER_APP_LIST = "consumer_app_list";
  public static final String CONSUMER_APPS_NOT_INSTALLED = "consumer_apps_not_installed";
  public static final String CONSUMER_APPS_INSTALLED = "consumer_apps_installed";
  public static final String CONSUMER_APPS_UNINSTALLABLE = "consumer_apps_uninstallable";
  /**
   * This key and the one below are separate strings (and-versus-or), so a value stored under one
   * is not seen under the other.
   */
  public static final String CONSUMER_APPS_NOT_UNINSTALLABLE_AND_DISABLEABLE =
      "consumer_apps_not_uninstallable_and_disableable";
  public static final String CONSUMER_APPS_UNINSTALLABLE_OR_DISABLEABLE =
      "consumer_apps_uninstallable_or_disableable";
  public static final String CONSUMER_APP_VERSION_INFO = "consumer_app_version_info";
}
