/*
 * Holds one language's entry from the localisation JSON, with Gson mapping each snake_case key
 * onto its field; a key absent from the JSON leaves its field null.
 */
package com.facebook.mpts.locale;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocaleConfig {
  @SerializedName("language_name")
  public String languageName;

  @SerializedName("disable_labels")
  public List<String> disableLabels;

  @SerializedName("enable_labels")
  public List<String> enableLabels;

  @SerializedName("uninstall_labels")
  public List<String> uninstallLabels;

  @SerializedName("icon_placement_folders")
  public List<String> iconPlacementFolders;
}
