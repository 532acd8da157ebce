/*
 * Accumulates one test's report state (keyed log values, table rows, timestamped debug lines, and
 * fail and warning counters) through mutating calls. toJsonTestReport then snapshots that state
 * into a JsonTestReport. The log map and debug list are copied with toMap and toList at that
 * point, so later calls don't alter a report that was already built.
 */
package com.facebook.mpts.common.report

import com.facebook.mpts.common.data.TimedString
import com.facebook.mpts.common.report.html.TableRowItem
import com.google.gson.Gson

/**
 * As a data class, equals, hashCode and copy use only name and time, so writers with different
 * logs compare equal and a copy starts with empty collections and zero counts.
 */
data class JsonTestReportWriter(
    private val name: String,
    private val time: Long
) {
    private val log: MutableMap<String, String?> = mutableMapOf()

    /**
     * Returns an empty string both for a missing key and for a key stored with a null value.
     */
    fun getLog(key: String): String = log[key] ?: ""
    fun putLog(key: String, value: String?) = log.set(key, value)

    private val tableRows: MutableList<TableRowItem> = mutableListOf()
    fun addTableRowItem(item: TableRowItem) {
        tableRows.add(item)
    }
    fun getTableRows(): List<TableRowItem> = tableRows.toList()

    private val debug: MutableList<TimedString> = mutableListOf()
    fun debug(msg: String) {
        debug.add(TimedString(msg))
    }

    var failCount = 0
        private set
    fun incrementFailCount() {
        failCount++
    }

    var warningCount = 0
        private set
    fun incrementWarningCount() {
        warningCount++
    }

    fun toJsonTestReport(gson: Gson): JsonTestReport {
        return JsonTestReport(
            name = name,
            time = time,
            log = log.toMap(),
            tableRows = tableRows.map { gson.toJson(it) },
            debug = debug.toList(),
            failCount = failCount,
            warningCount = warningCount
        )
    }
}
