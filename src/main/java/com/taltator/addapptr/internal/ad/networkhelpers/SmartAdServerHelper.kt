/*
 * Turns a colon-separated SmartAdServer key, plus optional targeting and supply-chain data, into
 * the ids and strings an ad request needs, and configures the Equativ display SDK along the way.
 * The method validates the key and parses three integers before it configures the SDK. It then
 * builds the keyword and supply-chain strings. It returns SmartAdServerArguments or an error in an
 * ActionResult and keeps no state between calls.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.equativ.displaysdk.coresdkdisplay.util.SCSConfiguration
import com.equativ.displaysdk.util.SASConfiguration
import com.taltator.addapptr.internal.SupplyChainData
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger.formatMessage
import com.taltator.addapptr.internal.module.Logger.isLoggable
import com.taltator.addapptr.internal.module.Logger.log
import com.taltator.addapptr.internal.module.TargetingInformation

object SmartAdServerHelper {
    /**
     * supplyChainObject is null when no supply-chain data was given.
     */
    class SmartAdServerArguments(val siteId: Int, val pageId: Int, val formatId: Int, val target: String, val supplyChainObject: String?)

    /**
     * At least five parts are required. The first two are never read; parts 2, 3 and 4 are the
     * format, page and site id. For example a:b:10:20:30 gives formatId 10, pageId 20 and siteId
     * 30. A non-integer among them returns an error before the SDK is configured.
     */
    fun initAndPrepareSmartAdServerArguments(context: Context, adId: String, targetingInformation: TargetingInformation?, supplyChainData: SupplyChainData?): ActionResult<SmartAdServerArguments> {
        val splitAdId = adId.split(":".toRegex())
        if (splitAdId.size < 5) {
            if (isLoggable(Log.WARN)) {
                log(
                    Log.WARN,
                    formatMessage(SmartAdServerHelper::class.java, "not enough arguments for SmartAdServer config")
                )
            }
            return ActionResult.Error("Not enough arguments in adId.")
        }
        val siteId: Int
        val pageId: Int
        val formatId: Int
        try {
            formatId = splitAdId[2].toInt()
            pageId = splitAdId[3].toInt()
            siteId = splitAdId[4].toInt()
        } catch (e: NumberFormatException) {
            if (isLoggable(Log.WARN)) {
                log(
                    Log.WARN,
                    formatMessage(SmartAdServerHelper::class.java, "cannot parse integers for SmartAdServer config")
                )
            }
            return ActionResult.Error("Cannot parse adId.")
        }

        // Config SmartAdServer SDK
        try {
            // Runs on every call, not only the first, and each time applies the current
            // geo-tracking setting to automatic location detection.
            SASConfiguration.configure(context)
            SASConfiguration.setAutomaticLocationDetectionAllowed(LocationUtils.isGeoTrackingEnabled())
        } catch (e: SCSConfiguration.ConfigurationException) {
            // A configuration failure becomes an error result, with a fixed text when the
            // exception has no message.
            return ActionResult.Error(e.message ?: "Cannot configure SmartAdServer")
        }

        /**
         * Keywords are joined with commas and no spaces, so [a, b] gives a,b. Missing targeting or
         * keywords give an empty string.
         */
        val targetString = targetingInformation?.userTargeting?.keywords?.joinToString(",") ?: ""
        /**
         * Builds a one-node schain string: version 1.0 and complete flag 1, then after ! a node
         * with the domain as asi, the account id as sid, hp 1 and the other fields empty. Domain d
         * and account a give 1.0,1!d,a,1,,,.
         */
        val supplyChainObject =
            supplyChainData?.let { "1.0,1!${it.domain},${it.accountId},1,,," } // asi,sid,hp,rid,name,domain

        return ActionResult.Success(
            SmartAdServerArguments(
                siteId,
                pageId,
                formatId,
                targetString,
                supplyChainObject
            )
        )
    }
}
