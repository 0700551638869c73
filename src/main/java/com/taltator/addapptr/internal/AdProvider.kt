/*
 * The loader a placement owns: it fills each ad's targeting from the placement's targeting
 * manager, mutes fullscreen video ads when asked and gives banners their collapsible position.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.config.AdConfig

internal open class AdProvider(
    adType: AdType,
    size: BannerSize?,
    stats: PlacementStats,
    private val placementName: String,
    protected val useGlobalTargeting: Boolean,
    private val muteVideoAds: Boolean
) : AdLoader(adType, size, stats) {

    /**
     * Where the placement's own targeting comes from.
     */
    var targetingInformationManager: PlacementTargetingInformationManager? = null

    override fun setTargetingInformation(ad: Ad) {
        ad.targetingInformation = targetingInformationManager?.extractTargetingInfo(ad, useGlobalTargeting)
    }

    private var collapsibleBannerLoader: AdCollapsableBannerLoader? = null

    /**
     * Where banners of networks that can collapse collapse to; null for none.
     */
    fun setCollapsibleBannerLoader(loader: AdCollapsableBannerLoader?) {
        collapsibleBannerLoader = loader
    }

    override fun collapsiblePositionFor(config: AdConfig) = collapsibleBannerLoader?.positionFor(config)

    override fun prepare(ad: Ad) {
        (ad as? FullscreenAd)?.muteVideoAds(muteVideoAds)
    }

    override fun toString() = "AdProvider{placement=$placementName, adType=$adType}"
}
