package com.facebook.mpts.report

/** Custom implementation of data outputs used to dump reports. */
interface ReportOutput {
  /**
   * Dump given report data.
   *
   * @param data Pieces of report data to put out.
   * @return `true` if the data is processed without errors, otherwise `false`.
   */
  fun dump(data: ReportData): Boolean
}
