/*
 * Pairs a text with the nano time and wall-clock millis taken at construction, unless passed in.
 */
package com.facebook.mpts.common.data

import com.google.gson.annotations.SerializedName

data class TimedString
@JvmOverloads
constructor(
    @SerializedName("text") val text: String,
    @SerializedName("nanoSeconds") val nanoSeconds: Long = System.nanoTime(),
    @SerializedName("timeInMillis") val timeInMillis: Long = System.currentTimeMillis(),
)
