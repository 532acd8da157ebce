/*
 * Runs a fixed group of soft checks as one report section. The constructor builds five checks from
 * the device connection, helper result, utilities and locale settings. execute creates one JSON
 * writer, adds a header row, lets each check append to the writer in array order, then hands the
 * writer to the report's JSON output.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.header.TableHeaderBuilder;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.locale.LocaleConfig;
import com.facebook.mpts.report.Report;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.tol.TestObjectList;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.Date;

public class FBC implements TestObjectList {

  private final TestObject[] testObjects;

  public FBC(
      final AdbConnection adbConnection,
      final MPTSHelperResult helperResult,
      final MPTSUtils utils,
      final LocaleConfig localConfig) {

    this.testObjects =
        new TestObject[] {
          new FBC01(helperResult),
          new FBC02(helperResult),
          new FBC03(helperResult),
          new FBC04(helperResult, utils),
          new FBC05(adbConnection, helperResult, localConfig),
        };
  }

  @Override
  public void execute(final Report report) {

    final JsonTestReportWriter jsonTestReportWriter =
        new JsonTestReportWriter("FBC", (new Date()).getTime());
    final TableText title = TableTextBuilder.singleLine("Soft Checks");
    jsonTestReportWriter.addTableRowItem(TableHeaderBuilder.ofType(title).build());

    // Rows appear in array order after the header.
    for (TestObject testObject : this.testObjects) {
      testObject.execute(jsonTestReportWriter);
    }

    // Written only after every check has run, so the section holds all results.
    report.getJsonReport().write(jsonTestReportWriter);
  }
}
