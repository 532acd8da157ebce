package com.facebook.mpts.common.utils;

import java.io.File;

public class FileUtils {
  /**
   * @return true when the folder exists or could be created
   */
  public static boolean ensureDirectoryExist(final File directory) {
    return directory.isDirectory() || directory.mkdirs();
  }

  /**
   * Remove the folder with everything in it.
   */
  public static void deleteDirectory(final File directory) {
    final File[] children = directory.listFiles();
    if (children != null) {
      for (final File child : children) {
        deleteDirectory(child);
      }
    }
    directory.delete();
  }
}
