/*
 * Runs adb subcommands through the injected command factory and parses their output lines into
 * device serials or a version string. runCommand puts "adb" in front of the arguments and writes
 * the command and each output line to the debugger. It turns any exception into an empty list.
 * listConnectedDevices and getVersion both build on it.
 */
package com.facebook.mpts.adb

import com.facebook.mpts.debugger.Debugger
import com.google.common.annotations.VisibleForTesting
import java.util.regex.Pattern

class AdbClient(
    private val execCommandFactory: ExecCommandFactory,
    private val debugger: Debugger,
) {
  companion object {
    /**
     * Matches a dotted number with two or more parts at the end of a line, e.g. "1.0.41" in
     * "Android Debug Bridge version 1.0.41".
     */
    private val ADB_VERSION_PATTERN: Pattern =
        Pattern.compile("\\d+(?:\\.\\d+)+$", Pattern.CASE_INSENSITIVE)

    @VisibleForTesting const val ADB_DEVICE_COMMAND_OUTPUT_FIRST_LINE = "List of devices attached"
  }

  /** @return a list of serial numbers for all connected devices */
  fun listConnectedDevices(): List<String> = runCommand("devices").let {
    val result = mutableListOf<String>()
    // Output whose first line isn't this header yields no devices; each later line gives its text
    // before the first tab, e.g. "emulator-5554\tdevice" gives "emulator-5554", and blank lines
    // are skipped.
    if (!it.isNullOrEmpty() && it[0].startsWith(ADB_DEVICE_COMMAND_OUTPUT_FIRST_LINE)) {
      for (i in 1 until it.size) {
        val device = it[i].split("\t".toRegex()).getOrNull(0).orEmpty()
        if (device.isNotEmpty()) {
          result.add(device)
        }
      }
    }
    return@let result
  }

  /** @return the version number from the output of 'adb version', or an empty string */
  fun getVersion(): String =
      runCommand("version")
          .map { ADB_VERSION_PATTERN.matcher(it) }
          .firstOrNull { it.find() }
          ?.group(0)
          .orEmpty()

  fun runCommand(vararg command: String): List<String> {
    val cmd = arrayOf("adb") + command
    debugger.write(cmd.joinToString(" "))

    var output: List<String>? = null
    try {
      // use closes the command after its output is read, even when reading throws.
      execCommandFactory.create(*cmd).use {
        output = it.output.get()
        output?.forEach { line -> debugger.write(line) }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // A null output becomes an empty list, so callers never see null.
    return output?.toList().orEmpty()
  }
}
