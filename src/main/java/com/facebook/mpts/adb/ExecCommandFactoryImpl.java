/*
 * Creates ExecCommand instances that all share one executor for reading process output.
 */
package com.facebook.mpts.adb;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class ExecCommandFactoryImpl implements ExecCommandFactory {
  private final ExecutorService executorService;

  public ExecCommandFactoryImpl(ExecutorService executorService) {
    this.executorService = executorService;
  }

  @Override
  public ExecCommand create(String... command)
      throws IOException, InterruptedException {
    // The process is started here; failures to launch it surface as IOException.
    return new ExecCommand(executorService, command);
  }
}
