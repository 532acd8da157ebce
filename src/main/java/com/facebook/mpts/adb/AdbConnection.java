/*
 * Runs adb commands against one device and turns their text output into Java values. Each device
 * action builds its arguments and passes them to runAdbCommand, which adds "-s" and the serial
 * number before handing them to the AdbClient; the returned lines are then parsed into booleans,
 * strings, maps or a screen size. Content provider calls fall back to running a pushed shell
 * script when the direct call does not give one parseable line. Layout dumps first try streaming
 * the XML to stdout, then retry a dump and pull into containingFolder up to 50 times, logging
 * failures to the debugger.
 */
package com.facebook.mpts.adb;

import com.facebook.mpts.debugger.Debugger;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that represents a connection to a specific device. It conveniently houses actions that
 * can be invoked on an Android device.
 */
public class AdbConnection {

  public static final String SYSTEM = "system";
  public static final String SYSTEM_EXCIDLE = "system-excidle";
  /**
   * The greedy prefix makes this take the size at the end of the line, e.g. "Physical size:
   * 1080x1920" gives groups 1080 and 1920.
   */
  private static final Pattern SCREEN_SIZE_PATTERN = Pattern.compile("^.* (\\d+)x(\\d+)$");
  /**
   * Matches a pm path line that contains "package:" and ends in ".apk".
   */
  private static final Pattern INSTALLED_APK_PATH =
      Pattern.compile("^.*package:.*\\.apk$");
  /**
   * The greedy prefix picks the last "versionName=" on the line, e.g. "    versionName=1.2.3"
   * captures "1.2.3".
   */
  private static final Pattern VERSION_NAME_PATTERN = Pattern.compile("^.*versionName=(.*)$");

  private final String mSerialNumber;
  private final File containingFolder;
  private final AdbClient adbClient;
  private final Debugger debugger;

  public AdbConnection(
      File containingFolder, String serialNumber, Debugger debugger, AdbClient adbClient) {
    this.containingFolder = containingFolder;
    mSerialNumber = serialNumber;
    this.debugger = debugger;
    this.adbClient = adbClient;
  }

  /**
   * Keeps the text before the first hyphen, e.g. "fr-FR" gives "fr". It returns "en" only when
   * there is no output; an empty first line gives "".
   */
  public String getLocale() {
    final List<String> locales = runAdbCommand("shell", "getprop", "persist.sys.locale");
    if (locales != null && locales.size() > 0) {
      final String localeString = locales.get(0);
      if (localeString != null) {
        String[] splitString = localeString.split("-");
        if (splitString != null && splitString.length > 0) {
          return splitString[0];
        }
      }
    }
    return "en";
  }

  /**
   * The count is parsed only when exactly one line comes back. Any other line count, or
   * non-numeric text such as "null", gives -1.
   */
  public int getBootCount() {
    List<String> output =
        runAdbCommand("shell", "settings", "get", "global", "boot_count");
    if (output.size() == 1) {
      try {
        return Integer.parseInt(output.get(0));
      } catch (NumberFormatException e) {}
    }
    return -1;
  }

  /**
   * The "-r" flag replaces an existing install. Success means some output line contains "Success".
   */
  public boolean installApp(String apkPath) {
    List<String> output = runAdbCommand("install", "-r", apkPath);
    for (String line : output) {
      if (line.contains("Success")) {
        return true;
      }
    }
    return false;
  }

  public boolean uninstallApp(String packageName) {
    List<String> output = runAdbCommand("uninstall", packageName);
    for (String line : output) {
      if (line.contains("Success")) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any pm path line looks like an installed apk path.
   */
  public boolean isAppInstalled(String packageName) {
    List<String> output = runAdbCommand("shell", "pm", "path", packageName);
    return output.stream().anyMatch(line -> INSTALLED_APK_PATH.matcher(line).matches());
  }

  /**
   * The pipe and grep are separate arguments that the device shell joins into a pipeline. Returns
   * a matching versionName value, or "" when no line matches.
   */
  public String getVersionName(String packageName) {
    List<String> output =
        runAdbCommand("shell", "dumpsys", "package", packageName, "|", "grep", "\"versionName\"");
    return output
        .stream()
        .map(VERSION_NAME_PATTERN::matcher)
        .filter(matcher -> matcher.matches() && matcher.groupCount() == 1)
        .map(matcher -> matcher.group(1))
        .findAny()
        .orElse("");
  }

  /**
   * Every output line is logged until the first line containing "PRIVILEGED", which ends the loop.
   */
  public boolean isPrivilegedApp(String packageName) {
    debugger.write("Checking whether %s is privileged or not", packageName);
    List<String> output =
        runAdbCommand("shell", "dumpsys", "package", packageName, "|", "grep", "\"privateFlags\"");
    boolean isPrivileged = false;
    for (String line : output) {
      debugger.write(line);
      if (line.contains("PRIVILEGED")) {
        isPrivileged = true;
        break;
      }
    }
    return isPrivileged;
  }

  /**
   * Returns the first output line, or null when there is no output.
   */
  public String getProperty(String propertyName) {
    List<String> output = runAdbCommand("shell", "getprop", propertyName);
    if (output != null && output.size() > 0) {
      return output.get(0);
    }
    return null;
  }

  /**
   * Direct output is used only when it is exactly one line that parses as a Bundle result.
   * Otherwise the same call is retried through callContentProviderCompat, and a null from there is
   * passed on to the caller.
   */
  public Map<String, String> callContentProvider(String uri, String method, String arg) {
    List<String> output;
    if (arg != null) {
      output = runAdbCommand("shell", "content", "call", "--uri", uri, "--method", method, "--arg", arg);
    } else {
      output = runAdbCommand("shell", "content", "call", "--uri", uri, "--method", method);
    }

    if (output.size() != 1) {
      // fall back to running the call from a pushed shell script
      return callContentProviderCompat(uri, method, arg);
    }
    Map<String, String> result = parseContentProviderResult(output.get(0));
    return result == null ? callContentProviderCompat(uri, method, arg) : result;
  }

  /**
   * Writes the content call command to a local script named after System.nanoTime(), pushes it to
   * /data/local/tmp, runs it with sh, then deletes it on the device and locally. Returns null on
   * an IOException or when the run does not give exactly one line.
   */
  private Map<String, String> callContentProviderCompat(String uri, String method, String arg) {
    long time = System.nanoTime();
    String fileName = "tmp_" + time + ".sh";
    String tmpPath = "/data/local/tmp";

    StringBuilder command = new StringBuilder();
    command.append("content call --uri ").append(uri).append(" --method ").append(method);
    if (arg != null) {
      command.append(" --arg ").append(arg);
    }

    try {
      final File tempDirectory = Files.createTempDirectory(Long.toString(time)).toFile();
      final File shFile = new File(tempDirectory, fileName);
      try (FileWriter fw = new FileWriter(shFile)) {
        fw.write(command.toString());
      }

      // The push output is not checked; a failed push shows up as bad output from the sh run.
      runAdbCommand("push", shFile.getAbsolutePath(), tmpPath);

      final String devicePath = tmpPath + "/" + fileName;
      List<String> output = runAdbCommand("shell", "sh", devicePath);
      runAdbCommand("shell", "rm", devicePath);
      shFile.delete();
      tempDirectory.delete();

      if (output.size() != 1) {
        return null;
      }
      return parseContentProviderResult(output.get(0));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * For example, "Result: Bundle[{a=1, b=x}]" keeps "a=1, b=x" between the first '{' and the last
   * '}', giving {a=1, b=x}. Lines without the prefix give null, and a line with no '}' gives an
   * empty map.
   */
  private Map<String, String> parseContentProviderResult(String line) {
    if (!line.startsWith("Result: Bundle")) {
      return null;
    }

    Map<String, String> result = new HashMap<>();
    if (line.lastIndexOf('}') < 0) {
      return result;
    }
    // If there is no '{', indexOf returns -1, so the substring starts at index 0.
    line = line.substring(line.indexOf('{') + 1, line.lastIndexOf('}'));
    String[] kvPairs = line.split(", ");
    for (String kvPair : kvPairs) {
      // Only the text between the first and second '=' is kept, e.g. "k=a=b" maps k to "a". A pair
      // with no '=' maps its key to null.
      String[] kv = kvPair.split("=");
      if (kv.length >= 2) {
        result.put(kv[0], kv[1]);
      } else {
        result.put(kv[0], null);
      }
    }
    return result;
  }

  /**
   * Returns the first output line, or null when there is none.
   */
  public String getStandbyBucket(String packageName) {
    final List<String> output = runAdbCommand("shell", "am", "get-standby-bucket", packageName);
    return output.isEmpty() ? null : output.get(0);
  }

  /**
   * Only lines with exactly three comma-separated fields are used: the first field picks the list
   * and the second field is added to it. Other categories are skipped. Both keys are always
   * present, possibly with empty lists.
   */
  public ImmutableMap<String, ImmutableList<String>> getDeviceIdleAllowlist() {
    List<String> systemAllowlist = new ArrayList<>();
    List<String> systemExcidleAllowlist = new ArrayList<>();
    List<String> output = runAdbCommand("shell", "dumpsys", "deviceidle", "whitelist");
    for (String line : output) {
      String[] fields = line.split(",");
      if (fields.length == 3) {
        switch (fields[0]) {
          case SYSTEM:
            systemAllowlist.add(fields[1]);
            break;
          case SYSTEM_EXCIDLE:
            systemExcidleAllowlist.add(fields[1]);
            break;
        }
      }
    }
    Map<String, ImmutableList<String>> result = new HashMap<>();
    result.put(SYSTEM, ImmutableList.copyOf(systemAllowlist));
    result.put(SYSTEM_EXCIDLE, ImmutableList.copyOf(systemExcidleAllowlist));
    return ImmutableMap.copyOf(result);
  }

  /**
   * "-W" makes am start wait for the launch to finish, and "--activity-clear-task" clears the
   * existing task first.
   */
  public void openAppSetting(String packageName) {
    runAdbCommand("shell", "am", "start", "-W", "--activity-clear-task", "-a", "android.settings.APPLICATION_DETAILS_SETTINGS",
        "-d", "package:" + packageName);
  }

  /**
   * Return a String representing the XML layout of an Android application.
   */
  public String getActivityLayout() {
    // exec-out with /dev/tty sends the XML straight to stdout. The lines are joined and the dump
    // message is removed, so no file transfer is needed.
    List<String> ttyOutput = runAdbCommand("exec-out", "uiautomator", "dump", "/dev/tty");
    if (ttyOutput!= null && ttyOutput.size()> 0 && ttyOutput.get(0).contains("<?xml")){
      StringBuilder sb = new StringBuilder();
      for (String s:ttyOutput)
      {
        sb.append(s);
      }
      String result = sb.toString();
      return result.replaceAll("UI hierchary dumped to: /dev/tty", "");
    }
    List<String> output;
    String xmlFile;
    File xmlFilePulled;

    final String currentPath;
    try {
      // The pull writes into containingFolder, so its canonical path is the destination. If it
      // cannot be resolved, the method returns null.
      currentPath = containingFolder.getCanonicalPath();
    } catch (IOException e) {
      return null;
    }
    // Attempt a max of 50 times for the dump to successfully
    // give us a valid path for our activity XML file.
    // It is possible that the dump does not fail but we get err msgs (hence indexOf)
    // or that an entire xml file is returned without a path (hence indexOf > 0).
    for (int i = 0; i < 50; ++i) {
      output = runAdbCommand("shell", "uiautomator", "dump");
      // Expects one line with a path after some text, e.g. "dumped to: /sdcard/x.xml" gives
      // xmlFile "/sdcard/x.xml". A line starting with '/' has indexOf 0 and is rejected.
      if (output.size() == 1 && output.get(0).indexOf('/') > 0) {
        xmlFile = output.get(0).substring(output.get(0).indexOf('/'));
        // Download and read the XML file.
        output = runAdbCommand("pull", xmlFile, currentPath);
        // The pull counts as failed when there is no output or when its last line contains
        // "error".
        if (!output.isEmpty() && !output.get(output.size() - 1).contains("error")) {
          xmlFilePulled =
              new File(containingFolder, xmlFile.substring(xmlFile.lastIndexOf('/') + 1));
          try {
            try (FileReader reader = new FileReader(xmlFilePulled)) {
              output = read(reader);
            }
            xmlFilePulled.delete();
            // Returns the file's first line cut just after its last '>', which drops any trailing
            // text.
            return output.get(0).substring(0, output.get(0).lastIndexOf('>') + 1);
          } catch (IOException e) {
            debugger.write(e);
          }
        }
      }

      // Here output holds either the dump or the pull result, whichever step failed; its first
      // line is logged.
      if (!output.isEmpty()) {
        debugger.write(output.get(0));
      }

      debugger.write("Failed to retrieve information from the device, trying #%d", i + 1);
      // Prints one progress dot per failed attempt; the println below ends the line after all 50
      // attempts fail.
      System.out.print(".");
    }
    System.out.println();
    return null;
  }

  public void showHomeScreen() {
    // Android key code 3 is HOME; code 4, used in back(), is BACK.
    runAdbCommand("shell", "input", "keyevent", "3");
  }

  public void keepScreenOn() {
    runAdbCommand("shell", "input", "tap", "0", "200");
  }

  public void back() {
    runAdbCommand("shell", "input", "keyevent", "4");
  }

  /**
   * With a 1080x1920 screen: centres are 540 and 960, and fromX is min(594, 1080) = 594. The swipe
   * goes from (594, 960) to (0, 960) over 100 ms. Nothing happens when the size is unknown.
   */
  public void swipeRight() {
    int[] screenSize = getScreenSize();
    if (screenSize != null) {
      int width = screenSize[0];
      int widthCenterPoint = width / 2;
      int heightCenterPoint = screenSize[1] / 2;
      int fromX = Math.min((int) (widthCenterPoint * 1.1), width);
      runAdbCommand("shell", "input", "swipe", String.valueOf(fromX),
          String.valueOf(heightCenterPoint), "0", String.valueOf(heightCenterPoint), "100");
    }
  }

  public void tap(int x, int y) {
    runAdbCommand("shell", "input", "tap", String.valueOf(x), String.valueOf(y));
  }

  /**
   * Returns {width, height}, or null when wm size gives anything other than one matching line.
   */
  private int[] getScreenSize() {
    final List<String> results = runAdbCommand("shell", "wm", "size");
    if (results.size() != 1) {
      return null;
    }
    String result = results.get(0);
    Matcher matcher = SCREEN_SIZE_PATTERN.matcher(result == null ? "" : result);
    if (matcher.matches() && matcher.groupCount() == 2) {
      return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    } else {
      return null;
    }
  }

  /**
   * For example ("shell", "wm", "size") becomes ("-s", serial, "shell", "wm", "size"), so every
   * command targets this device.
   */
  private List<String> runAdbCommand(String... command) {
    String[] args = new String[command.length + 2];
    args[0] = "-s";
    args[1] = mSerialNumber;

    int i = 2;
    for (final String c : command) {
      args[i++] = c;
    }
    return adbClient.runCommand(args);
  }

  /**
   * Reads to end of stream without closing the reader; the caller's try-with-resources closes it.
   */
  private static ImmutableList<String> read(Reader reader) throws IOException {
    BufferedReader bufferedReader = new BufferedReader(reader);
    List<String> output = new ArrayList<>();

    String line;
    while ((line = bufferedReader.readLine()) != null) {
      output.add(line);
    }

    return ImmutableList.copyOf(output);
  }
}
