/*
 * Banner provider that adds per-request targeting and a GPID suffix to the base provider.
 * Assigning a request builds the targeting manager, which later fills each ad's targeting
 * information.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.Ad

internal class BannerAdProvider(
    size: BannerSize,
    stats: PlacementStats,
    placementName: String,
    useGlobalTargeting: Boolean
) : AdProvider(
    AdType.BANNER,
    size,
    stats,
    placementName,
    useGlobalTargeting,
    false
) {

    private var targetingInfoManager: PlacementTargetingInformationManager? = null

    var request: BannerRequest? = null
        set(value) {
            field = value
            // The manager is rebuilt on every assignment, including when the value is null, so it
            // always follows the current request.
            targetingInfoManager = InFeedPlacementTargetingInformationManager(value)
        }

    override fun setTargetingInformation(ad: Ad) {
        ad.targetingInformation =
            targetingInfoManager?.extractTargetingInfo(ad, useGlobalTargeting)
    }

    /**
     * For example, a base GPID "p" with extension "feed" gives "p#feed"; with no request or
     * extension the base value is returned unchanged.
     */
    override val GPID: String
        get() = if (request?.gpidExtension != null) {
            "${super.GPID}#${request?.gpidExtension}"
        } else {
            super.GPID
        }
}
