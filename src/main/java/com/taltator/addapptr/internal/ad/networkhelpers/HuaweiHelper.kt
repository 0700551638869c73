/*
 * Hands the app's consent state to the Huawei Ads SDK before a banner or interstitial request: a
 * TCF v2 consent string goes to the SDK as is, a withheld non-IAB consent asks for non-personalised
 * ads, anything else allows personalised ones. The options are SDK-wide.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.NonPersonalizedAd
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation

internal object HuaweiHelper {

    fun setRequestOptions(network: AdNetwork) {
        val builder = HwAds.getRequestOptions().toBuilder()
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            builder.setConsent(ConsentHelper.getConsentString()).setNonPersonalizedAd(NonPersonalizedAd.ALLOW_ALL)
        } else if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(network) == NonIABConsent.WITHHELD) {
            builder.setNonPersonalizedAd(NonPersonalizedAd.ALLOW_NON_PERSONALIZED)
        } else {
            builder.setNonPersonalizedAd(NonPersonalizedAd.ALLOW_ALL)
        }
        HwAds.setRequestOptions(builder.build())
    }
}
