package com.facebook.mpts.util;

/**
 * Thrown when the layout of the device's screen cannot be read.
 */
public class LayoutDumpException extends Exception {
  public LayoutDumpException(final String message) {
    super(message);
  }
}
