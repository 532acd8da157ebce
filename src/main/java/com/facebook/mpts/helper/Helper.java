package com.facebook.mpts.helper;

import com.facebook.mpts.xplat.MPTSHelperResult;

import java.io.IOException;
import java.util.Map;

/**
 * Provide data source for helper test
 */
public interface Helper {
  /**
   * Installs the helper app; the result methods query that app on the device, so this must run
   * first.
   */
  void setup() throws IOException;

  Map<String, String> getResult() throws IllegalStateException, IOException;

  MPTSHelperResult getHelperResult() throws IllegalStateException, IOException;

  /**
   * Remove installed test helper apps/data from devices if needed
   */
  void tearDown();
}
