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

internal object AdFactory {
    private val adapters: Map<AdNetwork, Map<AdType, () -> Ad>> = mapOf(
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
