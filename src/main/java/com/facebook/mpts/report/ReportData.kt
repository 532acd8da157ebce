package com.facebook.mpts.report

import com.facebook.mpts.common.data.TimedString

/**
 * Collection of different report data types.
 *
 * This structure is used to store which slots of the report may be filled and describes their
 * data types.
 */
data class ReportData(
    /** Entries to be added to the human readable section of a report. */
    val log: Map<String, Any>,
    /** Rows to be added to a tabled formatted report section. */
    val tableRows: List<String>,
    /** Data included when debugging SDK performance. */
    val debug: List<TimedString>
)
