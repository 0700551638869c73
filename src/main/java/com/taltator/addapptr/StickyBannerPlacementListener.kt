package com.taltator.addapptr

/**
 *
 * Listener callbacks for [StickyBannerPlacement].
 *
 * @see StickyBannerPlacement
 */
@Deprecated(message = "StickyBannerPlacement is deprecated. Use AutoLoadBannerPlacement instead.")
interface StickyBannerPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
