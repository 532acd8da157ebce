package com.facebook.mpts.common.report

import com.facebook.mpts.common.data.TimedString
import com.google.gson.annotations.SerializedName

/** Report model that is written to and read from .json files on disk. */
data class JsonTestReport(
    @SerializedName("name") val name: String,
    @SerializedName("time") val time: Long,
    @SerializedName("log") val log: Map<String, String?>,
    @SerializedName("tableRows") var tableRows: List<String>,
    @SerializedName("debug") val debug: List<TimedString?>,
    @SerializedName("failCount") val failCount: Int,
    @SerializedName("warningCount") val warningCount: Int,
)
