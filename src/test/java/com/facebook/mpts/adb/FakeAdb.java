/*
 * Builds AdbConnection objects whose commands never reach a device: create records each command
 * and answers it with a process that has already finished.
 */
package com.facebook.mpts.adb;

import com.facebook.mpts.debugger.DebuggerNoOp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Fakes only the adb process: each command the program runs gets the output that the given
 * function answers for it (its arguments after "adb -s SERIAL", joined by spaces).
 */
public class FakeAdb implements ExecCommandFactory {
  /**
   * Handed to every ExecCommand; threads are made as needed and reused across fakes.
   */
  private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

  /**
   * Holds every command in call order, so tests can check what was run.
   */
  public final List<String> commands = new ArrayList<>();
  private final Function<String, String> device;

  public FakeAdb(final Function<String, String> device) {
    this.device = device;
  }

  public AdbConnection connect() {
    return new AdbConnection(
        new File("target"), "FAKE", DebuggerNoOp.INSTANCE, new AdbClient(this, DebuggerNoOp.INSTANCE));
  }

  @Override
  public ExecCommand create(final String... command) {
    // For ["adb", "-s", "FAKE", "shell", "ls"] this gives "shell ls"; a command with fewer than
    // three elements would throw.
    final String args = String.join(" ", Arrays.asList(command).subList(3, command.length));
    commands.add(args);
    // The command is answered once, when it is created, not when its output is read.
    final String output = device.apply(args);
    return new ExecCommand(EXECUTOR_SERVICE, new Process() {
      @Override
      public OutputStream getOutputStream() {
        return new ByteArrayOutputStream();
      }

      @Override
      public InputStream getInputStream() {
        // A null answer is read as empty output, and each call gives a new stream over the same
        // text.
        return new ByteArrayInputStream(
            (output == null ? "" : output).getBytes(StandardCharsets.UTF_8));
      }

      @Override
      public InputStream getErrorStream() {
        return new ByteArrayInputStream(new byte[0]);
      }

      @Override
      public int waitFor() {
        // Every command ends at once with exit code 0.
        return 0;
      }

      @Override
      public int exitValue() {
        return 0;
      }

      @Override
      public void destroy() {}
    });
  }
}
