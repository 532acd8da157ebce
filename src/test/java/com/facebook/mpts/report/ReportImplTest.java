/*
 * Writes per-test JSON reports and checks that ReportImpl merges their logs, counts and table rows
 * into one ReportData, hands it to the output, and removes the JSON folder. An output that returns
 * false makes generate return null.
 */
package com.facebook.mpts.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.facebook.mpts.common.report.JsonReportImpl;
import com.facebook.mpts.common.report.JsonTestReport;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.header.TableHeaderBuilder;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportImplTest {
  @TempDir File folder;

  @Test
  void generateMergesTestReportsAndDropsTheJsonFolder() {
    final ReportConfig reportConfig =
        new ReportConfigImpl(new Date(), folder, "Phone 5", "Acme", folder.getPath());
    final JsonReportImpl jsonReport = new JsonReportImpl(reportConfig.getJsonPath());
    // Each writer holds one test's log, table rows, fail count and warning count.
    final JsonTestReportWriter fbt = new JsonTestReportWriter("FBT", 1L);
    fbt.putLog("FBT_1", "false");
    fbt.incrementFailCount();
    final JsonTestReportWriter fbc = new JsonTestReportWriter("FBC", 2L);
    fbc.putLog("FBC_1", "true");
    fbc.addTableRowItem(TableHeaderBuilder.ofType(TableTextBuilder.singleLine("Soft Checks")).build());
    fbc.incrementWarningCount();
    assertTrue(jsonReport.write(fbc));
    assertTrue(jsonReport.write(fbt));
    // readAll lists FBT before FBC although FBC was written first, and this assertion pins that
    // order.
    assertEquals(
        List.of("FBT", "FBC"),
        jsonReport.readAll().stream().map(JsonTestReport::getName).collect(Collectors.toList()));

    final List<ReportData> dumped = new ArrayList<>();
    // The lambda collects what generate hands over and returns add's true.
    final ReportResult result = new ReportImpl(jsonReport, reportConfig, data -> dumped.add(data))
        .addAll(Map.of("device_model", "Phone 5"))
        .generate();

    // One failure comes from FBT and one warning from FBC.
    assertEquals(new ReportResult(1, 1), result);
    // Values added through addAll end up in the same map as the tests' logs.
    assertEquals(Map.of("device_model", "Phone 5", "FBT_1", "false", "FBC_1", "true"), dumped.get(0).getLog());
    assertEquals(1, dumped.get(0).getTableRows().size());
    // After a successful generate the JSON folder is gone.
    assertFalse(reportConfig.getJsonPath().exists());
  }

  @Test
  void failingOutputGivesNoResult() {
    final ReportConfig reportConfig = new ReportConfigImpl(new Date(), folder, "Phone 5", "Acme", null);
    // No writer was used, so nothing is merged; the result is null because the output returns
    // false.
    assertNull(new ReportImpl(new JsonReportImpl(reportConfig.getJsonPath()), reportConfig, data -> false).generate());
  }
}
