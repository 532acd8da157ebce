package com.facebook.mpts.tol.fbt;

import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates that the expected consumer apps have been preloaded on the device.
 */
public class FBT14 implements TestObject {

  private static final String NAME = "FBT_14";

  /**
   * Package name map between the consumer app's normal version and lite version.
   */
  private static final String[][] NORMAL_TO_LITE = {{"com.facebook.katana", "com.facebook.lite"}};

  /**
   * The map from each consumer app's package name to its normal/lite package pair. This map covers
   * both normal versions and lite versions of the Facebook consumer apps.
   */
  private static final Map<String, String[]> NORMAL_AND_LITE = new HashMap<String, String[]>() {
    {
      // Both packages of a pair map to the same array. Index 0 is the normal package and index 1
      // is the lite one.
      for (final String[] app : NORMAL_TO_LITE) {
        put(app[0], app);
        put(app[1], app);
      }
    }
  };

  private final MPTSHelperResult helperResult;

  FBT14(MPTSHelperResult helperResult) {
    this.helperResult = helperResult;
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    boolean fbt14Result = true;
    final List<String> consumerAppNotInstalled = new ArrayList<>();
    final List<String> consumerAppInstalled = new ArrayList<>();

    // Decides which member of a normal/lite pair is checked.
    final boolean shouldPreloadLite =
        MPTSUtils.shouldPreloadLite(helperResult.getDeviceInfo().getRamSize());

    // Get the collection of MPTSAppInfo for the apps to be checked against.
    final Map<String, MPTSAppInfo> appInfos = getAppInfoToCheck(shouldPreloadLite);
    // With nothing to check the test fails, and the installed and not-installed lists are not
    // logged.
    if (appInfos.size() > 0) {
      for (final MPTSAppInfo app : appInfos.values()) {
        final boolean isInstalled = app.isInstalled();
        if (isInstalled) {
          consumerAppInstalled.add(app.getName());
        } else {
          consumerAppNotInstalled.add(app.getName());
        }
        // A single app that is not installed fails the whole test.
        fbt14Result = fbt14Result && isInstalled;
      }

      jsonTestReportWriter.putLog(NAME, String.valueOf(fbt14Result));
      jsonTestReportWriter.putLog("consumer_apps_not_installed", String.join(",", consumerAppNotInstalled));
      jsonTestReportWriter.putLog("consumer_apps_installed", String.join(",", consumerAppInstalled));
    } else {
      jsonTestReportWriter.putLog(NAME, Boolean.FALSE.toString());
    }
  }

  /**
   * Get a collection of {@link MPTSAppInfo} to validate the device against. If a consumer
   * app preload option is mandatory, it's always validated as installed. If a consumer app
   * preload option is optional, it will be validated as installed if and only if the option is
   * installed on the device.
   *
   * @param shouldPreloadLite Whether validation should be performed against the lite version or the
   * normal version if the consumer app normal and lite version comes in a pair.
   * @return A Map to be used for validation.
   */
  private Map<String, MPTSAppInfo> getAppInfoToCheck(boolean shouldPreloadLite) {
    // Keyed by package name, so a pair reached through either member adds only one entry.
    final Map<String, MPTSAppInfo> appInfoToCheck = new HashMap<>();
    for (final MPTSAppInfo app: helperResult.getAppInfos().values()) {
      // System apps are never checked here.
      if (app.getAppType() == MPTSAppType.SYSTEM)
        continue;

      // Take care of pair apps such as the normal and lite version of a consumer app:
      final String[] packages = NORMAL_AND_LITE.get(app.getPackageName());
      if (packages != null) {
        final String nonLitePackageName = packages[0];
        final String litePackageName = packages[1];
        final MPTSAppInfo nonLiteAppInfo = helperResult.getAppInfos().get(nonLitePackageName);
        final MPTSAppInfo liteAppInfo = helperResult.getAppInfos().get(litePackageName);
        // If only one member of a pair has app info, the app falls through to the single-app rule
        // below.
        if (nonLiteAppInfo != null && liteAppInfo != null) {
          // Both present with both being mandatory.
          final boolean isBothMandatory =
              nonLiteAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY
                  && liteAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;

          // Both present with one being mandatory and one being optional.
          final boolean isOneMandatoryOneOptional =
              (nonLiteAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY
                  && liteAppInfo.getPreloadOption() == MPTSAppPreloadOption.OPTIONAL)
                  || (nonLiteAppInfo.getPreloadOption() == MPTSAppPreloadOption.OPTIONAL
                  && liteAppInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY);

          // Both present with both being optional and both being installed on the device.
          final boolean isBothOptionalAndInstalled =
              nonLiteAppInfo.getPreloadOption() == MPTSAppPreloadOption.OPTIONAL
                  && liteAppInfo.getPreloadOption() == MPTSAppPreloadOption.OPTIONAL
                  && nonLiteAppInfo.isInstalled() && liteAppInfo.isInstalled();

          // A qualifying pair is checked through one member only, chosen by RAM. Otherwise the
          // current app falls through to the single-app rule. For example, if both are optional
          // and only lite is installed, lite is checked and normal is skipped.
          if (isBothMandatory || isOneMandatoryOneOptional || isBothOptionalAndInstalled) {
            if (shouldPreloadLite) {
              appInfoToCheck.put(liteAppInfo.getPackageName(), liteAppInfo);
            } else {
              appInfoToCheck.put(nonLiteAppInfo.getPackageName(), nonLiteAppInfo);
            }
            continue;
          }
        }
      }

      // Consumer app (non-paired) preloadOption is mandatory, it's always validated as installed
      // on the device.
      if (app.getPreloadOption() == MPTSAppPreloadOption.MANDATORY
          // Consumer app preloadOption is optional, the option to validate is the one installed.
          || app.getPreloadOption() == MPTSAppPreloadOption.OPTIONAL && app.isInstalled()) {
        // && binds tighter than ||, so this reads as MANDATORY || (OPTIONAL && installed).
        appInfoToCheck.put(app.getPackageName(), app);
      }
    }

    return appInfoToCheck;
  }
}
