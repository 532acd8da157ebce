/*
 * Maps XML config tags to enum values, and Gson uses the same strings when serializing. getByTag
 * falls back to UNKNOWN for any tag it cannot match. TAGS lists every tag except UNKNOWN's empty
 * one.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

enum class MPTSXMLConfig(val tag: String) {
  @SerializedName("") UNKNOWN(""),
  @SerializedName("privapp-permissions") PRIVILEGE_PERMISSION("privapp-permissions"),
  @SerializedName("allow-in-power-save") ALLOW_IN_POWER_SAVE("allow-in-power-save"),
  @SerializedName("allow-in-power-save-except-idle")
  ALLOW_IN_POWER_SAVE_EXCEPT_IDLE("allow-in-power-save-except-idle"),
  @SerializedName("hidden-api-whitelisted-app")
  HIDDEN_API_WHITELISTED_APP("hidden-api-whitelisted-app");

  companion object {
    @JvmStatic
    fun getByTag(value: String) = MPTSXMLConfig.values().find { it.tag == value } ?: UNKNOWN

    @JvmField val TAGS: Set<String> = values().filter { it != UNKNOWN }.map { it.tag }.toSet()
  }
}
