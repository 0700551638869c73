/*
 * Builds an AdMob AdRequest for the native AdLoader supplied by GoogleNativeAd and starts the
 * load. Consent extras and keyword and content-URL targeting are added to the request first.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.TargetingInformation

internal class AdMobNativeAd : GoogleNativeAd() {

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val builder = AdRequest.Builder().setRequestAgent("gravite")
        // The non-personalised extras are added only when consent is required, the consent string
        // is not version 2, and this network's non-IAB consent is WITHHELD.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            val result = ConsentHelper.getConsentForNetwork(AdNetwork.ADMOB)
            if (result == NonIABConsent.WITHHELD) {
                val extras = Bundle()
                extras.putString("npa", "1")
                extras.putInt("rdp", 1)
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
        }
        targetingInformation?.let { targetingInformation ->
            targetingInformation.userTargeting?.let {
                it.keywords?.forEach { builder.addKeyword(it) }
            }
            targetingInformation.keywordTargetingMap?.let {
                // Map keys are dropped, and every word from every key is added as a plain keyword.
                it.values.forEach { it.map { builder.addKeyword(it) } }
            }
            // The list of neighbouring URLs takes precedence, and the single content URL is used
            // only when that list is null.
            targetingInformation.multiContentTargetingUrls?.let {
                builder.setNeighboringContentUrls(it)
            } ?: targetingInformation.contentTargetingUrl?.let {
                builder.setContentUrl(it)
            }
        }

        val request = builder.build()
        loader.loadAd(request)
    }
}
