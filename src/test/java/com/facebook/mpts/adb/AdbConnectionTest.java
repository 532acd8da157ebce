/*
 * Checks that an adb content call answering with an empty bundle gives an empty map rather than an
 * error.
 */
package com.facebook.mpts.adb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AdbConnectionTest {

  @Test
  void emptyBundleGivesNoValues() {
    final FakeAdb adb = new FakeAdb(command -> "Result: Bundle[EMPTY_PARCEL]\n");
    assertEquals(
        Map.of(),
        adb.connect().callContentProvider("content://com.facebook.mptshelper/", "verify_preload", "x"));
  }
}
