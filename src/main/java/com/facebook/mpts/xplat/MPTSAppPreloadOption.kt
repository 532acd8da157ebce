/*
 * Maps preload option codes 0 to 2 to constants, named for Gson by their code strings.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

enum class MPTSAppPreloadOption(val value: Int) {
  @SerializedName("0") MANDATORY(0),
  @SerializedName("1") OPTIONAL(1),
  @SerializedName("2") NO_PRELOAD(2);

  companion object {
    fun getPreloadOptionByCode(preloadOption: Int): MPTSAppPreloadOption {
      for (option in values()) {
        if (option.value == preloadOption) {
          return option
        }
      }
      // Any unmatched code falls back to NO_PRELOAD.
      return NO_PRELOAD
    }
  }
}
