/*
 * Holds a device description that Gson turns into and out of JSON, with its keys fixed by the
 * SerializedName annotations. Instances are made directly, through Builder, or copied into a
 * Builder by toBuilder, edited and rebuilt. Builder accepts null for the four text values, and
 * build turns each null into an empty string, so an instance made through Builder holds no null
 * text.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

data class MPTSDeviceInfo @JvmOverloads constructor(
        @SerializedName("brand")
        private val brand: String = "",

        @SerializedName("model")
        private val model: String = "",

        @SerializedName("manufacturer")
        private val manufacturer: String = "",

        @SerializedName("fingerPrint")
        private val fingerPrint: String = "",

        @SerializedName("apiLevel")
        val apiLevel: Int = 0,

        @SerializedName("isLowRam")
        val isLowRam: Boolean = false,

        @SerializedName("ramSize")
        val ramSize: Long = 0L)
{

    /**
     * Copies every value into a new Builder, including the private text ones that callers cannot
     * read otherwise.
     */
    fun toBuilder(): Builder {
        return Builder(brand, model, manufacturer, fingerPrint, apiLevel, isLowRam, ramSize)
    }

    /**
     * Setters return this same Builder so calls can be chained; build reads the current values
     * each time it is called.
     */
    class Builder {
        private var brand: String?
        private var model: String?
        private var manufacturer: String?
        private var fingerPrint: String?
        private var apiLevel = 0
        private var isLowRam: Boolean
        private var ramSize: Long

        /**
         * Text fields start as null here rather than empty, and build maps null to an empty
         * string, so Builder().build() equals MPTSDeviceInfo() with no arguments.
         */
        constructor(
                brand: String? = null,
                model: String? = null,
                manufacturer: String? = null,
                fingerPrint: String? = null,
                apiLevel: Int = 0,
                isLowRam: Boolean = false,
                ramSize: Long = 0L
            ) {
            this.brand = brand
            this.model = model
            this.manufacturer = manufacturer
            this.fingerPrint = fingerPrint
            this.apiLevel = apiLevel
            this.isLowRam = isLowRam
            this.ramSize = ramSize
        }

        fun brand(brand: String?): Builder {
            this.brand = brand
            return this
        }

        fun model(model: String?): Builder {
            this.model = model
            return this
        }

        fun manufacturer(manufacturer: String?): Builder {
            this.manufacturer = manufacturer
            return this
        }

        fun fingerPrint(fingerPrint: String?): Builder {
            this.fingerPrint = fingerPrint
            return this
        }

        fun apiLevel(apiLevel: Int): Builder {
            this.apiLevel = apiLevel
            return this
        }

        fun isLowRam(isLowRam: Boolean): Builder {
            this.isLowRam = isLowRam
            return this
        }

        fun ramSize(ramSize: Long): Builder {
            this.ramSize = ramSize
            return this
        }

        /**
         * For example, brand(null).model("X") builds brand "" and model "X"; the number and
         * boolean values pass through unchanged.
         */
        fun build(): MPTSDeviceInfo {
            val brand: String = this.brand ?: ""
            val model: String = this.model ?: ""
            val manufacturer: String = this.manufacturer ?: ""
            val fingerPrint: String = this.fingerPrint ?: ""

            return MPTSDeviceInfo(
                    brand,
                    model,
                    manufacturer,
                    fingerPrint,
                    apiLevel,
                    isLowRam,
                    ramSize
            )
        }
    }

    companion object {
        @JvmField
        val DEFAULT = Builder().build()
    }
}
