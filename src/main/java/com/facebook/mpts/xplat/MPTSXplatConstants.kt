/*
 * Collects string constants shared across the package: two helper command names, a result key,
 * Android package names of apps and system services, and one opaque hash string. As const vals
 * they are inlined at each use site, so changing a value requires recompiling the callers.
 */
package com.facebook.mpts.xplat

object MPTSXplatConstants {
  const val HELPER_COMMAND = "verify_preload"
  const val HELPER_COMMAND_V2 = "verify_preload_json"
  const val HELPER_RESULT_KEY = "json"

  const val INSTALLER_PKG_NAME = "com.facebook.system"
  const val APPMANAGER_PKG_NAME = "com.facebook.appmanager"
  const val NOTIFICATION_SERVICES_PKG_NAME = "com.facebook.services"
  const val FACEBOOK_PKG_NAME = "com.facebook.katana"
  const val FBLITE_PKG_NAME = "com.facebook.lite"
  const val WHATSAPP_PKG_NAME = "com.whatsapp"
  const val INSTAGRAM_PKG_NAME = "com.instagram.android"
  const val INSTAGRAM_LITE_PKG_NAME = "com.instagram.lite"
  const val MESSENGER_PKG_NAME = "com.facebook.orca"
  const val MESSENGER_LITE_PKG_NAME = "com.facebook.mlite"
  const val HASH_MAGIC_STRING = "pile73jm8vavzge0fwny0rphj4hgwv98g825sqckitu4jfvgchphi97z6rxy"
}
