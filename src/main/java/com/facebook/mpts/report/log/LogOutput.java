/*
 * Writes the report log as a key=value text file that ends with a salted checksum, then records
 * that file's canonical path in mptslogname.txt under the base path. dump sorts the log, computes
 * the checksum over the same entries the file will hold, writes the file, and then writes the
 * pointer file; a failure at any step makes dump return false. Keys listed in blockFields are left
 * out of both the file and the checksum.
 */
package com.facebook.mpts.report.log;

import com.facebook.mpts.common.CommonUtils;
import com.facebook.mpts.report.ReportConfig;
import com.facebook.mpts.report.ReportData;
import com.facebook.mpts.report.ReportOutput;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogOutput implements ReportOutput {
  private static final String OUTPUT_VERSION = "version=2.8.2"; // $NON-NLS-1$
  // Prefix mixed into the checksum input
  private static final String SALT = "<CHECKSUM_SALT>";

  private final ReportConfig reportConfig;
  private final List<String> blockFields;

  public LogOutput(final ReportConfig reportConfig, final List<String> blockFields) {

    this.reportConfig = reportConfig;
    this.blockFields = blockFields;
  }

  @Override
  public boolean dump(final ReportData data) {

    // TreeMap orders entries by key, so the checksum and the file see them in the same order
    // whatever the log map's own order is.
    Map<String, Object> sortedResult = new TreeMap<>(data.getLog());
    String checksum = calculateChecksum(sortedResult);
    if (checksum == null) {
      System.out.println("Could not calculate checksum" + System.lineSeparator());
      return false;
    }

    // A failed write yields null, which writeUploaderPath turns into false.
    File logFile = writeLogTextFile(sortedResult, checksum);
    return writeUploaderPath(logFile);
  }

  private File writeLogTextFile(Map<String, Object> result, final String checksum) {

    File logFile = reportConfig.createFile(".txt");
    if (logFile == null) {
      return null;
    }
    try (FileWriter fw = new FileWriter(logFile)) {
      fw.write(OUTPUT_VERSION + System.lineSeparator());
      for (Map.Entry<String, Object> entry : result.entrySet()) {
        if (invalidKey(entry.getKey())) {
          continue;
        }
        fw.write(entry.getKey() + "=" + entry.getValue() + System.lineSeparator());
      }
      fw.write("checksum=" + checksum + System.lineSeparator()); // $NON-NLS-1$
    } catch (IOException e) {
      return null;
    }

    return logFile;
  }

  private boolean writeUploaderPath(File file) {

    if (file == null) {
      return false;
    }

    File logNameFile = new File(reportConfig.getBasePath(), "mptslogname.txt");
    try (FileWriter writer = new FileWriter(logNameFile)) {
      writer.write(file.getCanonicalPath());
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private String calculateChecksum(Map<String, Object> result) {
    StringBuilder sb = new StringBuilder();
    sb.append(SALT);
    sb.append(OUTPUT_VERSION);

    for (Map.Entry<String, Object> entry : result.entrySet()) {
      if (invalidKey(entry.getKey())) {
        continue;
      }
      // Entries are joined with no separator between them: after the salt and version prefix, a=1
      // and b=2 become a=1b=2.
      sb.append(entry.getKey()).append("=").append(entry.getValue());
    }
    return CommonUtils.calculateCheckSum(sb.toString());
  }

  private boolean invalidKey(final String key) {

    return isFieldRestricted(key);
  }

  private boolean isFieldRestricted(final String key) {

    return blockFields.contains(key);
  }
}
