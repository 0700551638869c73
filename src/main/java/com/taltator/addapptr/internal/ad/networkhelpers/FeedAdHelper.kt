/*
 * Configures the FeedAd SDK from a network key and targeting data. initAndExtractPlacementId
 * starts the SDK with the service key and hands back the placement id. createAdRequestOptions then
 * replaces FeedAd's process-wide user config and builds per-request options from the content URL.
 * Both methods synchronise on the same object, so init and config updates never interleave.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.feedad.android.AdRequestOptions
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdConfig
import com.feedad.android.FeedAdSdkOptions
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import java.util.Calendar

internal object FeedAdHelper {

    @Synchronized
    fun initAndExtractPlacementId(application: Application, adId: String): String? {
        val placementIdAndKey = adId.split(":").toTypedArray()
        if (placementIdAndKey.size < 2) {
            val message = "Not enough arguments for FeedAd config! Check your network key configuration."
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(FeedAdHelper::class.java, message))
            }
            return null
        } else {
            val serviceKey = placementIdAndKey[0]
            val placementId = placementIdAndKey[1]
            // Location data is allowed only while geo tracking is enabled, and the SDK does not
            // wait for consent.
            FeedAd.init(
                application, serviceKey, FeedAdSdkOptions.newBuilder()
                    .setEnableLogging(true)
                    .setWaitForConsent(false)
                    .setAllowLocationDataUsage(LocationUtils.isGeoTrackingEnabled())
                    .build()
            )
            return placementId
        }
    }

    @Synchronized
    fun createAdRequestOptions(
        targetingInformation: TargetingInformation?,
        rewardInfo: RewardedAdSSVInfo? = null
    ): AdRequestOptions? {
        // Stays null unless a content targeting URL exists, so callers must accept a null result.
        var feedAdOptions: AdRequestOptions? = null
        if (targetingInformation != null && targetingInformation.userTargeting != null) {
            FeedAdConfig.newBuilder().apply {
                // A rewarded ad's SSV user id overrides the user id from targeting.
                if (rewardInfo != null) {
                    setUserId(rewardInfo.userId)
                } else {
                    targetingInformation.userTargeting?.userID?.let {
                        setUserId(it)
                    }
                }
                if (targetingInformation.userTargeting?.gender != null) {
                    val gender = targetingInformation.userTargeting?.gender
                    val feedAdGender = when (gender) {
                        AATKitGender.MALE -> FeedAdConfig.UserGender.Male
                        AATKitGender.FEMALE -> FeedAdConfig.UserGender.Female
                        AATKitGender.OTHER -> FeedAdConfig.UserGender.Unknown
                        else -> null
                    }
                    setUserGender(feedAdGender)
                }
                targetingInformation.userTargeting?.yearOfBirth?.let { yearOfBirth ->
                    val age: Int = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth
                    setUserAge(age)
                }
            }.also {
                // The config is global to FeedAd and holds for every later request until the next
                // call.
                FeedAd.setConfig(it.build())
            }
        } else {
            if (rewardInfo != null) {
                FeedAd.setConfig(FeedAdConfig.newBuilder().setUserId(rewardInfo.userId).build())
            } else {
                // Without user targeting or reward info the earlier config is cleared rather than
                // kept.
                FeedAd.setConfig(null)
            }
        }
        if (targetingInformation != null) {
            targetingInformation.contentTargetingUrl?.also {
                feedAdOptions = AdRequestOptions.Builder()
                    .setContentUrl(it)
                    .create()
            }
        }
        return feedAdOptions
    }
}
