package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * Turns a placement's (or a request's) targeting into what an ad's network request reads.
 */
internal fun interface PlacementTargetingInformationManager {
    fun extractTargetingInfo(ad: Ad, useGlobalTargeting: Boolean): TargetingInformation?
}
