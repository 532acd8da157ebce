/*
 * For each family app from MFA.getFamilyApps, logs whether its signature matches under a per-app
 * key and adds one detail text with that outcome. MFA.putResult then turns those details into the
 * "MFA_1" verdict and table row.
 */
package com.facebook.mpts.tol.mfa;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Verify that Meta family apps carry the expected signature.
 */
class MFA01 implements TestObject {

  private final MPTSHelperResult helperResult;

  MFA01(final MPTSHelperResult helperResult) {
    this.helperResult = helperResult;
  }

  @Override
  public void execute(final JsonTestReportWriter jsonTestReportWriter) {
    // Insertion order is kept, so details appear in the name order that getFamilyApps returns.
    final Map<String, Boolean> details = new LinkedHashMap<>();
    for (final MPTSAppInfo appInfo : MFA.getFamilyApps(helperResult)) {
      final boolean isSignatureMatch = appInfo.isSignatureMatch();
      jsonTestReportWriter.putLog(
          String.format("%s_has_correct_signature", appInfo.getName()),
          Boolean.toString(isSignatureMatch));
      // The key is the display text and the value is the outcome, which putResult uses for both
      // the mark and the verdict.
      details.put(
          String.format(
              isSignatureMatch
                  ? "%s has the expected signature"
                  : "%s does not have the expected signature",
              appInfo.getPrettyName()),
          isSignatureMatch);
    }
    // When no family app qualifies, the map is empty and putResult logs "na".
    MFA.putResult(
        jsonTestReportWriter, "MFA_1", "Meta family apps have the expected signature", details);
  }
}
