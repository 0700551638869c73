/*
 * The table of adapters: which class serves a network for an ad type.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RTBBidderBanner
import com.taltator.addapptr.internal.ad.RTBBidderFullscreen
import com.taltator.addapptr.internal.ad.banners.AdMobBanner
import com.taltator.addapptr.internal.ad.banners.EmptyBanner
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.ad.fullscreens.AdMobDSPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AdMobFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.DFPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyRewardedVideo
import com.taltator.addapptr.internal.ad.fullscreens.MetaBiddingFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AdMobNativeAd
import com.taltator.addapptr.internal.ad.nativeads.DFPNativeAd

internal object AdFactory {
    private val adapters: Map<AdNetwork, Map<AdType, () -> Ad>> = mapOf(
        AdNetwork.EMPTY to mapOf(
            AdType.FULLSCREEN to ::EmptyFullscreen,
            AdType.BANNER to ::EmptyBanner,
            AdType.REWARDED to ::EmptyRewardedVideo
        ),
        // Google: the AdMob adapters look consent up by the rule's network, so they serve AdX too;
        // AdMobBanner is the one Google banner (Ad Manager keys load in its AdView as well).
        AdNetwork.ADMOB to mapOf(AdType.FULLSCREEN to ::AdMobFullscreen, AdType.BANNER to ::AdMobBanner, AdType.NATIVE to ::AdMobNativeAd),
        AdNetwork.RTB2 to mapOf(AdType.FULLSCREEN to ::AdMobFullscreen, AdType.BANNER to ::AdMobBanner),
        AdNetwork.DFP to mapOf(AdType.FULLSCREEN to ::DFPFullscreen, AdType.BANNER to ::AdMobBanner, AdType.NATIVE to ::DFPNativeAd),
        AdNetwork.DFPDIRECT to mapOf(AdType.FULLSCREEN to ::DFPFullscreen, AdType.BANNER to ::AdMobBanner, AdType.NATIVE to ::DFPNativeAd),
        // The RTB SDK's bidders, each driven by an Ad that plays the RTB SDK's part.
        AdNetwork.ADMOBBIDDING to mapOf(AdType.FULLSCREEN to { RTBBidderFullscreen(::AdMobDSPFullscreen) }),
        AdNetwork.METABIDDING to mapOf(
            AdType.FULLSCREEN to { RTBBidderFullscreen(::MetaBiddingFullscreen) },
            AdType.BANNER to { RTBBidderBanner(::MetaBiddingBanner) }
        )
    )

    /**
     * A new adapter for the network and ad type, or null when the network has none for it.
     */
    fun create(network: AdNetwork, adType: AdType): Ad? = adapters[network]?.get(adType)?.invoke()
}
