/*
 * Tells which ad networks' SDKs the app ships: a network counts as present when a class of its
 * SDK can be loaded. Only the networks the consent code and the Amazon price mapping ask about
 * are known here.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

internal object SupportedNetworks {
    private val sdkClasses = mapOf(
        AdNetwork.AMAZONHB to "com.amazon.device.ads.AdRegistration",
        AdNetwork.APPLOVIN to "com.applovin.sdk.AppLovinPrivacySettings",
        AdNetwork.IRONSOURCENEW to "com.ironsource.mediationsdk.IronSource",
        AdNetwork.TAPPX to "com.tappx.sdk.android.Tappx",
        AdNetwork.UNITY to "com.unity3d.ads.metadata.MetaData",
        AdNetwork.PUBNATIVE to "net.pubnative.lite.sdk.HyBid",
        AdNetwork.INMOBI to "com.inmobi.sdk.InMobiSdk",
        AdNetwork.GRAVITERTB to "com.rtb.sdk.RTBSDKManager"
    )

    /**
     * True when the network's SDK is on the class path.
     */
    fun hasSDKForNetwork(network: AdNetwork): Boolean {
        val className = sdkClasses[network] ?: return false
        return try {
            Class.forName(className, false, SupportedNetworks::class.java.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
