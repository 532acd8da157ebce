/*
 * Computes check FBC_5, which asks whether preloaded consumer app icons sit on the home screen
 * pages their contract names. execute drives the device over adb: it shows the home screen and
 * scans it, then returns home, swipes right and scans the next page. Each scan gives a map whose
 * keys are looked up with the labels in PLACEMENT_NAME and whose values are used as folder names.
 * getCorrectAndIncorrectPlacementString compares each in-scope app's contracted placement against
 * both maps and returns four parallel lists. execute logs these lists and builds the HTML row. A
 * SecurityException during scanning is flagged as an error with a usb-debugging hint; the other
 * caught scan exceptions just leave the unread pages empty.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.common.report.JsonTestReportWriter;
import com.facebook.mpts.common.report.html.data.TableDataBuilder;
import com.facebook.mpts.common.report.html.data.TableDataDetailStyle;
import com.facebook.mpts.common.report.html.text.TableText;
import com.facebook.mpts.common.report.html.text.TableTextBuilder;
import com.facebook.mpts.common.report.html.text.TableTextLineMark;
import com.facebook.mpts.locale.LocaleConfig;
import com.facebook.mpts.tol.TestObject;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppPreloadIconPlacement;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

class FBC05 implements TestObject {
  /**
   * Maps a package to the label used as a key in the scanned page maps. Two packages share "lite",
   * so both match the same icon. Unlisted packages are looked up with "".
   */
  private static final Map<String, String> PLACEMENT_NAME = ImmutableMap.
      <String, String>builder()
      .put("com.facebook.katana", "facebook")
      .put("com.facebook.lite", "lite")
      .put("com.instagram.android", "instagram")
      .put("com.whatsapp", "whatsapp")
      .put("com.facebook.orca", "messenger")
      .put("com.facebook.mlite", "lite")
      .build();
  /**
   * Log keys for the result, the two placement lists and the error flag.
   */
  private static final String NAME = "FBC_5";
  private static final String CORRECT_ICON_PLACEMENT = "consumer_apps_with_correct_icon_placement";
  private static final String WRONG_ICON_PLACEMENT = "consumer_apps_with_wrong_icon_placement";
  private static final String ICON_PLACEMENT_ERROR = "consumer_apps_icon_placement_error";

  private final AdbConnection adbConnection;
  private final MPTSHelperResult helperResult;
  private final LocaleConfig localeConfig;
  /**
   * Built once per instance, sharing the same adb connection and label map.
   */
  private final IconPlacementHelper iconPlacementHelper;

  FBC05(AdbConnection adbConnection,
      MPTSHelperResult helperResult,
      LocaleConfig localeConfig) {
    this.adbConnection = adbConnection;
    this.helperResult = helperResult;
    this.localeConfig = localeConfig;
    this.iconPlacementHelper = new IconPlacementHelper(adbConnection, PLACEMENT_NAME);
  }

  @Override
  public void execute(JsonTestReportWriter jsonTestReportWriter) {
    System.out.println("Checking icon placements" + "..." + System.lineSeparator());
    boolean isError = false;
    // The empty defaults let the list building below run even after a failed scan. If the first
    // scan throws, the swipe and the second scan never happen.
    Map<String, String> firstPage = Collections.emptyMap();
    Map<String, String> secondPage = Collections.emptyMap();
    try {
      // Starting from the home screen makes the first scan read the page counted as page 1.
      adbConnection.showHomeScreen();
      firstPage = iconPlacementHelper.scanIconPlacementForCurrentPage(
          localeConfig.iconPlacementFolders, "");
      // back to the home screen, then swipe over to the next page.
      adbConnection.showHomeScreen();
      adbConnection.showHomeScreen();
      // Moving right from the home screen gives the page that is reported as "home+1".
      adbConnection.swipeRight();
      secondPage = iconPlacementHelper.scanIconPlacementForCurrentPage(
          localeConfig.iconPlacementFolders, "");
    } catch (IOException | SAXException | ParserConfigurationException ignored) {
      // scan failures leave the pages that weren't read empty.
    } catch (SecurityException ignored) {
      // reported as an error in the log and the report detail.
      isError = true;
    }
    // Order of the lists: plain correct, pretty correct, plain incorrect, pretty incorrect. These
    // indices must match the array built in getCorrectAndIncorrectPlacementString.
    List<String>[] correctAndIncorrectPlacement =
        getCorrectAndIncorrectPlacementString(firstPage, secondPage);
    List<String> correctPlacement = correctAndIncorrectPlacement[0];
    List<String> prettyCorrectPlacement = correctAndIncorrectPlacement[1];
    List<String> incorrectPlacement = correctAndIncorrectPlacement[2];
    List<String> prettyIncorrectPlacement = correctAndIncorrectPlacement[3];
    String fbc5;
    if (incorrectPlacement.isEmpty() && correctPlacement.isEmpty()) {
      // don't check this if the list of consumer apps are empty.
      fbc5 = "na";
    } else {
      // Any single misplaced app makes the result "false".
      fbc5 = Boolean.toString(incorrectPlacement.size() <= 0);
    }
    jsonTestReportWriter.putLog(NAME, fbc5);
    jsonTestReportWriter.putLog(CORRECT_ICON_PLACEMENT, String.join(",", correctPlacement));
    jsonTestReportWriter.putLog(WRONG_ICON_PLACEMENT, String.join(",", incorrectPlacement));
    // The error flag is logged apart from the result, so a SecurityException does not by itself
    // decide FBC_5.
    jsonTestReportWriter.putLog(ICON_PLACEMENT_ERROR, String.valueOf(isError));
    if (Boolean.FALSE.toString().equals(fbc5)) {
      jsonTestReportWriter.incrementWarningCount();
    }

    TableText title = TableTextBuilder.singleLine(
        Utils.getMarker(fbc5, TableTextLineMark.WARNING_MARK),
        String.format("%s: Preinstalled consumer apps icon placement as in contract", NAME));
    TableDataBuilder dataBuilder = TableDataBuilder.of(title);
    TableDataDetailStyle style = TableDataDetailStyle.DEFAULT;
    TableText detail;
    // The error message takes precedence over both placement lists in the detail.
    if (isError) {
      detail = TableTextBuilder.singleLine(
          TableTextLineMark.INFO_MARK,
          "Looks like you haven't enable usb debugging in security settings of developer options."
              + " Please enable and rerun.");
    } else if (incorrectPlacement.isEmpty() && correctPlacement.isEmpty()) {
      // This branch is reached only when no app was in scope, which is why the NA style is chosen
      // here.
      detail = TableTextBuilder.singleLine(
          TableTextLineMark.BELL_SLASH, "All consumer apps icon placement verified");
      style = TableDataDetailStyle.NA;
    } else {
      TableTextBuilder textBuilder = TableTextBuilder.of();
      // The incorrect line goes in first so that addCorrectPlacementTextLine can use lines() to
      // pick its header.
      addIncorrectPlacementTextLine(textBuilder, prettyIncorrectPlacement);
      addCorrectPlacementTextLine(textBuilder, prettyCorrectPlacement);
      detail = textBuilder.build();
    }
    dataBuilder.addDetail(style, detail);
    jsonTestReportWriter.addTableRowItem(dataBuilder.build());
  }

  /**
   * All misplaced apps are joined into a single info line, with no separate list items. An empty
   * list adds nothing.
   */
  private void addIncorrectPlacementTextLine(TableTextBuilder textBuilder, List<String> placements) {
    if (placements.size() <= 0) {
      return;
    }
    textBuilder.addLine(
        TableTextLineMark.INFO_MARK,
        String.format("Looks like %s are not placed on home screen as per contract." +
            " Please verify manually. Ignore this warning if they are placed as per contract.",
            String.join(", ", placements)));
  }

  /**
   * If nothing precedes it, the header says all placements were verified. If the incorrect line
   * exists and some apps are correct, the header is the shorter "Verified" line. Correct entries
   * then follow as capitalized list items.
   */
  private void addCorrectPlacementTextLine(TableTextBuilder textBuilder, List<String> placements) {
    if (textBuilder.lines() <= 0) {
      textBuilder.addLine(
          TableTextLineMark.GREEN_MARK, "All consumer apps icon placement verified");
    } else if (placements.size() > 0) {
      textBuilder.addLine(
          TableTextLineMark.GREEN_MARK, "Verified consumer apps icon placement.");
    }
    for (String placement : placements) {
      textBuilder.addList(StringUtils.capitalize(placement));
    }
  }

  /**
   * System apps are skipped. Mandatory apps are checked whether or not they are installed, and
   * other preloaded apps only when installed. Only HOME_SCREEN and HOME_SCREEN_PLUS_1 placements
   * are checked.
   */
  private List<String>[] getCorrectAndIncorrectPlacementString(Map<String, String> firstPage,
                                                               Map<String, String> secondPage) {
    List<String> correctPlacement = new ArrayList<>();
    List<String> prettyCorrectPlacement = new ArrayList<>();
    List<String> incorrectPlacement = new ArrayList<>();
    List<String> prettyIncorrectPlacement = new ArrayList<>();
    for (MPTSAppInfo appInfo : helperResult.getAppInfos().values()) {
      String packageName = appInfo.getPackageName();
      if (appInfo.getAppType() == MPTSAppType.SYSTEM) {
        continue;
      }
      boolean isInstalledOrMandatory = appInfo.getPreloadOption() == MPTSAppPreloadOption.MANDATORY
          || (appInfo.getPreloadOption() != MPTSAppPreloadOption.NO_PRELOAD
          && appInfo.isInstalled());
      boolean isHomePlus1 = appInfo.getIconPlacement()
          == MPTSAppPreloadIconPlacement.HOME_SCREEN_PLUS_1;
      boolean isHomeOrHomePlus1 = appInfo.getIconPlacement()
          == MPTSAppPreloadIconPlacement.HOME_SCREEN || isHomePlus1;
      if (isInstalledOrMandatory && isHomeOrHomePlus1) {
        // A package missing from PLACEMENT_NAME is looked up under "", so it matches only if a
        // scan returned that key.
        String placementName = PLACEMENT_NAME.getOrDefault(packageName, "");
        String appName = appInfo.getName();
        String prettyName = appInfo.getPrettyName();
        boolean contains = false;
        // An app that is not found keeps its bare name, with no location suffix.
        String placement = appName;
        String prettyPlacement = prettyName;
        boolean firstPageContain = firstPage.containsKey(placementName);
        boolean secondPageContain = secondPage.containsKey(placementName);
        // Page 1 satisfies either placement, but page 2 counts only for HOME_SCREEN_PLUS_1.
        // Example: a HOME_SCREEN app seen only on page 2 is listed as incorrect.
        if (firstPageContain) {
          contains = true;
          placement = getAppPlacementInfo(appName, placementName, 1, firstPage);
          prettyPlacement = getAppPlacementInfo(prettyName, placementName, 1, firstPage);
        } else if (isHomePlus1 && secondPageContain) {
          contains = true;
          placement = getAppPlacementInfo(appName, placementName, 2, secondPage);
          prettyPlacement = getAppPlacementInfo(prettyName, placementName, 2, secondPage);
        }
        (contains ? correctPlacement : incorrectPlacement).add(placement);
        (contains ? prettyCorrectPlacement : prettyIncorrectPlacement).add(prettyPlacement);
      }
    }
    return new List[]{
        correctPlacement, prettyCorrectPlacement, incorrectPlacement, prettyIncorrectPlacement
    };
  }

  /**
   * page 1 gives "home" and page 2 gives "home+1". Example: name "App", page 2, folder "Tools"
   * gives "App - home+1 ( folder name: Tools )". An empty folder drops the part in parentheses.
   */
  private String getAppPlacementInfo(String name,
                                     String placementAppName,
                                     int page,
                                     Map<String, String> pageApps) {
    String folder = pageApps.get(placementAppName);
    String homeName = page > 1 ? String.format("+%d", page - 1) : "";
    if (folder.length() <= 0) {
      return String.format("%s - home%s", name, homeName);
    }
    return String.format(
        "%s - home%s ( folder name: %s )",
        name,
        homeName,
        folder);
  }
}
