/*
 * Describes one app as a serializable record: package identity, install and enable state, system
 * and privilege flags, signature, preload settings, version, permissions, metadata and XML config
 * paths. The JSON keys are pinned by `@SerializedName`, so renaming a Kotlin property does not
 * change the wire format. Instances are immutable. To change one, call `toBuilder()`, adjust the
 * builder with its chainable setters, then `build()` a new record. The builder takes nullable
 * strings and turns them into empty strings, so a built record never holds a null string.
 */
package com.facebook.mpts.xplat

import com.google.gson.annotations.SerializedName

data class MPTSAppInfo @JvmOverloads constructor(
    @SerializedName("name") val name: String = "",
    @SerializedName("prettyName") val prettyName: String = "",
    @SerializedName("packageName") val packageName: String = "",
    @SerializedName("isInstalled") val isInstalled: Boolean = false,
    @SerializedName("isEnabled") val isEnabled: Boolean = false,
    @SerializedName("isSystemApp") val isSystemApp: Boolean = false,
    @SerializedName("isPrivilegeApp") val isPrivilegeApp: Boolean = false,
    @SerializedName("isAllowListedForHiddenApi") val isAllowListedForHiddenApi: Boolean = false,
    @SerializedName("signature") val signature: MPTSAppSignature = MPTSAppSignature.INVALID,
    @SerializedName("isSignatureMatch") val isSignatureMatch: Boolean = false,
    @SerializedName("appType") val appType: MPTSAppType = MPTSAppType.CONSUMER,
    @SerializedName("iconPlacement")
    val iconPlacement: MPTSAppPreloadIconPlacement = MPTSAppPreloadIconPlacement.NONE,
    @SerializedName("preloadOption") val preloadOption: MPTSAppPreloadOption = MPTSAppPreloadOption.NO_PRELOAD,
    @SerializedName("installerPackageName") val installerPackageName: String = "",
    @SerializedName("versionName") val versionName: String = "",
    @SerializedName("versionCode") val versionCode: Long = 0L,
    @SerializedName("codePath") val codePath: String = "",
    @SerializedName("buildTime") val buildTime: Long = 0L,
    @SerializedName("permissionsStatus") val permissionsStatus: Map<String, Boolean> = mapOf(),
    @SerializedName("permissions") val permissions: Map<String, List<String>> = mapOf(),
    @SerializedName("metaData") val metaData: Map<String, String> = mapOf(),
    @SerializedName("minSdk") val minSdk: Int = 0,
    @SerializedName("xmlConfigFilePath") val xmlConfigFilePath: Map<MPTSXMLConfig, String> = mapOf()
) {

    // Arguments are positional and follow the `Builder` constructor order, which puts `metaData`
    // before `permissions`, unlike this class. Since the two maps have different types, swapping
    // them fails to compile rather than silently mixing them. For any record `r`,
    // `r.toBuilder().build()` equals `r`: its strings are already non-null, so `orEmpty()` returns
    // them unchanged.
    fun toBuilder() = Builder(
        name,
        prettyName,
        packageName,
        isInstalled,
        isEnabled,
        isSystemApp,
        isPrivilegeApp,
        isAllowListedForHiddenApi,
        signature,
        isSignatureMatch,
        appType,
        iconPlacement,
        preloadOption,
        installerPackageName,
        versionName,
        versionCode,
        codePath,
        buildTime,
        permissionsStatus,
        metaData,
        permissions,
        minSdk,
        xmlConfigFilePath
    )

    // A fresh `Builder()` builds a record equal to `MPTSAppInfo()`: its null strings become "" in
    // `build()`, and every other default matches the data class.
    class Builder(
        private var name: String? = null,
        private var prettyName: String? = null,
        private var packageName: String? = null,
        private var isInstalled: Boolean = false,
        private var isEnabled: Boolean = false,
        private var isSystemApp: Boolean = false,
        private var isPrivilegeApp: Boolean = false,
        private var isAllowListedForHiddenApi: Boolean = false,
        private var signature: MPTSAppSignature = MPTSAppSignature.INVALID,
        private var isSignatureMatch: Boolean = false,
        private var appType: MPTSAppType = MPTSAppType.CONSUMER,
        private var iconPlacement: MPTSAppPreloadIconPlacement = MPTSAppPreloadIconPlacement.NONE,
        private var preloadOption: MPTSAppPreloadOption = MPTSAppPreloadOption.NO_PRELOAD,
        private var installerPackageName: String? = null,
        private var versionName: String? = null,
        private var versionCode: Long = 0L,
        private var codePath: String? = null,
        private var buildTime: Long = 0L,
        private var permissionsStatus: Map<String, Boolean> = mapOf(),
        private var metaData: Map<String, String> = mapOf(),
        private var permissions: Map<String, List<String>> = mapOf(),
        private var minSdk: Int = 0,
        private var xmlConfigFilePath: Map<MPTSXMLConfig, String> = mapOf()
    ) {

        // Each setter stores its argument and returns this builder through `apply`, so calls
        // chain, for example `Builder().name("a").isEnabled(true).build()`.
        fun name(name: String?) = apply { this.name = name }
        fun prettyName(prettyName: String?) = apply { this.prettyName = prettyName }
        // Passing null is allowed. It clears the value, which `build()` then turns into an empty
        // string.
        fun packageName(packageName: String?) = apply { this.packageName = packageName }
        fun isInstalled(isInstalled: Boolean) = apply { this.isInstalled = isInstalled }
        fun isEnabled(isEnabled: Boolean) = apply { this.isEnabled = isEnabled }
        fun isSystemApp(isSystemApp: Boolean) = apply { this.isSystemApp = isSystemApp }
        fun isPrivilegeApp(isPrivilegeApp: Boolean) = apply { this.isPrivilegeApp = isPrivilegeApp }
        fun isAllowListedForHiddenApi(isAllowListedForHiddenApi: Boolean) = apply {
            this.isAllowListedForHiddenApi = isAllowListedForHiddenApi
        }
        fun signature(signature: MPTSAppSignature) = apply { this.signature = signature }
        fun isSignatureMatch(isSignatureMatch: Boolean) = apply {
            this.isSignatureMatch = isSignatureMatch
        }
        fun appType(appType: MPTSAppType) = apply { this.appType = appType }
        fun iconPlacement(iconPlacement: MPTSAppPreloadIconPlacement) = apply {
            this.iconPlacement = iconPlacement
        }
        fun preloadOption(preloadOption: MPTSAppPreloadOption) = apply {
            this.preloadOption = preloadOption
        }
        // Like the other nullable string setters, null here ends up as "" in the built record, not
        // null.
        fun installerPackageName(installerPackageName: String?) = apply {
            this.installerPackageName = installerPackageName
        }
        fun versionName(versionName: String?) = apply { this.versionName = versionName }
        fun versionCode(versionCode: Long) = apply { this.versionCode = versionCode }
        fun codePath(codePath: String?) = apply { this.codePath = codePath }
        fun buildTime(buildTime: Long) = apply {
            this.buildTime = buildTime
        }
        // The map passed in is stored as given and handed straight to the record in `build()`.
        fun permissionsStatus(permissionsStatus: Map<String, Boolean>) = apply {
            this.permissionsStatus = permissionsStatus
        }
        fun permissions(permissions: Map<String, List<String>>) = apply {
            this.permissions = permissions
        }
        fun metaData(metaData: Map<String, String>) = apply {
            this.metaData = metaData
        }
        fun minSdk(minSdk: Int) = apply {
            this.minSdk = minSdk
        }
        // Keys are `MPTSXMLConfig` values mapped to path strings. An empty map, the default,
        // leaves the record with no config paths.
        fun xmlConfigFilePath(xmlConfigFilePath: Map<MPTSXMLConfig, String>) = apply {
            this.xmlConfigFilePath = xmlConfigFilePath
        }

        // Only the five nullable strings are changed here: `orEmpty()` maps null to "" so they fit
        // the non-null properties. Every other field is passed through as set. `build()` leaves
        // the builder unchanged, so calling it again gives an equal record.
        fun build() = MPTSAppInfo(
            name = name.orEmpty(),
            prettyName = prettyName.orEmpty(),
            packageName = packageName.orEmpty(),
            isInstalled = isInstalled,
            isEnabled = isEnabled,
            isSystemApp = isSystemApp,
            isPrivilegeApp = isPrivilegeApp,
            isAllowListedForHiddenApi = isAllowListedForHiddenApi,
            signature = signature,
            isSignatureMatch = isSignatureMatch,
            appType = appType,
            iconPlacement = iconPlacement,
            preloadOption = preloadOption,
            installerPackageName = installerPackageName.orEmpty(),
            versionName = versionName.orEmpty(),
            versionCode = versionCode,
            codePath = codePath.orEmpty(),
            buildTime = buildTime,
            permissionsStatus = permissionsStatus,
            permissions = permissions,
            metaData = metaData,
            minSdk = minSdk,
            xmlConfigFilePath = xmlConfigFilePath
        )
    }
}
