package com.facebook.mpts.report

import java.io.File
import java.util.Date

/** Paths and date used to generate a report. */
interface ReportConfig {
  val date: Date

  /**
   * Directory in which createFile makes new files for the given extension.
   */
  val basePath: File

  /**
   * Helper function to create a file within the base path.
   *
   * @param extension The file extension used.
   * @return A file object within the base path, or null.
   */
  fun createFile(extension: String): File?

  val jsonPath: File
}
