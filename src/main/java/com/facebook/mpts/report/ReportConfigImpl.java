/*
 * Derives where one device's report files go: a base name from manufacturer, model and timestamp,
 * an output folder, and a temporary folder for intermediate JSON. All three are fixed in the
 * constructor; createFile creates the output folder when it is called and returns a file inside
 * it.
 */
package com.facebook.mpts.report;

import com.facebook.mpts.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportConfigImpl implements ReportConfig {
  private static final String FILENAME_POSTFIX = "_mpts-log";
  private final Date date;
  private final File base;
  private final String fileName;
  private final File outputFolder;
  private final File tempFolder;

  /**
   * Null becomes "", so a missing manufacturer gives a name starting with "_".
   */
  private static String cleanDeviceInfoString(final String deviceInfo) {
    if (deviceInfo == null) {
      return "";
    }

    return deviceInfo.replaceAll(" ", "-");
  }

  /**
   * For manufacturer "Acme" and model "X 1" the name is "Acme_X-1_" + yyyyMMdd-HHmmss +
   * "_mpts-log"; Locale.US keeps the digits ASCII whatever the default locale is.
   */
  private static String createFileName(
      final String manufacturer, final String model, final Date date) {
    return manufacturer
        + "_"
        + model
        + "_"
        +
        // Add date string to file name
        new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(date)
        //  Append a string to created file name
        + FILENAME_POSTFIX;
  }

  private static File createOutputFolder(
      final String logFilePath, final File base, final String model) {
    // An explicit log path replaces the base/model folder entirely.
    return logFilePath != null ? new File(logFilePath) : new File(base, model);
  }

  /**
   * If the system temp directory cannot be used, the fallback is a folder named after the report
   * inside the output folder, which is not created here.
   */
  private static File createTempDirectory(final String fileName, final File backupLocation) {
    try {
      return Files.createTempDirectory(fileName).toFile();
    } catch (IOException e) {
      return new File(backupLocation, fileName);
    }
  }

  public ReportConfigImpl(
      final Date date,
      final File base,
      String model,
      String manufacturer,
      final String logFilePath) {
    // Clean device information strings and replace spaces with hyphens
    model = cleanDeviceInfoString(model);
    manufacturer = cleanDeviceInfoString(manufacturer);

    this.date = date;
    this.base = base;
    this.fileName = createFileName(manufacturer, model, date);
    this.outputFolder = createOutputFolder(logFilePath, base, model);
    // Must run after outputFolder is set, because the fallback temp location is built from it.
    this.tempFolder = createTempDirectory(this.fileName, this.outputFolder);
  }

  @Override
  public Date getDate() {
    return this.date;
  }

  @Override
  public File createFile(final String extension) {
    // Returns null when the folder cannot be ensured; the extension is appended as given, so
    // callers pass the dot, e.g. ".txt" gives fileName + ".txt".
    if (!FileUtils.ensureDirectoryExist(this.outputFolder)) {
      return null;
    }

    return new File(this.outputFolder, fileName + extension);
  }

  @Override
  public File getJsonPath() {
    return this.tempFolder;
  }

  @Override
  public File getBasePath() {
    return this.base;
  }
}
