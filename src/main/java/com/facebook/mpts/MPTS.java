/*
 * Runs a command-line test suite that checks the packages preloaded on connected Android devices
 * over adb and writes a report per device. main finds the folder holding the running code, parses
 * arguments, opens a debug log and hands off to execute. execute loads the config and then walks
 * each device. For each one it collects helper results into a mutable string map, adds on-device
 * checks and pass/fail keys from doCorrectnessCheck, then runs the test object lists into a
 * report. Two static flags set from the device API level in execute must be set before
 * doCorrectnessCheck reads them.
 */
package com.facebook.mpts;

import com.facebook.mpts.adb.AdbClient;
import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.adb.ExecCommandFactoryImpl;
import com.facebook.mpts.appbyprop.AppByProp;
import com.facebook.mpts.appbyprop.AppByPropImpl;
import com.facebook.mpts.common.CommonUtils;
import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.common.config.ConfigManagerImpl;
import com.facebook.mpts.common.report.JsonReportImpl;
import com.facebook.mpts.debugger.Debugger;
import com.facebook.mpts.helper.Helper;
import com.facebook.mpts.helper.HelperImpl;
import com.facebook.mpts.helper.HelperInstaller;
import com.facebook.mpts.helper.HelperInstallerImpl;
import com.facebook.mpts.locale.LocaleConfig;
import com.facebook.mpts.locale.LocaleManager;
import com.facebook.mpts.permission.PermissionManager;
import com.facebook.mpts.permission.PermissionManagerImpl;
import com.facebook.mpts.report.Report;
import com.facebook.mpts.report.ReportConfig;
import com.facebook.mpts.report.ReportConfigImpl;
import com.facebook.mpts.report.ReportImpl;
import com.facebook.mpts.report.ReportResult;
import com.facebook.mpts.report.html.HtmlOutput;
import com.facebook.mpts.report.log.LogOutput;
import com.facebook.mpts.tol.TestObjectList;
import com.facebook.mpts.tol.fbc.FBC;
import com.facebook.mpts.tol.fbt.FBT;
import com.facebook.mpts.tol.mfa.MFA;
import com.facebook.mpts.util.LayoutDumpException;
import com.facebook.mpts.util.MPTSUtils;
import com.facebook.mpts.xplat.MPTSAppInfo;
import com.facebook.mpts.xplat.MPTSAppInfoArguments;
import com.facebook.mpts.xplat.MPTSAppPreloadOption;
import com.facebook.mpts.xplat.MPTSAppType;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.common.base.Splitter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiConsole;

/**
 * Holds only static state and methods. The two allowlist flags are rewritten for every device, so
 * they describe only the device currently being checked.
 */
public class MPTS {
  /**
   * Shared by the adb command factory and the debugger, and shut down in main's finally block so
   * its worker threads do not outlive the run.
   */
  private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();
  private static final String ARG_HELP = "help";
  private static final String ARG_LOG_FILE = "logfile";
  private static final String ARG_SHOW_HTML = "show-html";
  private static final String ARG_SKIP_BOOT_COUNT_CHECK = "skip-boot-count-check";
  private static final String ARG_SKIP_INSTALLING_HELPER = "skip-installing-helper";
  private static final String ARG_DEBUG = "debug";
  private static final String RESTRICTED_MODE = "restricted-mode";
  private static final String SKIP_ENTER_AT_START = "skip-precheck";
  private static final String ARG_DEVICE_LIST = "devices";
  public static final int ANDROID_N = 24;
  public static final int ANDROID_O = 26;
  public static final int ANDROID_P = 28;
  public static final int ANDROID_R = 30;
  /**
   * A boot count above this value means the device has been restarted too often since reset. For
   * example, a count of 3 skips the device unless the skip-boot-count-check argument is present.
   */
  private static final int MAX_BOOT_COUNT_ALLOWED = 2;
  /**
   * Set in execute from the device API level (true from ANDROID_P up) and read later by
   * doCorrectnessCheck to decide between a real result and "na".
   */
  private static boolean shouldCheckAppStandbyAllowlist;
  private static boolean shouldCheckHiddenapiAllowlist;

  /**
   * Compared as a Maven ComparableVersion rather than as text, so "1.0.9" sorts below "1.0.40"
   * even though it is larger as a string.
   */
  private static final String MINIMUM_ADB_VERSION = "1.0.40";

  /**
   * Throwables from execute are written to the debugger instead of escaping. Only a failure while
   * setting up the debugger or console can reach the finally block without being logged.
   */
  public static void main(final String[] args) throws IOException {
    try {
      final File containingFolder;
      try {
        // Resolves the jar or class folder that this code runs from, so its parent can serve as
        // the base for the debug log, the helper install and the reports, whatever the working
        // directory is.
        containingFolder =
            new File(MPTS.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile();
      } catch (final URISyntaxException e) {
        System.err.println("Could not get current path, quitting..." + System.lineSeparator());
        return;
      }

      // Argument presence matters more than value: most options are tested with containsKey, so a
      // bare flag like debug is enough.
      final Map<String, String> argMap = CommonUtils.parseArgs(args);

      final Debugger debugger =
          Debugger.Companion.create(
              argMap.containsKey(ARG_DEBUG), containingFolder, EXECUTOR_SERVICE);
      // Installs the ANSI-aware console so that the colour markup rendered in printReportResult
      // also shows correctly on consoles without native ANSI support.
      AnsiConsole.systemInstall();

      debugger.write(
          "Operating System= "
              + System.getProperty("os.name")
              + " version= "
              + System.getProperty("os.version")
              + " arch= "
              + System.getProperty("os.arch"));
      debugger.write("Java version= " + System.getProperty("java.version"));
      debugger.write("Executed path= " + System.getProperty("user.dir"));

      // Catching Throwable here lets debugger.close run after a failure. Without it the debug log
      // could be left unflushed when an error escapes execute.
      try {
        execute(containingFolder, argMap, debugger);
      } catch (final Throwable t) {
        debugger.write(t);
      }

      debugger.close();
    } finally {
      EXECUTOR_SERVICE.shutdownNow();
      AnsiConsole.systemUninstall();
    }
  }

  /**
   * Runs the whole suite. An early return ends the run for all devices, while continue skips only
   * the current device.
   */
  private static void execute(
      final File containingFolder, final Map<String, String> argMap, final Debugger debugger) {
    System.out.println("Meta Preload Test Suite 2.8.2");
    System.out.println(
        "Copyright 2004-present Meta. All Rights Reserved." + System.lineSeparator());

    final AdbClient adbClient = new AdbClient(new ExecCommandFactoryImpl(EXECUTOR_SERVICE), debugger);

    // An empty version string means adb could not be queried. The run still goes on, with only a
    // notice printed.
    final String adbVersion = adbClient.getVersion();
    if (adbVersion.length() > 0) {
      System.out.println("ADB version is " + adbVersion + System.lineSeparator());
      final ComparableVersion currentADBVersion = new ComparableVersion(adbVersion);
      final ComparableVersion minADBVersion = new ComparableVersion(MINIMUM_ADB_VERSION);
      // A version below the minimum, for example "1.0.39" against "1.0.40", prints a warning but
      // does not stop the run.
      if (currentADBVersion.compareTo(minADBVersion) < 0) {
        System.err.println(String.format("MPTS might not work as expected. Minimum ADB version " +
            "supported is %s. Please update your ADB", MINIMUM_ADB_VERSION) + System.lineSeparator());
      }
    } else {
      System.out.println("Not able to detect ADB version...");
    }

    final Config config;
    final LocaleManager localeManager;
    // Any failure while loading the config or building the locale manager ends the run before any
    // device is touched.
    try {
      config = getConfig(argMap);
      localeManager = new LocaleManager();
    } catch (final Exception e) {
      e.printStackTrace();
      System.err.println("Configuration file error, quitting..." + System.lineSeparator());
      return;
    }

    final String supportedLocales = localeManager.getSupportedLocalesText();

    // Help is checked only after the config loads, because printUsage shows the restricted-mode
    // option only when the config has block fields.
    if (argMap.containsKey(ARG_HELP)) {
      printPreSteps(supportedLocales);
      printUsage(config);
      return;
    }

    // getConfig empties the block fields unless restricted-mode was passed, so a non-empty list
    // here means restricted mode is really on.
    if (config.getBlockFields().size() > 0) {
      System.out.println("Running MPTS in restricted mode...");
    }

    // Blocks on standard input until a line is entered, unless skip-precheck is given. That flag
    // is needed for unattended runs.
    if (!argMap.containsKey(SKIP_ENTER_AT_START)) {
      printPreSteps(supportedLocales);
      System.out.println(
          "If all above are met please press 'enter' key to continue..." + System.lineSeparator());
      waitForEnterKey();
    }

    final List<String> connectedDevices;
    if (argMap.containsKey(ARG_DEVICE_LIST)) {
      final String deviceList = argMap.get(ARG_DEVICE_LIST);
      // A bare devices flag with no value, or an empty one, ends the run instead of falling back
      // to auto-detection.
      if (deviceList == null || deviceList.length() == 0) {
        System.err.println("Device list cannot be empty, quitting..." + System.lineSeparator());
        return;
      }
      // The list is split on commas and each part is trimmed. For example, "A, B" becomes ["A",
      // "B"]. Serials given this way are not checked against adb before use.
      connectedDevices = Splitter.on(",").trimResults().splitToList(deviceList);
    } else {
      System.out.println("Checking connected devices..." + System.lineSeparator());
      connectedDevices = adbClient.listConnectedDevices();
      if (connectedDevices.isEmpty()) {
        System.err.println(
            "No device connected. Check if device is accessible via ADB. Alternatively check MPTS manual on environment setup.(https://partners.facebook.com/preloads/docs/mpts-manual/). quitting..."
                + System.lineSeparator());
        return;
      }
      System.out.println("Found connected devices:");
    }

    for (final String connectedDevice : connectedDevices) {
      System.out.println(connectedDevice);
    }
    System.out.println();

    for (final String connectedDevice : connectedDevices) {
      System.out.println("Checking device " + connectedDevice + "..." + System.lineSeparator());

      final AdbConnection adbConnection =
          new AdbConnection(containingFolder, connectedDevice, debugger, adbClient);
      // The locale config depends on the device's current language, so each device gets its own
      // utils instance built from it.
      final LocaleConfig localeConfig = localeManager.getLocaleConfig(adbConnection.getLocale());
      final MPTSUtils utils = new MPTSUtils(adbConnection, localeConfig);

      final String skippingDevice =
          ", skipping device " + connectedDevice + "..." + System.lineSeparator();

      // A negative value means the boot count could not be read. It is checked before the reset
      // check so that a failed read is reported as such.
      final int bootCount = adbConnection.getBootCount();
      if (bootCount < 0) {
        System.out.println("Failed to get device boot count" + skippingDevice);
        continue;
      }

      if (!argMap.containsKey(ARG_SKIP_BOOT_COUNT_CHECK) && bootCount > MAX_BOOT_COUNT_ALLOWED) {
        System.out.println("The device was not just factory reset" + skippingDevice);
        continue;
      }

      final HelperInstaller installer =
          new HelperInstallerImpl(
              adbConnection,
              containingFolder,
              connectedDevice,
              argMap.containsKey(ARG_SKIP_INSTALLING_HELPER));

      // Resolves which apps apply to this device from the config and device properties. The same
      // map is passed to the helper below.
      final AppByProp appByProp = new AppByPropImpl(config, adbConnection);

      final Map<String, MPTSAppInfoArguments> apps = appByProp.getApps();
      // Uninstalls every app marked SYSTEM before the helper is set up, so the helper reports on
      // the device as it is after this step.
      apps.values().stream().filter(it -> it.getAppType() == MPTSAppType.SYSTEM)
        .forEach(it -> adbConnection.uninstallApp(it.getPackageName()));

      final Helper helper = new HelperImpl(installer, config, adbConnection, apps);

      final Map<String, String> result;
      MPTSHelperResult helperResult = null;
      // result is assigned only inside the try. The catch block's continue is what keeps it
      // definitely assigned after the block, and tearDown in finally still runs on that path.
      try {
        helper.setup();
        result = helper.getResult();
        helperResult = helper.getHelperResult();
      } catch (final Exception e) {
        e.printStackTrace();
        System.out.println("Failed to call helper apk" + skippingDevice);
        continue;
      } finally {
        helper.tearDown();
      }

      // Must run before anything reads the notification-services entry, so the command-line
      // override decides both the on-device checks below and doCorrectnessCheck.
      helperResult = overrideNotificationServicesBasedOnExecutionArgs(helperResult, argMap);

      // Stored as text alongside the helper's keys, because the report takes the map as string
      // pairs.
      result.put("device_boot_count", String.valueOf(bootCount));

      final int apiLevel = helperResult.getDeviceInfo().getApiLevel();
      // An API level of 0 is treated as unknown. The device is skipped, since the flags below and
      // the checks that depend on the level could not be decided.
      if (apiLevel == 0) {
        System.out.println("Failed to get device api level" + skippingDevice);
        continue;
      }

      shouldCheckAppStandbyAllowlist = apiLevel >= ANDROID_P;
      shouldCheckHiddenapiAllowlist = apiLevel >= ANDROID_P;

      System.out.println(
          "Checking if Meta system apps can be disabled (updates will be uninstalled)..."
              + System.lineSeparator());
      System.out.println(
          "Please keep screen unlocked and make sure system language is "
              + supportedLocales
              + "."
              + System.lineSeparator());

      // Looked up from the overridden helper result. If the package has no entry, the services
      // checks below are skipped.
      MPTSAppInfo notificationServices = helperResult.getAppInfos().get("com.facebook.services");
      final boolean shouldPreloadNotificationServices = notificationServices != null
        && notificationServices.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;
      // A layout dump failure while checking whether an app can be disabled ends the whole run,
      // not just this device.
      try {
        if (MPTSUtils.isTrue(result, "installer_installed")) {
          result.put(
              "installer_can_be_disabled",
              String.valueOf(utils.verifyAppCanBeDisabled("com.facebook.system")));
        }

        if (MPTSUtils.isTrue(result, "appmanager_installed")) {
          result.put(
              "appmanager_can_be_disabled",
              String.valueOf(utils.verifyAppCanBeDisabled("com.facebook.appmanager")));
        }

        if (shouldPreloadNotificationServices && notificationServices.isInstalled()) {
          result.put(
              "fbns_can_be_disabled",
              String.valueOf(utils.verifyAppCanBeDisabled("com.facebook.services")));
        }
      } catch (LayoutDumpException exception) {
        System.err.println(exception.getMessage());
        System.err.println("quitting...");
        return;
      }

      // The config maps "region" to the name of a device property. An empty or missing mapping
      // leaves device_region out of the result.
      final String regionProp = config.getProps().get("region");
      if (!StringUtils.isEmpty(regionProp)) {
        result.put("device_region", adbConnection.getProperty(regionProp));
      }

      System.out.println("Checking power save mode..." + System.lineSeparator());
      // Adds the power-save and standby keys that doCorrectnessCheck later compares, such as
      // appmanager_allow_in_power_save and the *_standby_bucket entries.
      result.putAll(
          utils.verifyPowerSaveMode(
              shouldPreloadNotificationServices, shouldCheckAppStandbyAllowlist, apiLevel));

      // The privilege flags are read only from ANDROID_R up. On lower levels
      // installer_privilege_flag is never set here, so the derived check FBT_2 comes out false
      // unless the key is already in the map.
      if (apiLevel >= ANDROID_R) {
        result.put(
            "installer_privilege_flag",
            String.valueOf(adbConnection.isPrivilegedApp("com.facebook.system")));

        if (shouldPreloadNotificationServices) {
          result.put(
              "fbns_privilege_flag",
              String.valueOf(adbConnection.isPrivilegedApp("com.facebook.services")));
        }
      }

      // Must run after every on-device check above, because it derives the FBT_* keys from the
      // keys those checks stored.
      doCorrectnessCheck(result, apiLevel, helperResult, config);

      // The model and manufacturer keys are read from result here, so the helper's result has to
      // hold them before this point.
      final Report report =
          createReport(argMap, result, containingFolder, config, helperResult, debugger);
      report.addAll(result);

      // The three lists run in the fixed order FBT, FBC, MFA, all against the same report before
      // it is generated.
      final TestObjectList[] testObjectLists =
          createTestObject(adbConnection, config, helperResult, utils, localeConfig);
      for (final TestObjectList testObjectList : testObjectLists) {
        testObjectList.execute(report);
      }

      System.out.println("Saving logs..." + System.lineSeparator());
      final ReportResult reportResult = report.generate();
      // A null result means the logs could not be saved. The return stops the run, so any devices
      // left in the list are not checked.
      if (reportResult != null) {
        System.out.println(
            "Successfully saved logs for " + connectedDevice + System.lineSeparator());
        printReportResult(reportResult, connectedDevice);
      } else {
        System.err.println("Failed to save logs for " + connectedDevice + System.lineSeparator());
        return;
      }
    }
    System.out.println("Meta Preload Test Suite finished execution.");
  }

  /**
   * Returns the helper result unchanged when the services package is absent or no override was
   * given. Otherwise it returns a new result with that package's preload option replaced. The map
   * is copied first, so the map held by the original result is not modified.
   */
  private static MPTSHelperResult overrideNotificationServicesBasedOnExecutionArgs(
      MPTSHelperResult helperResult,
      Map<String, String> args) {
    if (!helperResult.getAppInfos().containsKey("com.facebook.services")) {
      return helperResult;
    }

    Map<String, MPTSAppInfo> appInfos = new HashMap<>(helperResult.getAppInfos());
    MPTSAppInfo appInfo = appInfos.get("com.facebook.services");
    MPTSAppInfo.Builder appInfoBuilder = appInfo.toBuilder();
    boolean override = args.containsKey("needs_meta_notification_services");
    // Boolean.parseBoolean accepts only "true", ignoring case, as true. So
    // needs_meta_notification_services=yes, or the flag with no value, gives NO_PRELOAD.
    appInfoBuilder.preloadOption(
      !override ? appInfo.getPreloadOption()
        : Boolean.parseBoolean(args.get("needs_meta_notification_services"))
          ? MPTSAppPreloadOption.MANDATORY : MPTSAppPreloadOption.NO_PRELOAD);

    appInfos.put("com.facebook.services", appInfoBuilder.build());

    return helperResult.toBuilder().appInfos(appInfos).build();
  }

  /**
   * Starts from the loaded config and applies the two command-line overrides. Each setter's return
   * value is reassigned, so the current config is always the one returned by the last setter.
   */
  private static Config getConfig(final Map<String, String> argMap)
      throws IOException, SecurityException {
    Config config = new ConfigManagerImpl().load();
    // Restricted mode is off by default: the config's block fields are cleared unless the
    // restricted-mode flag is present.
    if (!argMap.containsKey(RESTRICTED_MODE)) {
      config = config.setBlockFields(Collections.emptyList());
    }

    if (argMap.containsKey("partner_id")) {
      config = config.setPartnerId(argMap.get("partner_id"));
    }
    return config;
  }

  private static void printPreSteps(final String supportedLocales) {
    System.out.println("Please ensure the following steps before testing:");
    System.out.println("  1. Do factory reset for the device");
    System.out.println("  2. Set system language to " + supportedLocales);
    System.out.println("  3. Enable USB debugging");
    System.out.println("  4. Enable USB debugging in security settings" + System.lineSeparator());
  }

  /**
   * Lists the command-line options that are also defined as constants on this class, plus
   * partner_id and needs_meta_notification_services, which are given only as string literals.
   */
  private static void printUsage(final Config config) {
    System.out.println("Usage:" + System.lineSeparator());
    System.out.println("java -jar mpts.jar [options]");
    System.out.println("  options:");
    System.out.println("    --" + ARG_SHOW_HTML);
    System.out.println("      open the HTML report after the testing is finished");
    System.out.println("    --partner_id=xxx");
    System.out.println(
        "      specify the partner id should be preloaded (override the default configuration)");
    System.out.println(String.format("    --%s=true|false", "needs_meta_notification_services"));
    System.out.println(
        "      specify if Meta Notification Services should be preloaded (override the default configuration)");
    System.out.println("    --" + ARG_LOG_FILE + "=/path/to/logfile");
    System.out.println("      specify the output log file path");
    System.out.println("    --" + ARG_SKIP_INSTALLING_HELPER);
    System.out.println("      skip the installation/uninstallation of mptshelper.apk");
    System.out.println("    --" + ARG_DEBUG);
    System.out.println("      run MPTS in debug mode to produce a debuggable log file");
    System.out.println("    --" + SKIP_ENTER_AT_START);
    System.out.println("      Skips MPTS precondition check.");
    System.out.println("    --" + ARG_DEVICE_LIST + "=SERIAL_NUM1,SERIAL_NUM_2,...");
    System.out.println("      runs MPTS on specified devices.");
    if (config.getBlockFields().size() > 0) {
      System.out.println("    --" + RESTRICTED_MODE);
      System.out.println(
          "      run MPTS in restricted mode. Use this for in development/unreleased devices.");
    }
    System.out.println("    --" + ARG_HELP);
    System.out.println("      show this usage");
  }

  /**
   * Builds a report that writes to JSON, a log file, HTML and the debugger output together. The
   * file names come from the current date, the base folder and the device model and manufacturer.
   */
  private static Report createReport(
      final Map<String, String> argMap,
      final Map<String, String> result,
      final File containingFolder,
      final Config config,
      final MPTSHelperResult helperResult,
      final Debugger debugger) {
    final ReportConfig reportConfig =
        new ReportConfigImpl(
            new Date(),
            containingFolder,
            result.get("device_model"),
            result.get("device_manufacturer"),
            argMap.get(ARG_LOG_FILE));
    return new ReportImpl(
        new JsonReportImpl(reportConfig.getJsonPath()),
        reportConfig,
        new LogOutput(reportConfig, config.getBlockFields()),
        new HtmlOutput(config, reportConfig, helperResult, argMap.containsKey(ARG_SHOW_HTML)),
        debugger.getReportOutput());
  }

  /**
   * One permission manager, sized to the device API level, is shared by FBT and MFA.
   */
  private static TestObjectList[] createTestObject(
      final AdbConnection adbConnection,
      final Config config,
      final MPTSHelperResult helperResult,
      final MPTSUtils utils,
      final LocaleConfig localeConfig) {
    final PermissionManager permissionManager =
        new PermissionManagerImpl(helperResult.getDeviceInfo().getApiLevel());
    return new TestObjectList[] {
      new FBT(config, helperResult, permissionManager),
      new FBC(adbConnection, helperResult, utils, localeConfig),
      new MFA(helperResult, permissionManager)
    };
  }

  /**
   * Writes pass/fail strings for each FBT check into result. A check that does not apply to this
   * device gets "na". The checks read the static allowlist flags, so execute must set them for the
   * current device first.
   */
  private static void doCorrectnessCheck(
      final Map<String, String> result,
      final int apiLevel,
      final MPTSHelperResult helperResult,
      final Config config) {
    // MPTSUtils.isTrue is used for every key, so a key that was never written counts as not true.
    // That makes a check fail rather than throw.
    result.put(
        "FBT_1",
        String.valueOf(
            MPTSUtils.isTrue(result, "installer_installed")
                && MPTSUtils.isTrue(result, "installer_enabled")));
    result.put(
        "FBT_2",
        String.valueOf(
            MPTSUtils.isTrue(result, "installer_system_flag")
                && MPTSUtils.isTrue(result, "installer_privilege_flag")));
    result.put(
        "FBT_4",
        shouldCheckHiddenapiAllowlist
            ? String.valueOf(MPTSUtils.isTrue(result, "installer_allowlisted_for_hidden_api"))
            : "na");

    result.put(
        "FBT_5",
        String.valueOf(
            MPTSUtils.isTrue(result, "appmanager_installed")
                && MPTSUtils.isTrue(result, "appmanager_enabled")));
    // Unlike the installer check, this one passes only when the app manager has the system flag
    // and does not have the privilege flag.
    result.put(
        "FBT_6",
        String.valueOf(
            MPTSUtils.isTrue(result, "appmanager_system_flag")
                && !MPTSUtils.isTrue(result, "appmanager_privilege_flag")));

    // Applies only from ANDROID_P up. It passes when power-save reports IDLE and the standby
    // bucket is exactly "5", compared as text.
    result.put(
        "FBT_7",
        shouldCheckAppStandbyAllowlist
            ? String.valueOf(
                String.valueOf(MPTSUtils.PowerSaveMode.IDLE).equals(result.get("appmanager_allow_in_power_save"))
                    && "5".equals(result.get("appmanager_standby_bucket")))
            : "na");
    result.put(
        "FBT_8",
        shouldCheckHiddenapiAllowlist
            ? String.valueOf(MPTSUtils.isTrue(result, "appmanager_allowlisted_for_hidden_api"))
            : "na");

    final MPTSAppInfo notificationServices =
        helperResult.getAppInfos().get("com.facebook.services");
    final boolean shouldCheckNotificationServices = notificationServices != null
      && notificationServices.getPreloadOption() == MPTSAppPreloadOption.MANDATORY;
    // If the services package is not mandatory but is installed anyway, FBT_9 is "false". It is
    // "na" only when the package is neither mandatory nor installed.
    if (shouldCheckNotificationServices) {
      result.put(
        "FBT_9",
        String.valueOf(
          MPTSUtils.isTrue(result, "fbns_installed") && MPTSUtils.isTrue(result, "fbns_enabled")));
    } else if (MPTSUtils.isTrue(result, "fbns_installed")) {
      result.put("FBT_9", String.valueOf(false));
    } else {
      result.put("FBT_9", "na");
    }
    result.put(
        "FBT_10",
        shouldCheckNotificationServices
            ? String.valueOf(
            MPTSUtils.isTrue(result, "fbns_system_flag")
                && MPTSUtils.isTrue(result, "fbns_privilege_flag"))
            : "na");

    // The services package needs power-save mode ALL. From ANDROID_P up it also needs standby
    // bucket "5", and FBNS_STANDBY_CHECKED records whether the bucket took part in FBT_11.
    if (shouldCheckNotificationServices) {
      boolean powerOptimizationResult =
          String.valueOf(MPTSUtils.PowerSaveMode.ALL).equals(result.get("fbns_allow_in_power_save"));
      if (apiLevel >= ANDROID_P) {
        powerOptimizationResult =
            powerOptimizationResult && "5".equals(result.get("fbns_standby_bucket"));
        result.put("FBNS_STANDBY_CHECKED", String.valueOf(true));
      } else {
        result.put("FBNS_STANDBY_CHECKED", "na");
      }
      result.put("FBT_11", String.valueOf(powerOptimizationResult));
    } else {
      result.put("FBT_11", "na");
      result.put("FBNS_STANDBY_CHECKED", "na");
    }

    result.put("FBT_12",
        shouldCheckNotificationServices
            ? String.valueOf(MPTSUtils.isTrue(result, "fbns_permission_CHANGE_DEVICE_IDLE_TEMP_WHITELIST"))
            : "na");

    result.put("FBT_13", shouldCheckNotificationServices && shouldCheckHiddenapiAllowlist
        ? String.valueOf(MPTSUtils.isTrue(result, "fbns_allowlisted_for_hidden_api"))
        : "na");

    // Only installer and app manager are required to be disableable. The services package is added
    // to the check only when it is mandatory.
    boolean fbt15 = MPTSUtils.isTrue(result, "installer_can_be_disabled")
      && MPTSUtils.isTrue(result, "appmanager_can_be_disabled");
    if (shouldCheckNotificationServices) {
      fbt15 = fbt15 && MPTSUtils.isTrue(result, "fbns_can_be_disabled");
    }
    result.put("FBT_15", String.valueOf(fbt15));

    // Also requires at least one of facebook_installed or fblite_installed. For example, installer
    // and app manager installed with neither app present gives "false".
    boolean fbt16 = MPTSUtils.isTrue(result, "installer_installed")
            && MPTSUtils.isTrue(result, "appmanager_installed");
    if (shouldCheckNotificationServices) {
      fbt16 = fbt16
        && MPTSUtils.isTrue(result, "fbns_installed");
    }
    // Either the Facebook app or Facebook Lite must be installed
    fbt16 = fbt16
      && (MPTSUtils.isTrue(result, "facebook_installed")
      || MPTSUtils.isTrue(result, "fblite_installed"));
    result.put("FBT_16", String.valueOf(fbt16));
  }
  /**
   * The Scanner is left open because closing it would also close System.in.
   */
  private static void waitForEnterKey() {
    final Scanner scanner = new Scanner(System.in);
    scanner.nextLine();
  }

  /**
   * Prints a coloured one-line summary. For example, 1 failure and 0 warnings gives "Test failed
   * for SERIAL with 1 failure and 0 warnings". The test counts as passed whenever failCount is 0
   * or less.
   */
  private static void printReportResult(
      final ReportResult reportResult, final String connectedDevice) {
    final long failCount = reportResult.getFailCount();
    final long warningCount = reportResult.getWarningCount();
    final String result =
        String.format(
            Locale.ENGLISH,
            "Test %s for %s with @|red %d %s|@ and @|yellow %d %s|@%n",
            failCount <= 0 ? "@|bold,green passed|@" : "@|bold,red failed|@",
            connectedDevice,
            failCount,
            failCount == 1 ? "failure" : "failures",
            warningCount,
            warningCount == 1 ? "warning" : "warnings");
    // render turns the @|style text|@ markup into ANSI codes, and reset restores the default style
    // so the colours do not carry into later output.
    System.out.println(Ansi.ansi().render(result).reset());
  }
}
