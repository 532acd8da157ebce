package com.facebook.mpts.report

import com.facebook.mpts.common.report.JsonReport

/** Object that holds the measured results and timestamps. */
interface Report {
  /**
   * JSON form of this report, exposed alongside the string entries added through addAll and read
   * with get.
   */
  val jsonReport: JsonReport

  /**
   * Add multiple report entries.
   *
   * @param map A list of key value pairs to add.
   * @return The report object to chain calls.
   */
  fun addAll(map: Map<String, String>): Report

  /**
   * Retrieve a single entry from the report.
   *
   * @param key The entry key to retrieve.
   * @return Entry data associated with the key.
   */
  fun get(key: String): String

  /**
   * Generate report from data given.
   *
   * @return Report result with the number of errors and warnings or null.
   */
  fun generate(): ReportResult?
}
