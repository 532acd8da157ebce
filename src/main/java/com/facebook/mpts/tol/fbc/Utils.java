package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.common.report.html.text.TableTextLineMark;

import java.util.concurrent.TimeUnit;

/**
 * A holder of all util functions commonly used across test cases
 */
class Utils {

    private static final long MAX_PRELOAD_APP_AGE = TimeUnit.DAYS.toMillis(90);

    /**
     * Validates whether the app was built within the tolerable time frame. (90 days)
     * @return true when the app was built within a valid range of time. (90 days)
     */
    static boolean isRecentVersion(long buildTime) {
        // The cutoff moves with the current time. A build exactly 90 days old still passes, and
        // anything older fails.
        final long maxBuildTime = System.currentTimeMillis() - MAX_PRELOAD_APP_AGE;
        return buildTime >= maxBuildTime;
    }

  /**
   * Matching is case-sensitive. Only "na" and "true" get their own marks, and anything else,
   * including null or "TRUE", gets falseMarker.
   */
  static TableTextLineMark getMarker(String value, TableTextLineMark falseMarker) {
    if ("na".equals(value)) {
      return TableTextLineMark.BELL_SLASH;
    } else if ("true".equals(value)) {
      return TableTextLineMark.GREEN_MARK;
    }

    return falseMarker;
  }
}
