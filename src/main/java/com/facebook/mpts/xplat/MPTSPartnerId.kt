/*
 * Holds a partner ID record with its type, source and two nullable world-access flags, which Gson
 * reads and writes under the names given. The builder keeps every field nullable. build() turns
 * null strings into empty ones but leaves the flags null, so DEFAULT has empty strings and unknown
 * flags.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

data class MPTSPartnerId
@JvmOverloads
constructor(
    @SerializedName("partnerId") val partnerId: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("source") val source: String = "",
    @SerializedName("worldWriteable") val worldWriteable: Boolean? = null,
    @SerializedName("worldReadable") val worldReadable: Boolean? = null,
) {
  class Builder(
      private var partnerId: String? = null,
      private var type: String? = null,
      private var source: String? = null,
      private var worldWriteable: Boolean? = null,
      private var worldReadable: Boolean? = null,
  ) {
    fun partnerId(partnerId: String?) = apply { this.partnerId = partnerId }

    fun type(type: String?) = apply { this.type = type }

    fun source(source: String?) = apply { this.source = source }

    fun worldWriteable(worldWriteable: Boolean?) = apply { this.worldWriteable = worldWriteable }

    fun worldReadable(worldReadable: Boolean?) = apply { this.worldReadable = worldReadable }

    fun build() =
        MPTSPartnerId(
            partnerId = partnerId ?: "",
            type = type ?: "",
            source = source ?: "",
            worldWriteable = worldWriteable,
            worldReadable = worldReadable,
        )
  }

  // True once both flags are non-null, whatever their values, so false and false still counts as
  // verified.
  val isConfigVerified: Boolean
    get() = worldWriteable != null && worldReadable != null

  // A null flag reads as false, so check isConfigVerified to tell an unknown flag from a false
  // one.
  val isWorldWriteable: Boolean
    get() = worldWriteable == true

  val isWorldReadable: Boolean
    get() = worldReadable == true

  fun toBuilder() = Builder(partnerId, type, source, worldWriteable, worldReadable)

  companion object {
    @JvmField val DEFAULT: MPTSPartnerId = Builder().build()
  }
}
