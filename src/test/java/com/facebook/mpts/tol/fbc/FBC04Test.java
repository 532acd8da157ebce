/*
 * Runs FBC04 for one installed mandatory consumer app against a fake device whose App info screen
 * shows both Uninstall and Disable enabled, then checks the logged verdict.
 */
package com.facebook.mpts.tol.fbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.facebook.mpts.adb.FakeAdb;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.locale.LocaleManager;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSHelperResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FBC04Test {

  @Test
  void appWithBothButtonsIsReportedAsBoth() throws Exception {
    // Only commands starting with exec-out get this XML; every other command gets empty output.
    final FakeAdb adb = new FakeAdb(command -> command.startsWith("exec-out")
        ? "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><hierarchy rotation=\"0\">"
            + "<node text=\"Uninstall\" enabled=\"true\" bounds=\"[0,0][100,50]\"/>"
            + "<node text=\"Disable\" enabled=\"true\" bounds=\"[100,0][200,50]\"/></hierarchy>"
        : "");
    final MPTSAppInfo facebook = new MPTSAppInfo.Builder()
        .name("facebook")
        .packageName("com.facebook.katana")
        .preloadOption(MPTSAppPreloadOption.MANDATORY)
        .isInstalled(true)
        .build();
    final JsonTestReportWriter writer = new JsonTestReportWriter("FBC", 1L);
    // The English labels match the button texts once they are lowercased.
    new FBC04(
        new MPTSHelperResult.Builder().appInfos(Map.of("com.facebook.katana", facebook)).build(),
        new MPTSUtils(adb.connect(), new LocaleManager().getLocaleConfig("en")))
        .execute(writer);

    assertEquals("true", writer.getLog("FBC_4"));
    // Finding both buttons produces this combined wording for the app.
    assertEquals(
        "facebook: Uninstallable and disableable",
        writer.getLog("consumer_apps_uninstallable_or_disableable"));
  }
}
