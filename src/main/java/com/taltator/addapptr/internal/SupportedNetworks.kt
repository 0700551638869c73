/*
 * Tells which ad networks' SDKs the app ships: a network counts as present when a class of its
 * SDK can be loaded. A network not named here has an SDK only if it needs none (requiresSDK()).
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

internal object SupportedNetworks {
    private const val GOOGLE = "com.google.android.gms.ads.MobileAds"
    private const val EQUATIV = "com.equativ.displaysdk.util.SASConfiguration"

    private val sdkClasses = mapOf(
        AdNetwork.APPLOVIN to "com.applovin.sdk.AppLovinPrivacySettings",
        AdNetwork.IRONSOURCENEW to "com.ironsource.mediationsdk.IronSource",
        AdNetwork.TAPPX to "com.tappx.sdk.android.Tappx",
        AdNetwork.UNITY to "com.unity3d.ads.metadata.MetaData",
        AdNetwork.PUBNATIVE to "net.pubnative.lite.sdk.HyBid",
        AdNetwork.INMOBI to "com.inmobi.sdk.InMobiSdk",
        AdNetwork.GRAVITERTB to "com.rtb.sdk.RTBSDKManager",
        AdNetwork.ADMOB to GOOGLE,
        AdNetwork.RTB2 to GOOGLE,
        AdNetwork.DFP to GOOGLE,
        AdNetwork.DFPDIRECT to GOOGLE,
        AdNetwork.AMAZONHB to "com.amazon.device.ads.AdRegistration",
        AdNetwork.APPNEXUS to "com.appnexus.opensdk.AdView",
        AdNetwork.FACEBOOK to "com.facebook.ads.AdSettings",
        AdNetwork.FEEDAD to "com.feedad.android.FeedAd",
        AdNetwork.OGURY to "com.ogury.sdk.Ogury",
        AdNetwork.SMARTAD to EQUATIV,
        AdNetwork.SMARTADSERVERDIRECT to EQUATIV,
        AdNetwork.VUNGLE2 to "com.vungle.ads.VungleAds"
    )

    /**
     * True when the network's SDK is on the class path.
     */
    fun hasSDKForNetwork(network: AdNetwork): Boolean {
        val className = sdkClasses[network] ?: return !network.requiresSDK()
        return try {
            Class.forName(className, false, SupportedNetworks::class.java.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
