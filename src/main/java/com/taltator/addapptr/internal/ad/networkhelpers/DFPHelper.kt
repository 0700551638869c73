/*
 * Prepares Google Ad Manager (DFP) requests. One method rewrites an ad unit path so its network
 * segment carries a child account id from AccountRulesManager. The other builds an
 * AdManagerAdRequest from consent state and optional targeting, tagging it with the "AddApptr"
 * request agent. The two are independent and share no state.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AccountRulesManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal object DFPHelper {

    /**
     * For "/1234/banner" the split gives ["", "1234", "banner"], so the network id is at index 1;
     * with child id 5678 the result is "/1234,5678/banner".
     */
    fun addChildAccountIdToKey(key: String): String {
        var retVal = key
        val split = key.split("/").toTypedArray()
        // A key with no "/" yields one part and is returned unchanged.
        if (split.size < 2) { //not enough arguments
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(DFPHelper::class.java, "Failed to amend DFP key with child account id, key does not have enough parts."))
            }
            return retVal
        }
        val parentId = split[1]
        // Without a child account id the key is returned as given.
        AccountRulesManager.getChildAccountId(AdNetwork.DFP, parentId)?.let { childAccountId ->
            split[1] = "$parentId,$childAccountId"
            retVal = TextUtils.join("/", split)
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(DFPHelper::class.java, "Child account id found, new DFP key: $retVal"))
            }
        }
        return retVal
    }

    fun getAdRequest(targetingInformation: TargetingInformation?): AdManagerAdRequest {
        val dfpBuilder = AdManagerAdRequest.Builder()
        dfpBuilder.setRequestAgent("AddApptr")
        // Non-personalised ads (npa and rdp) are requested only when consent is required, the
        // consent string is not version 2 and DFP consent is withheld.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            val npaBundle = Bundle()
            npaBundle.putString("npa", "1")
            npaBundle.putInt("rdp", 1)
            dfpBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, npaBundle)
        }
        if (targetingInformation != null) {
            targetingInformation.userTargeting?.apply {
                keywords?.forEach { dfpBuilder.addKeyword(it) }
            }
            if (targetingInformation.keywordTargetingMap != null) {
                // Each key is passed with its whole list of values.
                for ((key, value) in targetingInformation.keywordTargetingMap!!) {
                    dfpBuilder.addCustomTargeting(key, value)
                }
            }
            val neighboringContentURLs = targetingInformation.multiContentTargetingUrls
            // Neighbouring content URLs take precedence; the single content URL is used only when
            // they are absent.
            if (neighboringContentURLs != null) {
                dfpBuilder.setNeighboringContentUrls(neighboringContentURLs)
            } else {
                targetingInformation.contentTargetingUrl?.let { dfpBuilder.setContentUrl(it) }
            }
            val userId = targetingInformation.userTargeting?.userID ?: AdRequestParams.automaticPPID
            // The user id is sent unchanged as the publisher-provided id, else the SDK's own one.
            if (userId != null) {
                dfpBuilder.setPublisherProvidedId(userId)
            }
        }
        return dfpBuilder.build()
    }
}
