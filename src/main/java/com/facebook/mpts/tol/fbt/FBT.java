/*
 * Runs a fixed set of FBT checks against one shared JSON report writer, then derives an overall
 * verdict. Each check writes its own result under its name, such as "FBT_3". Afterwards, keys
 * FBT_1 through FBT_18 are looked up both in that writer and in the wider report, and any "false"
 * counts as a failure. FBT_PASSED is logged as true only when no failure was counted, and the
 * writer is then added to the report's JSON output.
 */
package com.facebook.mpts.tol.fbt;

import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.permission.PermissionManager;
import com.facebook.mpts.report.Report;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.tol.TestObjectList;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.common.annotations.VisibleForTesting;

import java.util.Date;

/**
 * The FBT test object list
 */
public class FBT implements TestObjectList {
    @VisibleForTesting
    static final String TEST_NAME = "FBT";

    @VisibleForTesting
    static final String TEST_RESULT_FORMAT = TEST_NAME + "_%d";

    @VisibleForTesting
    static final int FBT_COUNT = 18;

    private final TestObject[] testObjects;

    public FBT(final Config config, final MPTSHelperResult helperResult,
        final PermissionManager permissionManager) {
        this(new FBT03(helperResult, permissionManager),  // Verify privileged permission.
                new FBT14(helperResult),                  // Consumer Apps check.
                new FBT17(config, helperResult),          // appmanager.conf check
                new FBT18(helperResult)
        );
    }

    @VisibleForTesting
    FBT(final TestObject... testObjects) {
        this.testObjects = testObjects;
    }

    @Override
    public void execute(final Report report) {
        final JsonTestReportWriter jsonTestReportWriter =
                new JsonTestReportWriter(TEST_NAME, new Date().getTime());

        // Checks must run first so that their result keys exist when they are counted below.
        for (TestObject testObject : testObjects) {
            testObject.execute(jsonTestReportWriter);
        }

        final String booleanFalse = Boolean.FALSE.toString();
        // Uses this static number to separate FBT Cases' "Pass / Fail" status
        for (int i = 1; i <= FBT_COUNT; i++) {
            final String key = String.format(TEST_RESULT_FORMAT, i);
            // The compare ignores case, and a missing key or an "na" value is not a failure. A key
            // that is false in both sources counts once.
            if (booleanFalse.equalsIgnoreCase(jsonTestReportWriter.getLog(key))
                    || booleanFalse.equalsIgnoreCase(report.get(key))) {
                jsonTestReportWriter.incrementFailCount();
            }
        }
        jsonTestReportWriter.putLog("FBT_PASSED", String.valueOf(jsonTestReportWriter.getFailCount() <= 0));
        report.getJsonReport().write(jsonTestReportWriter);
    }
}
