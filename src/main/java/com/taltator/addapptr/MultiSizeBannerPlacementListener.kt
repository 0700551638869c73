package com.taltator.addapptr

/**
 * Use the [AutoLoadMultiSizeBannerPlacementListener] instead.
 *
 * @see [AutoLoadMultiSizeBannerPlacementListener]
 */
@Deprecated("MultiSizeBannerPlacement is deprecated. Use AutoLoadMultiSizeBannerPlacement instead.")
interface MultiSizeBannerPlacementListener : AdDisplayListener, NoAdListener {

    /**
     * Add [bannerView] to hierarchy when placed asks, use [placement] to identify sender in multiple placement solution.
     *
     * @param placement The placement where the ad has been loaded
     * @param bannerView The layout with banner view to use right now
     */
    fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout)

}
