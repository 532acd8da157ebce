/*
 * Carries helper arguments through Gson as JSON: a partnerId, a list of blockFields and a map from
 * string keys to MPTSAppInfoArguments. Builder and toBuilder give a copy, edit and rebuild path,
 * and build replaces a null partnerId with an empty string.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

data class MPTSHelperArguments @JvmOverloads constructor(
        @SerializedName("partnerId")
        val partnerId: String = "",

        @SerializedName("blockFields")
        val blockFields: List<String> = emptyList(),

        @SerializedName("apps")
        val apps: Map<String, MPTSAppInfoArguments> = emptyMap())
{

    /**
     * Passes the same list and map references on, so the Builder starts with this instance's
     * collections.
     */
    fun toBuilder(): Builder {
        return Builder(partnerId, blockFields, apps)
    }

    class Builder(
            private var partnerId: String? = null,
            private var blockFields: List<String> = emptyList(),
            private var apps: Map<String, MPTSAppInfoArguments> = emptyMap()) {

        fun partnerId(partnerId: String?): Builder {
            this.partnerId = partnerId
            return this
        }

        fun blockFields(blockFields: List<String>): Builder {
            this.blockFields = blockFields
            return this
        }

        fun apps(apps: Map<String, MPTSAppInfoArguments>): Builder {
            this.apps = apps
            return this
        }

        fun build(): MPTSHelperArguments {
            val partnerId = this.partnerId ?: ""
            return MPTSHelperArguments(
                    partnerId,
                    blockFields,
                    apps
            )
        }
    }
}
