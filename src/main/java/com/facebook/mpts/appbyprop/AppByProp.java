package com.facebook.mpts.appbyprop;

import com.facebook.mpts.xplat.MPTSAppInfoArguments;

import java.util.Map;

/**
 * Keys are package names, so each package appears at most once in the result.
 */
public interface AppByProp {
  /**
   * Get map of {package_name -> appInfoArguments} based on the configuration and
   * current property value
   */
  Map<String, MPTSAppInfoArguments> getApps();
}
