/*
 * Starts or wraps an external process and reads its stdout and stderr on the given executor, each
 * as a future list of lines. close destroys the process and does not wait for it.
 */
package com.facebook.mpts.adb;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A wrapper to capture both the success and error output of a given process.
 */
public class ExecCommand implements Closeable {
  private final ExecutorService executorService;
  private final Process process;

  ExecCommand(ExecutorService executorService, String... command)
      throws IOException {
    // Runtime.exec starts the process right away from the argument array, without a shell.
    this(executorService, Runtime.getRuntime().exec(command));
  }

  @VisibleForTesting
  ExecCommand(ExecutorService executorService, Process process) {
    this.executorService = executorService;
    this.process = process;
  }

  @Override
  public void close() {
    process.destroy();
  }

  public Future<ImmutableList<String>> getOutput() {
    return create(process.getInputStream());
  }

  public Future<ImmutableList<String>> getError() {
    return create(process.getErrorStream());
  }

  /**
   * Each stream is read by its own executor task, so stdout and stderr can drain at the same time.
   * The future completes at end of stream; a read IOException surfaces as an ExecutionException.
   */
  private Future<ImmutableList<String>> create(InputStream inputStream) {
    return executorService.submit(() -> {
      List<String> output = new ArrayList<>();
      try (BufferedReader isr = new BufferedReader(new InputStreamReader(inputStream))) {
        String line;
        while ((line = isr.readLine()) != null) {
          output.add(line);
        }
      }

      return ImmutableList.copyOf(output);
    });
  }
}
