/*
 * Holds settings that Gson reads from JSON, under the names set by the SerializedName tags.
 * Instances are handled as values: each setter returns a shallow clone with one field changed and
 * leaves the receiver as it was. Getters turn a missing field into an empty default, and most of
 * them copy the collection so callers cannot change the stored list or outer map.
 */
package com.facebook.mpts.common.config;

import com.facebook.mpts.xplat.MPTSAppInfoArguments;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Config {

    @SerializedName("partnerId")
    String partnerId;

    @SerializedName("blockFields")
    List<String> blockFields;

    @SerializedName("props")
    Map<String, String> props;

    @SerializedName("apps")
    Map<String, MPTSAppInfoArguments> apps;

    /**
     * Two levels of string keys lead to each list of app arguments.
     */
    @SerializedName("apps_by_prop")
    Map<String, Map<String, List<MPTSAppInfoArguments>>> appsByProp;

    /**
     * The returned copy shares every other field with this instance.
     */
    public Config setPartnerId(String partnerId) {
        Config config = clone();
        config.partnerId = partnerId;
        return config;
    }

    /**
     * ImmutableList.copyOf throws NullPointerException for a null list or for any null element.
     */
    public Config setBlockFields(List<String> blockFields) {
        Config config = clone();
        config.blockFields = ImmutableList.copyOf(blockFields);
        return config;
    }

    /**
     * A missing partnerId reads as an empty string, so callers need no null check.
     */
    public String getPartnerId() {
        return this.partnerId == null ? "" : this.partnerId;
    }

    public List<String> getBlockFields() {
        return this.blockFields == null
            ? Collections.emptyList()
            : ImmutableList.copyOf(this.blockFields);
    }

    /**
     * Unlike the other collection getters, this returns the stored map itself when present, so it
     * is shared with every clone made from this instance.
     */
    public Map<String, String> getProps() {
        return this.props == null ? Collections.emptyMap() : this.props;
    }

    public Map<String, MPTSAppInfoArguments> getApps() {
        return this.apps == null ? Collections.emptyMap() : ImmutableMap.copyOf(this.apps);
    }

    /**
     * The copy is shallow: the inner maps and lists are the same objects this instance holds.
     */
    public Map<String, Map<String, List<MPTSAppInfoArguments>>> getAppsByProp() {
        return this.appsByProp == null ? Collections.emptyMap() : ImmutableMap.copyOf(this.appsByProp);
    }

    /**
     * Copies references only, so collections stay shared between the original and the clone; the
     * setters depend on this and replace a whole field instead of changing it.
     */
    @Override
    public Config clone() {
        Config config = new Config();
        config.partnerId = this.partnerId;
        config.blockFields = this.blockFields;
        config.props = this.props;
        config.apps = this.apps;
        config.appsByProp = this.appsByProp;
        return config;
    }

    @Override
    public String toString() {
        return "Config{"
            + "partnerId='"
            + partnerId
            + '\''
            + ", blockFields="
            + blockFields
            + ", props="
            + props
            + ", apps="
            + apps
            + ", appsByProp="
            + appsByProp
            + '}';
    }
}
