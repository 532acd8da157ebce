package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

/**
 * The result from the helper. It contains:
 * - [deviceInfo]: the device info.
 * - [partnerId]: the partner ID info.
 * - [appInfos]: the app info of each app, keyed by name.
 */
data class MPTSHelperResult
/**
 * JvmOverloads lets Java callers pass any leading subset of the arguments, with the rest taking
 * these defaults.
 */
@JvmOverloads
constructor(
    @SerializedName("deviceInfo") val deviceInfo: MPTSDeviceInfo = MPTSDeviceInfo.DEFAULT,
    @SerializedName("partnerId") val partnerId: MPTSPartnerId = MPTSPartnerId.DEFAULT,
    @SerializedName("appInfos") val appInfos: Map<String, MPTSAppInfo> = emptyMap(),
) {
  class Builder(
      private var deviceInfo: MPTSDeviceInfo = MPTSDeviceInfo.DEFAULT,
      private var partnerId: MPTSPartnerId = MPTSPartnerId.DEFAULT,
      private var appInfos: Map<String, MPTSAppInfo> = emptyMap(),
  ) {
    fun deviceInfo(deviceInfo: MPTSDeviceInfo) = apply { this.deviceInfo = deviceInfo }

    fun partnerId(partnerId: MPTSPartnerId) = apply { this.partnerId = partnerId }

    /**
     * Replaces the whole map instead of merging entries into it.
     */
    fun appInfos(appInfos: Map<String, MPTSAppInfo>) = apply { this.appInfos = appInfos }

    fun build() = MPTSHelperResult(deviceInfo, partnerId, appInfos)
  }

  // The builder starts from this result's current values, so only the fields that are set again
  // change.
  fun toBuilder() = Builder(deviceInfo, partnerId, appInfos)
}
