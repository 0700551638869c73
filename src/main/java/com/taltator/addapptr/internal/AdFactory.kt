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
import com.taltator.addapptr.internal.ad.banners.AmazonHBBanner
import com.taltator.addapptr.internal.ad.banners.AppLovinMaxBanner
import com.taltator.addapptr.internal.ad.banners.AppNexusBanner
import com.taltator.addapptr.internal.ad.banners.EmptyBanner
import com.taltator.addapptr.internal.ad.banners.FacebookBanner
import com.taltator.addapptr.internal.ad.banners.FeedAdBanner
import com.taltator.addapptr.internal.ad.banners.HuaweiBanner
import com.taltator.addapptr.internal.ad.banners.InMobiBanner
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.ad.banners.OguryBanner
import com.taltator.addapptr.internal.ad.banners.PubNativeBanner
import com.taltator.addapptr.internal.ad.banners.SmartAdServerBanner
import com.taltator.addapptr.internal.ad.banners.TeadsBanner
import com.taltator.addapptr.internal.ad.banners.UnityBanner
import com.taltator.addapptr.internal.ad.banners.VungleBanner
import com.taltator.addapptr.internal.ad.banners.YOCBanner
import com.taltator.addapptr.internal.ad.fullscreens.AdMobDSPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AdMobFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AmazonHBFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppNexusFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.DFPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyRewardedVideo
import com.taltator.addapptr.internal.ad.fullscreens.FacebookFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.FeedAdFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.HuaweiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.InMobiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.IronSourceFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.MetaBiddingFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.OguryFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.PubNativeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmartAdServerFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.UnityFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.VungleFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.YOCFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AdMobNativeAd
import com.taltator.addapptr.internal.ad.nativeads.AppNexusNativeAd
import com.taltator.addapptr.internal.ad.nativeads.DFPNativeAd
import com.taltator.addapptr.internal.ad.nativeads.HuaweiNativeAd
import com.taltator.addapptr.internal.ad.nativeads.PubNativeNativeAd
import com.taltator.addapptr.internal.ad.nativeads.SmartAdServerNativeAd

/**
 * Chooses the adapter class that serves a network for an ad type. create looks the network up
 * first and then the ad type, and it calls the stored factory, so each call builds a new adapter.
 * A network that is not listed, or one listed without that type, gives null. For example,
 * create(TEADS, FULLSCREEN) is null because TEADS has only a BANNER entry. create(EMPTY, REWARDED)
 * builds an EmptyRewardedVideo, and EMPTY is the only network here with a REWARDED entry.
 */
internal object AdFactory {
    /**
     * SMARTAD and SMARTADSERVERDIRECT share this one map, so both networks get the same three
     * adapter classes, and an entry changed here changes both. The values are constructor
     * references rather than instances, so no adapter object is shared between lookups.
     */
    private val equativ: Map<AdType, () -> Ad> = mapOf(
        AdType.FULLSCREEN to ::SmartAdServerFullscreen,
        AdType.BANNER to ::SmartAdServerBanner,
        AdType.NATIVE to ::SmartAdServerNativeAd
    )

    /**
     * Each network maps to the ad types it serves, and a type left out of a network's inner map
     * makes create return null for that pair. Banners of ADMOB, RTB2, DFP and DFPDIRECT all build
     * AdMobBanner. DFP and DFPDIRECT carry the same three classes in separate maps, so a change to
     * one has to be repeated in the other to keep them alike. For the two bidding networks, the
     * value is a lambda that hands a constructor reference, not a built ad, to RTBBidderFullscreen
     * or RTBBidderBanner. Those wrappers therefore hold a factory for the bidder's adapter instead
     * of an instance of it.
     */
    private val adapters: Map<AdNetwork, Map<AdType, () -> Ad>> = mapOf(
        AdNetwork.OGURY to mapOf(AdType.FULLSCREEN to ::OguryFullscreen, AdType.BANNER to ::OguryBanner),
        AdNetwork.PUBNATIVE to mapOf(AdType.FULLSCREEN to ::PubNativeFullscreen, AdType.BANNER to ::PubNativeBanner, AdType.NATIVE to ::PubNativeNativeAd),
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
        ),
        AdNetwork.AMAZONHB to mapOf(AdType.FULLSCREEN to ::AmazonHBFullscreen, AdType.BANNER to ::AmazonHBBanner),
        AdNetwork.APPLOVIN to mapOf(AdType.BANNER to ::AppLovinMaxBanner),
        AdNetwork.APPNEXUS to mapOf(AdType.FULLSCREEN to ::AppNexusFullscreen, AdType.BANNER to ::AppNexusBanner, AdType.NATIVE to ::AppNexusNativeAd),
        AdNetwork.FACEBOOK to mapOf(AdType.FULLSCREEN to ::FacebookFullscreen, AdType.BANNER to ::FacebookBanner),
        AdNetwork.FEEDAD to mapOf(AdType.FULLSCREEN to ::FeedAdFullscreen, AdType.BANNER to ::FeedAdBanner),
        AdNetwork.HUAWEI to mapOf(AdType.FULLSCREEN to ::HuaweiFullscreen, AdType.BANNER to ::HuaweiBanner, AdType.NATIVE to ::HuaweiNativeAd),
        AdNetwork.INMOBI to mapOf(AdType.FULLSCREEN to ::InMobiFullscreen, AdType.BANNER to ::InMobiBanner),
        AdNetwork.IRONSOURCENEW to mapOf(AdType.FULLSCREEN to ::IronSourceFullscreen),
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
