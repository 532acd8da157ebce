/*
 * Holds one app's arguments as a Gson-mapped data class, with JSON keys given by SerializedName,
 * and pairs it with a mutable Builder. toBuilder copies every field into a Builder, each setter
 * returns that same Builder for chaining, and build turns null strings into empty strings.
 * Equality and hashing look only at packageName.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

data class MPTSAppInfoArguments @JvmOverloads constructor(
    @SerializedName("package_name")
    val packageName: String = "",
    @SerializedName("app_name")
    val appName: String = "",
    @SerializedName("pretty_name")
    val prettyName: String = "",
    @SerializedName("min_sdk")
    val minSdk: Int = 0,
    @SerializedName("signature")
    val signature: MPTSAppSignature = MPTSAppSignature.INVALID,
    @SerializedName("icon_placement")
    val iconPlacement: MPTSAppPreloadIconPlacement = MPTSAppPreloadIconPlacement.NONE,
    @SerializedName("preload_option")
    val preloadOption: MPTSAppPreloadOption = MPTSAppPreloadOption.NO_PRELOAD,
    @SerializedName("app_type")
    val appType: MPTSAppType = MPTSAppType.CONSUMER,
    @SerializedName("permissions")
    val permissions: Map<String, List<String>> = emptyMap()
) {
  /**
   * Passes every current field, so calling build() on the untouched result gives an instance with
   * the same contents.
   */
  fun toBuilder(): Builder {
    return Builder(
        packageName,
        appName,
        prettyName,
        minSdk,
        signature,
        iconPlacement,
        preloadOption,
        appType,
        permissions)
  }

  /** Builder for the [MPTSAppInfoArguments]. */
  class Builder(
      private var packageName: String? = null,
      private var appName: String? = null,
      private var prettyName: String? = null,
      private var minSdk: Int = 0,
      private var signature: MPTSAppSignature = MPTSAppSignature.FACEBOOK_RELEASE,
      private var iconPlacement: MPTSAppPreloadIconPlacement = MPTSAppPreloadIconPlacement.NONE,
      private var preloadOption: MPTSAppPreloadOption = MPTSAppPreloadOption.NO_PRELOAD,
      private var appType: MPTSAppType = MPTSAppType.CONSUMER,
      private var permissions: Map<String, List<String>> = emptyMap()
  ) {
    /**
     * Null is accepted here and only replaced by an empty string in build().
     */
    fun packageName(packageName: String?): Builder {
      this.packageName = packageName
      return this
    }

    fun appName(appName: String?): Builder {
      this.appName = appName
      return this
    }

    fun prettyName(prettyName: String?): Builder {
      this.prettyName = prettyName
      return this
    }

    fun minSdk(minSdk: Int): Builder {
      this.minSdk = minSdk
      return this
    }

    fun signature(signature: MPTSAppSignature): Builder {
      this.signature = signature
      return this
    }

    fun iconPlacement(iconPlacement: MPTSAppPreloadIconPlacement): Builder {
      this.iconPlacement = iconPlacement
      return this
    }

    fun preloadOption(preloadOption: MPTSAppPreloadOption): Builder {
      this.preloadOption = preloadOption
      return this
    }

    fun appType(appType: MPTSAppType): Builder {
      this.appType = appType
      return this
    }

    fun permissions(permissions: Map<String, List<String>>): Builder {
      this.permissions = permissions
      return this
    }

    /**
     * Null strings become empty strings, so packageName(null).build() yields packageName "".
     */
    fun build(): MPTSAppInfoArguments =
        MPTSAppInfoArguments(
            packageName ?: "",
            appName ?: "",
            prettyName ?: "",
            minSdk,
            signature,
            iconPlacement,
            preloadOption,
            appType,
            permissions)
  }

  /**
   * Two instances with the same packageName are equal even when every other field differs.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    // The javaClass comparison means only objects of exactly this class can be equal.
    if (other == null || javaClass != other.javaClass) {
      return false
    }
    return packageName == (other as MPTSAppInfoArguments).packageName
  }

  /**
   * Hashes packageName alone, which matches equals.
   */
  override fun hashCode(): Int {
    return packageName.hashCode()
  }
}
