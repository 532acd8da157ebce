/*
 * Makes sure the expected version of the helper APK is on the device through adb. setup finds the
 * release or dev package and reads its version name. Unless installation is skipped and that
 * version already matches, it uninstalls whatever was found and installs mptshelper.apk from the
 * given folder. tearDown removes the found package unless installation is skipped, and a missing
 * APK or failed install surfaces as IllegalStateException.
 */
package com.facebook.mpts.helper;

import com.facebook.mpts.adb.AdbConnection;

import java.io.File;
import java.io.IOException;
import java.util.stream.Stream;

/**
 * Install android APK.
 */
public class HelperInstallerImpl implements HelperInstaller {
  private static final String HELPER_PKG_NAME = "com.facebook.mptshelper";
  private static final String HELPER_PKG_NAME_DEV = "com.facebook.mptshelper.dev";
  private static final String HELPER_APK_NAME = "mptshelper.apk";
  private static final String HELPER_APP_VERSION = "2.8.2";
  private final AdbConnection adbConnection;
  private final File file;
  private final String device;
  private final boolean skipInstallation;

  public HelperInstallerImpl(
      AdbConnection adbConnection, File file, String device, boolean skipInstallation) {
    this.adbConnection = adbConnection;
    this.file = file;
    this.device = device;
    this.skipInstallation = skipInstallation;
  }

  /**
   * The release package is checked first, so it wins when both are installed; an empty string
   * means neither was found.
   */
  private String getInstalledPackageName() {
    return Stream.of(HELPER_PKG_NAME, HELPER_PKG_NAME_DEV)
        .filter(adbConnection::isAppInstalled)
        .findFirst()
        .orElse("");
  }

  /**
   * An empty package name yields an empty version without querying adb.
   */
  private String getVersionName(String packageName) {
    return packageName.length() <= 0 ? "" : adbConnection.getVersionName(packageName);
  }

  @Override
  public void setup() throws IllegalStateException, IOException {
    String installedPackageName = getInstalledPackageName();
    String versionName = getVersionName(installedPackageName);
    boolean versionMatch = HELPER_APP_VERSION.equals(versionName);

    // Both conditions are needed: with the flag set but version 2.8.1 or no helper installed, the
    // code still uninstalls and installs.
    if (skipInstallation && versionMatch) {
      return;
    }

    boolean uninstalled = uninstallApk(installedPackageName);
    // The message appears only when a known, different version was removed; a matching version
    // with the flag off is reinstalled silently.
    if (uninstalled && !"".equals(versionName) && !versionMatch) {
      System.out.println(
          "Uninstalled helper app due to incompatible version v"
              + versionName
              + "..."
              + System.lineSeparator());
    }

    installApk();
  }

  @Override
  public void tearDown() {
    if (skipInstallation) {
      return;
    }

    // Nothing installed, or a failed uninstall, ends quietly without the message.
    if (!uninstallApk(getInstalledPackageName())) {
      return;
    }

    System.out.println("Uninstalled helper app..." + System.lineSeparator());
  }

  private void installApk() throws IllegalStateException, IOException {
    // check that the helper app apk exists in the given folder
    File helperApkFile = new File(file, HELPER_APK_NAME);
    if (!(helperApkFile.exists() && helperApkFile.isFile())) {
      System.err.println("Could not find helper apk, quitting..." + System.lineSeparator());
      throw new IllegalStateException("Invalid file");
    }

    System.out.println("Installing helper app..." + System.lineSeparator());
    String helperAppPath;
    try {
      // The canonical path gives adb an absolute path even when the folder was given relatively;
      // an IOException is logged and rethrown.
      helperAppPath = helperApkFile.getCanonicalPath();
    } catch (IOException e) {
      System.err.println("Could not get helper apk path, quitting..." + System.lineSeparator());
      throw e;
    }

    if (!adbConnection.installApp(helperAppPath)) {
      System.out.println(
          "Could not install helper apk, skipping device " + device + "..." + System.lineSeparator());
      throw new IllegalStateException("Fail to install helper apk");
    }
  }

  private boolean uninstallApk(String packageName) {
    // Short-circuits so a null or empty name, meaning nothing was found, never reaches adb and
    // counts as not uninstalled.
    return packageName != null && packageName.length() > 0 && adbConnection.uninstallApp(packageName);
  }
}
