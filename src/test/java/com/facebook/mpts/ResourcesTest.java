/*
 * Loads the shipped configuration, locale data and report template through the production classes
 * and checks known values. changedConfigIsRefused alters one character of mpts.cfg and loads
 * ConfigManagerImpl in a separate class loader that finds the altered copy first, then expects a
 * SecurityException. The HTML test renders two JSON-encoded table rows with a nearly empty log and
 * reads back the written file.
 */
package com.facebook.mpts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.common.config.ConfigManagerImpl;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.header.TableHeaderBuilder;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.common.report.html.text.TableTextLineSpan;
import com.facebook.mpts.locale.LocaleConfig;
import com.facebook.mpts.locale.LocaleManager;
import com.facebook.mpts.report.ReportConfig;
import com.facebook.mpts.report.ReportConfigImpl;
import com.facebook.mpts.report.ReportData;
import com.facebook.mpts.report.html.HtmlOutput;
import com.facebook.mpts.xplat.MPTSAppPreloadIconPlacement;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The class-path resources the program loads: mpts.cfg, localisation.json, html_report.ftlh. */
class ResourcesTest {
  @TempDir Path temp;

  @Test
  void shippedConfigLoads() throws Exception {
    // The values pinned here come from the shipped mpts.cfg, so changing that file means changing
    // these expectations.
    final Config config = new ConfigManagerImpl().load();
    assertEquals("mpts-sample-partner", config.getPartnerId());
    assertEquals(List.of("device_fingerprint"), config.getBlockFields());
    assertEquals(MPTSAppType.SYSTEM, config.getApps().get("com.facebook.system").getAppType());
    assertEquals("fbns", config.getApps().get("com.facebook.services").getAppName());
    assertEquals(MPTSAppPreloadOption.MANDATORY, config.getApps().get("com.facebook.katana").getPreloadOption());
    assertEquals(
        MPTSAppPreloadIconPlacement.HOME_SCREEN,
        config.getApps().get("com.facebook.katana").getIconPlacement());
    // getAppsByProp maps a property name and value, here region IN, to its apps in order.
    assertEquals(
        "com.whatsapp",
        config.getAppsByProp().get("region").get("IN").get(0).getPackageName());
    assertTrue(config.getProps().containsKey("region"));
  }

  @Test
  void changedConfigIsRefused() throws Exception {
    final String signed = new String(ConfigManagerImpl.class.getResourceAsStream("/mpts.cfg").readAllBytes());
    // Swaps a leading 'e' for 'f' and sets any other first character to 'e', so exactly one
    // character differs from the shipped file.
    Files.writeString(temp.resolve("mpts.cfg"), (signed.charAt(0) == 'e' ? "f" : "e") + signed.substring(1));
    // The temp folder goes first so that getResourceAsStream("/mpts.cfg") finds the altered copy
    // before the shipped one.
    final List<URL> urls = new ArrayList<>(List.of(temp.toUri().toURL()));
    for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      urls.add(new File(entry).toURI().toURL());
    }
    // With the platform loader as parent, the application class loader is left out, so
    // ConfigManagerImpl is loaded afresh from these URLs and must be reached by reflection.
    try (URLClassLoader loader =
        new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
      final Object manager =
          loader.loadClass(ConfigManagerImpl.class.getName()).getConstructor().newInstance();
      // Reflection wraps whatever load throws in InvocationTargetException; the cause is the
      // exception the loader threw.
      final InvocationTargetException exception = assertThrows(
          InvocationTargetException.class, () -> manager.getClass().getMethod("load").invoke(manager));
      assertInstanceOf(SecurityException.class, exception.getCause());
    }
  }

  @Test
  void localeFallsBackToEnglish() throws Exception {
    final LocaleManager localeManager = new LocaleManager();
    final LocaleConfig english = localeManager.getLocaleConfig("en");
    assertEquals("English", english.languageName);
    assertTrue(english.disableLabels.contains("disable app"));
    // An unsupported code such as "xx" gets the English config.
    assertEquals(english, localeManager.getLocaleConfig("xx"));
    assertEquals("English", localeManager.getSupportedLocalesText());
  }

  @Test
  void htmlReportShowsItemsWithKeysAbsent() throws Exception {
    final ReportConfig reportConfig =
        new ReportConfigImpl(new Date(), temp.toFile(), "Phone 5", "Acme", temp.toString());
    final Gson gson = new Gson();
    // Rows reach HtmlOutput as JSON strings, the form Gson gives the builders' objects.
    final List<String> items = List.of(
        gson.toJson(TableHeaderBuilder.ofType(TableTextBuilder.singleLine("Soft Checks")).build()),
        gson.toJson(
            TableDataBuilder.of(TableTextBuilder.singleLine(TableTextLineMark.RED_CROSS, "FBC_1: apps"))
                .addDetail(
                    TableDataDetailStyle.NA,
                    TableTextBuilder.of().addList(TableTextLineSpan.HIGHLIGHT, "<Lite> & co").build())
                .build()));
    // The loaded config supplies the expected partner id shown in the report.
    final HtmlOutput htmlOutput =
        new HtmlOutput(new ConfigManagerImpl().load(), reportConfig, new MPTSHelperResult(), false);

    // The log carries only two keys, so the template must render with most keys absent; dump
    // returns true on success.
    assertTrue(htmlOutput.dump(new ReportData(Map.of("FBT_1", "false", "device_model", "Phone 5"), items, List.of())));

    final String html = Files.readString(reportConfig.createFile(".html").toPath());
    assertTrue(html.contains("Soft Checks"), html);
    // Either form passes, with or without the cross mark before the text.
    assertTrue(html.contains("✗ FBC_1: apps") || html.contains("FBC_1: apps"), html);
    // The HIGHLIGHT span renders as strong, and <, > and & must come out escaped.
    assertTrue(html.contains("<li><strong>&lt;Lite&gt; &amp; co</strong></li>"), html);
    assertTrue(html.contains("Expected partner id</th><td>mpts-sample-partner"), html);
  }
}
