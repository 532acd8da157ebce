/*
 * Carries the failure and warning counts that Report.generate returns after building a report.
 */
package com.facebook.mpts.report

data class ReportResult(val failCount: Long, val warningCount: Long)
