/*
 * Compares the partner id configured for the run with the one read from the device, and records
 * whether appmanager's config file is world readable and world writable. When the device reports
 * the config as verified, the check also requires the file to be world readable. Otherwise the two
 * flags are logged as "false" for a partner id read from the config file, or as "na" for any other
 * source, and the verdict is left unchanged. execute logs the flags and FBT_17, then builds an
 * HTML table row from the same values.
 */
package com.facebook.mpts.tol.fbt;

import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.common.report.html.text.TableTextLineSpan;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.facebook.mpts.xplat.MPTSPartnerId;
import com.google.common.annotations.VisibleForTesting;

/**
 * Checks appmanager's config: the on-device partner id must match the expected partner id and,
 * when the config is verified, the config file must be world readable. The world readable and
 * world writable settings are logged as well.
 */
class FBT17 implements TestObject {

    @VisibleForTesting
    static final String NAME = "FBT_17";

    @VisibleForTesting
    static final String APPMANAGER_CONFIG_FILE_WORLD_READABLE =
        "appmanager_config_file_world_readable";
  @VisibleForTesting
  static final String APPMANAGER_CONFIG_FILE_WORLD_WRITABLE =
          "appmanager_config_file_world_writable";

    @VisibleForTesting
    static final String REPORT_TITLE_FORMAT = "%s: Config file or property value is preloaded";

    @VisibleForTesting
    static final String REPORT_ON_DEVICE_PARTNER_ID_FORMAT = "On-device partner Id: %s";

    @VisibleForTesting
    static final String REPORT_EXPECTED_PARTNER_ID_FORMAT = "Expected partner Id: %s";

    @VisibleForTesting
    static final String REPORT_APP_CONFIG = "appmanager.conf is world readable";

    @VisibleForTesting
    static final String PARTNER_ID_TYPE_CONFIG_FILE = "ConfigFile";
    private final Config config;
    private final MPTSHelperResult helperResult;

    FBT17(Config config, MPTSHelperResult helperResult) {
        this.config = config;
        this.helperResult = helperResult;
    }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    final MPTSPartnerId partnerId = helperResult.getPartnerId();
    // Calls equals on the configured id, so the verdict starts from an exact, case-sensitive
    // match.
    boolean fbt17Result = config.getPartnerId().equals(partnerId.getPartnerId());

    String worldReadable = Boolean.toString(partnerId.isWorldReadable());
    String worldWritable = Boolean.toString(partnerId.isWorldWriteable());
    // Only a verified config can fail the check through the readable flag; e.g. matching ids with
    // an unreadable file give false.
    if (partnerId.isConfigVerified()) {
      fbt17Result = fbt17Result && partnerId.isWorldReadable();
    } else {
      // Config not verified: if the partner id is read from the config file, default to false
      // as the rest of the logs are not verified; otherwise report as 'NA'.
      if (PARTNER_ID_TYPE_CONFIG_FILE.equalsIgnoreCase(partnerId.getType())) {
        // The type comparison ignores case, so "configfile" also selects this branch.
        worldReadable = Boolean.FALSE.toString();
        worldWritable = Boolean.FALSE.toString();
      } else {
        // The "na" string is matched again in createHtmlReport and getMark to pick the NA style
        // and the bell mark.
        worldReadable = "na";
        worldWritable = "na";
      }
    }

    jsonTestReportWriter.putLog(APPMANAGER_CONFIG_FILE_WORLD_READABLE, worldReadable);
    jsonTestReportWriter.putLog(APPMANAGER_CONFIG_FILE_WORLD_WRITABLE, worldWritable);
    jsonTestReportWriter.putLog(NAME, String.valueOf(fbt17Result));
    // Only the readable flag reaches the HTML row; the writable flag appears only in the JSON log.
    createHtmlReport(
        fbt17Result, partnerId, config.getPartnerId(), worldReadable, jsonTestReportWriter);
  }

  /**
   * Builds a row whose title and highlighted on-device id line carry the overall verdict mark,
   * followed by an info line with the expected id and a readable line whose mark comes from
   * worldReadable.
   */
  private void createHtmlReport(
      final boolean fbt17,
      final MPTSPartnerId partnerId,
      final String expectedPartnerId,
      final String worldReadable,
      final JsonTestReportWriter jsonTestReportWriter) {
    final TableText title =
        TableTextBuilder.of()
            .addLine(getMark(fbt17), String.format(REPORT_TITLE_FORMAT, NAME))
            .build();
    final TableDataBuilder tableDataBuilder = TableDataBuilder.of(title);

    tableDataBuilder.addDetail(
        TableTextBuilder.singleLine(
            getMark(fbt17),
            TableTextLineSpan.HIGHLIGHT,
            String.format(REPORT_ON_DEVICE_PARTNER_ID_FORMAT, partnerId.getPartnerId())));
    tableDataBuilder.addDetail(
        TableTextBuilder.singleLine(
            TableTextLineMark.INFO_MARK, String.format(REPORT_EXPECTED_PARTNER_ID_FORMAT, expectedPartnerId)));

    // A "na" flag is shown with the NA detail style and the bell mark; "true" or "false" use the
    // default style with a green mark or a red cross.
    tableDataBuilder.addDetail(
        "na".equals(worldReadable) ?
            TableDataDetailStyle.NA : TableDataDetailStyle.DEFAULT,
        TableTextBuilder.singleLine(getMark(worldReadable), REPORT_APP_CONFIG));

    jsonTestReportWriter.addTableRowItem(tableDataBuilder.build());
  }

  /**
   * Any value other than exactly "true" or "false", such as "na", gets the bell mark.
   */
  private TableTextLineMark getMark(final String value) {
    if (Boolean.TRUE.toString().equals(value)) {
      return TableTextLineMark.GREEN_MARK;
    } else if (Boolean.FALSE.toString().equals(value)) {
      return TableTextLineMark.RED_CROSS;
    }

    return TableTextLineMark.BELL_SLASH;
  }

  private TableTextLineMark getMark(final boolean value) {
    return value ? TableTextLineMark.GREEN_MARK : TableTextLineMark.RED_CROSS;
  }
}
