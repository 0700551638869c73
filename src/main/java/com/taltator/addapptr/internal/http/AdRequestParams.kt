/*
 * Values every request to the rules server and to the networks carries: the app's id, and the
 * device's advertising and app set ids once they are known.
 */
package com.taltator.addapptr.internal.http

internal object AdRequestParams {
    /**
     * The bundle id the SDK reports under: the alternative bundle id when one is set, else the
     * package name.
     */
    var appID: String = ""

    /**
     * The publisher-provided id the SDK generated (AATKitConfiguration.useAutomaticPPID), or null.
     */
    var automaticPPID: String? = null

    var advertisingId: String? = null
        private set
    var appSetIdValue: String? = null
        private set

    fun setRealAdvertisingId(id: String) {
        advertisingId = id
    }

    fun setAppSetId(id: String) {
        appSetIdValue = id
    }
}
