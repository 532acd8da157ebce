/*
 * Maps icon placement codes 0 to 4 to constants, and Gson reads each code as a string through
 * SerializedName.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

enum class MPTSAppPreloadIconPlacement(val value: Int) {
  @SerializedName("0") NONE(0),
  @SerializedName("1") HOME_SCREEN(1),
  @SerializedName("2") HOME_SCREEN_PLUS_1(2),
  @SerializedName("3") APP_TRAY(3),
  @SerializedName("4") PARTNERS_DISCRETION(4);

  companion object {
    @JvmStatic
    fun getPreloadIconPlacementByCode(value: Int): MPTSAppPreloadIconPlacement {
      for (iconPlacement in values()) {
        if (iconPlacement.value == value) {
          return iconPlacement
        }
      }
      // Any unmatched code, such as 7, falls back to NONE.
      return NONE
    }
  }
}
