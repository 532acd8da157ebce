/*
 * Starts a command line and returns it wrapped as an ExecCommand.
 */
package com.facebook.mpts.adb;

import java.io.IOException;

public interface ExecCommandFactory {
  ExecCommand create(String... command)
      throws IOException, InterruptedException;
}
