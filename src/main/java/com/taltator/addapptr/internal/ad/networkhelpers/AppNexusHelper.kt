/*
 * Bridges the ad SDK's network key, consent and targeting data into the Xandr (AppNexus) SDK. The
 * key's extra info is parsed into member ids, which initialise the Xandr SDK once per process, and
 * GDPR consent-required is pushed to it only for consent strings other than version 2. The result
 * tells the caller whether parsing worked and carries the inventory-code member id. setUpTargeting
 * is independent and copies keyword and user targeting onto a given AdView before it loads.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.appnexus.opensdk.ANGDPRSettings
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.XandrAd
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal object AppNexusHelper {

    /**
     * Expects extraInfo such as "memberId=12|memberIdForInventoryCode=34", which initialises with
     * 12 and returns Success(34).
     */
    fun initAndReconfigureConsent(context: Context, extraInfo: String?): ActionResult<Int?> {
        if (extraInfo == null) {
            val message = "Extra info is null, cannot obtain memberId"
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppNexusHelper::class.java, message))
            }
            return ActionResult.Error(message)
        }
        var memberId: Int? = null
        var memberIdForInventoryCode: Int? = null
        try {
            // A segment without "=" makes it[1] throw IndexOutOfBoundsException, and a non-numeric
            // id makes toInt throw; both end in the catch below. A repeated key keeps its last
            // value.
            extraInfo.split("|")
                .map { segment -> segment.split("=") }
                .associateBy({ it[0] }, { it[1] })
                .let {
                    memberId = it["memberId"]?.toInt()
                    memberIdForInventoryCode = it["memberIdForInventoryCode"]?.toInt()
                }
            // Initialisation runs only once per process; memberId wins over
            // memberIdForInventoryCode, and with neither present the SDK stays uninitialised yet
            // the call still succeeds.
            if (!XandrAd.isInitialised()) {
                if (memberId != null) {
                    XandrAd.init(memberId!!, context, true, false, null)
                } else if (memberIdForInventoryCode != null) {
                    XandrAd.init(memberIdForInventoryCode!!, context, true, false, null)
                }
            }
        } catch (e: Exception) {
            // Also reached if XandrAd.init throws, so an init failure is reported as a parse
            // failure.
            val message = "Failed to parse extraInfo string as key-value pairs"
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppNexusHelper::class.java, message), e)
            }
            return ActionResult.Error(message)
        }

        // A failure here is only logged and never changes the returned result.
        if (ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            try {
                ANGDPRSettings.setConsentRequired(context, ConsentHelper.isConsentRequired())
            } catch (t: Throwable) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(ConsentHelper::class.java, "Exception when setting GDPR data for AppNexus: $t"))
                }
            }
        }
        // Only the inventory-code id is returned, possibly null; memberId is used solely for
        // initialisation.
        return ActionResult.Success(memberIdForInventoryCode)
    }

    /**
     * Each value in a keyword list becomes its own custom keyword under the same key.
     */
    fun setUpTargeting(adView: AdView, targetingInformation: TargetingInformation?) {
        if (targetingInformation != null) {
            if (targetingInformation.keywordTargetingMap != null) {
                for (entry in targetingInformation.keywordTargetingMap!!.entries) {
                    for (word in entry.value) {
                        adView.addCustomKeywords(entry.key, word)
                    }
                }
            }
            targetingInformation.userTargeting?.apply {
                // User ids that do not parse as Int, such as "abc", are ignored; "42" sets
                // publisherId 42.
                userID?.toIntOrNull()?.let { appNexusUserId ->
                    adView.publisherId = appNexusUserId
                }
                gender?.let { gender ->
                    adView.setGender(when(gender) {
                        AATKitGender.MALE -> AdView.GENDER.MALE
                        AATKitGender.FEMALE -> AdView.GENDER.FEMALE
                        // OTHER has no Xandr counterpart and is sent as UNKNOWN.
                        AATKitGender.OTHER -> AdView.GENDER.UNKNOWN
                    })
                }
                // The birth year itself, e.g. 1990 as "1990", is passed to setAge.
                yearOfBirth?.let { yearOfBirth ->
                    adView.setAge(yearOfBirth.toString())
                }
            }
        }
    }
}
