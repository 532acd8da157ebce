/*
 * Collects results in one shared map; generate merges each JSON test report's log, table rows,
 * debug lines and counts into it. It then deletes the temporary JSON folder and hands the combined
 * data to each output in order. Entries added through addAll are overwritten by report logs with
 * the same key, since those are merged later.
 */
package com.facebook.mpts.report;

import com.facebook.mpts.common.data.TimedString;
import com.facebook.mpts.common.report.JsonReport;
import com.facebook.mpts.common.report.JsonTestReport;
import com.facebook.mpts.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generate messages based on given scenario.
 */
public class ReportImpl implements Report {
  private final JsonReport jsonReport;
  private final ReportOutput[] outputs;
  private final ReportConfig reportConfig;
  private final Map<String, Object> result = new HashMap<>();

  public ReportImpl(
      final JsonReport jsonReport, final ReportConfig reportConfig, final ReportOutput... outputs) {
    this.outputs = outputs;
    this.jsonReport = jsonReport;
    this.reportConfig = reportConfig;
  }

  @Override
  public JsonReport getJsonReport() {
    return this.jsonReport;
  }

  @Override
  public Report addAll(final Map<String, String> log) {
    result.putAll(log);
    return this;
  }

  @Override
  public String get(final String key) {
    // Missing keys give "", and any stored value is cast to String.
    return (String) result.getOrDefault(key, "");
  }

  @Override
  public ReportResult generate() {
    final List<String> tableRows = new ArrayList<>();
    final List<TimedString> debug = new ArrayList<>();
    int failCount = 0;
    int warningCount = 0;

    for (final JsonTestReport report : this.jsonReport.readAll()) {
      result.putAll(report.getLog());
      tableRows.addAll(report.getTableRows());
      debug.addAll(report.getDebug());
      failCount += report.getFailCount();
      warningCount += report.getWarningCount();
    }

    final ReportResult reportResult = new ReportResult(failCount, warningCount);

    // Deleted only after every report has been read, and before any output runs.
    FileUtils.deleteDirectory(this.reportConfig.getJsonPath());

    final ReportData reportData = new ReportData(result, tableRows, debug);

    for (final ReportOutput output : this.outputs) {
      // The first output that fails stops the loop, so later outputs never run and the counts are
      // dropped in favour of null.
      if (!output.dump(reportData)) {
        return null;
      }
    }

    return reportResult;
  }
}
