/*
 * The table of adapters: which class serves a network for an ad type.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.banners.EmptyBanner
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyRewardedVideo
import com.taltator.addapptr.internal.ad.banners.OguryBanner
import com.taltator.addapptr.internal.ad.banners.PubNativeBanner
import com.taltator.addapptr.internal.ad.banners.SmartAdServerBanner
import com.taltator.addapptr.internal.ad.banners.TeadsBanner
import com.taltator.addapptr.internal.ad.banners.UnityBanner
import com.taltator.addapptr.internal.ad.banners.VungleBanner
import com.taltator.addapptr.internal.ad.banners.YOCBanner
import com.taltator.addapptr.internal.ad.fullscreens.OguryFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.PubNativeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmartAdServerFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.UnityFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.VungleFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.YOCFullscreen
import com.taltator.addapptr.internal.ad.nativeads.PubNativeNativeAd
import com.taltator.addapptr.internal.ad.nativeads.SmartAdServerNativeAd

internal object AdFactory {
    private val equativ: Map<AdType, () -> Ad> = mapOf(
        AdType.FULLSCREEN to ::SmartAdServerFullscreen,
        AdType.BANNER to ::SmartAdServerBanner,
        AdType.NATIVE to ::SmartAdServerNativeAd
    )

    private val adapters: Map<AdNetwork, Map<AdType, () -> Ad>> = mapOf(
        AdNetwork.OGURY to mapOf(AdType.FULLSCREEN to ::OguryFullscreen, AdType.BANNER to ::OguryBanner),
        AdNetwork.PUBNATIVE to mapOf(
            AdType.FULLSCREEN to ::PubNativeFullscreen,
            AdType.BANNER to ::PubNativeBanner,
            AdType.NATIVE to ::PubNativeNativeAd
        ),
        AdNetwork.SMARTAD to equativ,
        AdNetwork.SMARTADSERVERDIRECT to equativ,
        AdNetwork.TEADS to mapOf(AdType.BANNER to ::TeadsBanner),
        AdNetwork.UNITY to mapOf(AdType.FULLSCREEN to ::UnityFullscreen, AdType.BANNER to ::UnityBanner),
        AdNetwork.VUNGLE2 to mapOf(AdType.FULLSCREEN to ::VungleFullscreen, AdType.BANNER to ::VungleBanner),
        AdNetwork.YOC to mapOf(AdType.FULLSCREEN to ::YOCFullscreen, AdType.BANNER to ::YOCBanner),
        AdNetwork.EMPTY to mapOf(
            AdType.FULLSCREEN to ::EmptyFullscreen,
            AdType.BANNER to ::EmptyBanner,
            AdType.REWARDED to ::EmptyRewardedVideo
        )
    )

    /**
     * A new adapter for the network and ad type, or null when the network has none for it.
     */
    fun create(network: AdNetwork, adType: AdType): Ad? = adapters[network]?.get(adType)?.invoke()
}
