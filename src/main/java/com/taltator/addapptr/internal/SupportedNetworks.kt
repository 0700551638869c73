/*
 * Tells whether an ad network's SDK is in the app: a class the network's adapters use must be on
 * the class path. Networks not named below need no SDK of their own when requiresSDK() is false.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

internal object SupportedNetworks {
    private const val GOOGLE = "com.google.android.gms.ads.MobileAds"
    private const val EQUATIV = "com.equativ.displaysdk.util.SASConfiguration"

    private val sdkClasses = mapOf(
        AdNetwork.ADMOB to GOOGLE,
        AdNetwork.RTB2 to GOOGLE,
        AdNetwork.DFP to GOOGLE,
        AdNetwork.DFPDIRECT to GOOGLE,
        AdNetwork.AMAZONHB to "com.amazon.device.ads.AdRegistration",
        AdNetwork.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
        AdNetwork.APPNEXUS to "com.appnexus.opensdk.AdView",
        AdNetwork.FACEBOOK to "com.facebook.ads.AdSettings",
        AdNetwork.FEEDAD to "com.feedad.android.FeedAd",
        AdNetwork.GRAVITERTB to "com.rtb.sdk.RTBSDKManager",
        AdNetwork.INMOBI to "com.inmobi.sdk.InMobiSdk",
        AdNetwork.IRONSOURCENEW to "com.ironsource.mediationsdk.IronSource",
        AdNetwork.OGURY to "com.ogury.sdk.Ogury",
        AdNetwork.PUBNATIVE to "net.pubnative.lite.sdk.HyBid",
        AdNetwork.SMARTAD to EQUATIV,
        AdNetwork.SMARTADSERVERDIRECT to EQUATIV,
        AdNetwork.TAPPX to "com.tappx.sdk.android.Tappx",
        AdNetwork.UNITY to "com.unity3d.ads.UnityAds",
        AdNetwork.VUNGLE2 to "com.vungle.ads.VungleAds"
    )

    /**
     * True when the network's SDK classes are present (a network that requires an SDK and is not
     * named above, such as MINTEGRAL, has none), so its SDK may be called.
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
