package com.taltator.addapptr.internal

import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Decides from a placement's collapsible options where a banner collapses: only networks that can
 * load collapsible banners get a position, and none without options.
 */
internal class AdCollapsableBannerLoader(private val options: CollapsibleBannerOptions?) {
    fun positionFor(config: AdConfig): CollapsibleBannerOptions.CollapsiblePosition? =
        options?.position?.takeIf { config.network.canLoadCollapsibleBanner() }
}
