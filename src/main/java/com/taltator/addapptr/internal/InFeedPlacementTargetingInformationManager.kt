package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * Gives an in-feed banner the targeting of its request (keywords and content URLs); with global
 * targeting it always gives targeting, which brings the user's.
 */
internal class InFeedPlacementTargetingInformationManager(private val request: BannerRequest?) : PlacementTargetingInformationManager {
    override fun extractTargetingInfo(ad: Ad, useGlobalTargeting: Boolean): TargetingInformation? {
        val keywords = request?.targetingInformation
        val url = request?.contentTargetingUrl
        val urls = request?.multiContentTargetingUrls
        return if (useGlobalTargeting || keywords != null || url != null || urls != null) TargetingInformation(keywords, url, urls) else null
    }
}
