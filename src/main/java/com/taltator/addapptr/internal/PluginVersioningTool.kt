/*
 * Appends a plugin's reporting number and patch level to the global Version strings, marking which
 * wrapper the SDK runs under. A process-wide flag makes every call after the first do nothing.
 */
package com.taltator.addapptr.internal

/**
 * Attaches plugin versioning information to AATKit versions.
 */
internal object PluginVersioningTool {
    private var alreadyAppended = false

    /**
     * Attaches plugin information to AATKit's version.
     *
     * @param pluginName used for reporting
     * @param patchLevel patch level appended to the version
     */
    @JvmStatic
    fun appendPluginInformation(pluginName: PluginName, patchLevel: String) {
        // do not modify versioning more than once
        if (!alreadyAppended) {
            // For example, Unity with patch level "3" turns NAME "x" into "x-4-3" and adds
            // "-Plugin:Unity-v.3" to FULL_NAME.
            Version.NAME = Version.NAME + "-" + pluginName.reportingNumber + "-" + patchLevel
            Version.FULL_NAME = Version.FULL_NAME + "-Plugin:" + pluginName + "-v." + patchLevel
            alreadyAppended = true
        }
    }

    internal enum class PluginName(val reportingNumber: Int) {
        Adobe(1),
        Corona(2),
        Marmalade(3),
        Unity(4),
        Xamarin(5),
        ReactNative(6),
        Cordova(7),
        Capacitor(8),
        Flutter(9)
    }
}
