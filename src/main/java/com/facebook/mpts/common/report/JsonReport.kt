/*
 * Contract for saving one report and loading every saved report.
 */
package com.facebook.mpts.common.report

interface JsonReport {
  fun write(jsonTestReportWriter: JsonTestReportWriter): Boolean

  fun readAll(): List<JsonTestReport>
}
