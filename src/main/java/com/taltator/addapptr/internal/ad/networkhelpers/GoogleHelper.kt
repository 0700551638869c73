package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.AATKitNetworkImpression

/**
 * Google Mobile Ads values in the SDK's terms.
 */
internal object GoogleHelper {
    /**
     * Google's precision types: 0 unknown, 1 estimated, 2 publisher provided, 3 precise.
     */
    fun aatKitPrecisionFrom(precisionType: Int): AATKitNetworkImpression.Precision =
        AATKitNetworkImpression.Precision.values().getOrElse(precisionType) { AATKitNetworkImpression.Precision.UNKNOWN }
}
