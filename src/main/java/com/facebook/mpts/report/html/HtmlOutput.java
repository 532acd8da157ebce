/*
 * Renders the report as an HTML page from a FreeMarker template loaded from the classpath, and can
 * open the page in the desktop browser. The constructor fixes the template configuration. dump
 * builds the template model from the log plus some computed keys, loads the template, asks the
 * report config for an .html file, processes the template into that file and then may open it.
 * Each failure prints a message and makes dump return false.
 */
package com.facebook.mpts.report.html;

import com.facebook.mpts.common.MPTSConstants;
import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.report.ReportConfig;
import com.facebook.mpts.report.ReportData;
import com.facebook.mpts.report.ReportOutput;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSHelperResult;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HtmlOutput implements ReportOutput {

  private static final String TEMPLATE_FILE_NAME = "html_report.ftlh";
  /**
   * Fixed to the US locale, so the 24-hour year-month-day timestamp does not vary with the default
   * locale.
   */
  private final SimpleDateFormat formatter =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); //$NON-NLS-1$

  private final Config config;
  private final ReportConfig reportConfig;
  private final Configuration configuration;
  private final ObjectWrapper objectWrapper;
  private final MPTSHelperResult helperResult;
  private final boolean showHTML;

  public HtmlOutput(
      final Config config,
      final ReportConfig reportConfig,
      final MPTSHelperResult helperResult,
      final boolean showHTML) {

    this.config = config;
    this.reportConfig = reportConfig;
    this.helperResult = helperResult;
    this.showHTML = showHTML;
    this.configuration = new Configuration(Configuration.VERSION_2_3_23);
    this.configuration.setDefaultEncoding("UTF-8");
    this.configuration.setClassForTemplateLoading(HtmlOutput.class, "/");
    // Rethrowing makes template errors reach dump as TemplateException, where they are printed;
    // logging is turned off below so they are not reported twice.
    this.configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    this.configuration.setLogTemplateExceptions(false);
    // The wrapper is built for the configuration's own compatibility version, which here is
    // 2.3.23.
    this.objectWrapper = new CustomObjectWrapper(configuration.getIncompatibleImprovements());
  }

  @Override
  public boolean dump(final ReportData data) {

    MPTSAppInfo notificationServices =
        helperResult.getAppInfos().get("com.facebook.services");
    // This feeds the template flag below: an empty string when that app is present and MANDATORY,
    // otherwise "na".
    boolean shouldPreloadNotificationServices =
        notificationServices != null
            && notificationServices.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;
    // Starts from a copy of the log, so the puts below leave the report data untouched; a log
    // entry with the same key is overwritten.
    Map<String, Object> result = new HashMap<>(data.getLog());
    result.put("items", data.getTableRows()); // $NON-NLS-1$
    result.put("should_preload_notification_services", shouldPreloadNotificationServices ? "" : "na");
    result.put("expected_partner_id", config.getPartnerId()); // $NON-NLS-1$
    result.put("version", MPTSConstants.VERSION_STRING); // $NON-NLS-1$
    result.put("datetime", formatter.format(reportConfig.getDate())); // $NON-NLS-1$
    // Stored as the string "true" or "false", not as a boolean.
    result.put(
        "should_preload_fblite",
        String.valueOf(MPTSUtils.shouldPreloadLite(helperResult.getDeviceInfo().getRamSize())));

    Template template;
    try {
      template = configuration.getTemplate(TEMPLATE_FILE_NAME);
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("Error : could not read html report template"); // $NON-NLS-1$
      return false;
    }
    File htmlFile = reportConfig.createFile(".html"); // $NON-NLS-1$
    if (htmlFile == null) {
      System.out.println("Error : could not write html report file"); // $NON-NLS-1$
      return false;
    }
    try (FileWriter fw = new FileWriter(htmlFile)) {
      template.process(result, fw, objectWrapper);
      // The browser is opened only after the template was processed without error.
      maybeShowHtml(htmlFile);
      return true;
    } catch (TemplateException e) {
      e.printStackTrace();
      System.out.println("Error : html report com is invalid"); // $NON-NLS-1$
    } catch (IOException e) {
      System.out.println("Error : could not write html report file"); // $NON-NLS-1$
    }
    return false;
  }

  private void maybeShowHtml(final File file) {

    if (!showHTML) {
      return;
    }

    try {
      Desktop.getDesktop().browse(file.toURI());
    } catch (IOException e) {
      System.out.println("Could not open html report" + System.lineSeparator());
    }
  }
}
