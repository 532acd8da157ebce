/*
 * Reads the bundled /localisation.json once, in the constructor, into a map from language key to
 * LocaleConfig. Lookups fall back to the "en" entry, and the supported-locales text joins every
 * entry's language name.
 */
package com.facebook.mpts.locale;

import com.facebook.mpts.util.MPTSUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.stream.Collectors;

/*
 * Loading and retrieving localisation data
 */
public class LocaleManager {
  private final HashMap<String, LocaleConfig> localeConfigs;

  public LocaleManager() throws IOException {

    StringBuilder rawConfig = new StringBuilder();

    try (BufferedReader bufferedReader =
        new BufferedReader(
            new InputStreamReader(
                MPTSUtils.class.getResourceAsStream("/localisation.json"),
                StandardCharsets.UTF_8))) {
      String str;
      // Lines are joined with no separator, which JSON tolerates because line breaks can only sit
      // between tokens.
      while ((str = bufferedReader.readLine()) != null) {
        rawConfig.append(str);
      }
      final Gson gson = new Gson();
      final Type type = new TypeToken<HashMap<String, LocaleConfig>>() {}.getType();
      this.localeConfigs = gson.fromJson(rawConfig.toString(), type);
    } catch (IOException e) {
      System.out.println("Error while getting localisation configurations");
      throw e;
    }
  }

  public LocaleConfig getLocaleConfig(String language) {
    // An unknown language gets the "en" entry; if "en" is absent too, null is returned.
    return this.localeConfigs.getOrDefault(language, this.localeConfigs.get("en"));
  }

  public String getSupportedLocalesText() {
    // Order follows HashMap iteration, not file order, so two entries may appear as "A/B" or
    // "B/A".
    return this.localeConfigs.values().stream()
        .map(localeConfig -> localeConfig.languageName)
        .collect(Collectors.joining("/"));
  }
}
