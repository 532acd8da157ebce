package com.facebook.mpts.helper;

import java.io.IOException;

/**
 * Installation of android app for running helper tests
 */
public interface HelperInstaller {
  /**
   * Install helper app
   */
  void setup() throws IllegalStateException, IOException;

  /**
   * Remove helper app
   */
  void tearDown();
}
