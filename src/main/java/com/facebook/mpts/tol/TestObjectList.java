/*
 * A group of checks that runs together and records its results in a report.
 */
package com.facebook.mpts.tol;

import com.facebook.mpts.report.Report;

public interface TestObjectList {

  void execute(Report report);
}
