/*
 * A single check that appends its results to a shared JSON report writer.
 */
package com.facebook.mpts.tol;

import com.facebook.mpts.common.report.JsonTestReportWriter;

public interface TestObject {

  void execute(JsonTestReportWriter reporter);
}
