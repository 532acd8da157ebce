/*
 * Builds the package-name-to-app map by starting from config's fixed app list and overlaying apps
 * chosen by device properties. For each prop type in the by-prop config, it looks up that type's
 * property name, reads the property's value over the ADB connection, and adds the apps configured
 * for that value.
 */
package com.facebook.mpts.appbyprop;

import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.xplat.MPTSAppInfoArguments;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppByPropImpl implements AppByProp {
  private final Config config;
  private final AdbConnection adbConnection;

  public AppByPropImpl(Config config, AdbConnection adbConnection) {
    this.config = config;
    this.adbConnection = adbConnection;
  }

  @Override
  public Map<String, MPTSAppInfoArguments> getApps() {
    // Copies config's map so it is not modified; later puts replace entries with the same package
    // name, so property-chosen apps override base ones.
    Map<String, MPTSAppInfoArguments> apps = new HashMap<>(config.getApps());

    for (Map.Entry<String, Map<String, List<MPTSAppInfoArguments>>> entry :
        config.getAppsByProp().entrySet()) {
      String propType = entry.getKey();
      String prop = config.getProps().get(propType);
      // A prop type with no property name, or an empty one, is skipped without querying the
      // device.
      if (StringUtils.isEmpty(prop)) continue;

      String propValue = adbConnection.getProperty(prop);

      // A property value with no configured list adds nothing.
      List<MPTSAppInfoArguments> propApps =
          entry.getValue().getOrDefault(propValue, Collections.emptyList());
      for (MPTSAppInfoArguments appInfoArguments : propApps) {
        apps.put(appInfoArguments.getPackageName(), appInfoArguments);
      }
    }

    // The returned map is immutable.
    return ImmutableMap.copyOf(apps);
  }
}
