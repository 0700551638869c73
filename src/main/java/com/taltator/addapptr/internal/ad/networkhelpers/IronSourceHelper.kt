/*
 * Wraps the ironSource SDK in demand-only mode. It forwards activity lifecycle events, starts the
 * SDK on the first config, extracts the instance id for each ad and passes user targeting.
 * usedAppKey records the app key the SDK was started with, and every later config must use that
 * same key. Lifecycle forwarding logs and swallows SDK exceptions so they never reach the host
 * activity.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import java.util.Calendar

object IronSourceHelper {
    /**
     * Null until the first initAndExtractInstanceId call that gets past the format check; it is
     * never reset, so the app key is fixed for the process.
     */
    private var usedAppKey: String? = null

    fun onActivityResume(activity: Activity) {
        try {
            IronSource.onResume(activity)
        } catch (e: Exception) {
            Logger.e("Failed to pass activity resume to ironSource", e)
        }
    }

    fun onActivityPause(activity: Activity) {
        try {
            IronSource.onPause(activity)
        } catch (e: Exception) {
            Logger.e("Failed to pass activity pause to ironSource", e)
        }
    }

    fun initAndExtractInstanceId(activity: Activity, adId: String): ActionResult<String> {
        // Expects "appKey:instanceId"; for "abc:7" the instance id "7" is returned, and any parts
        // beyond the second are ignored.
        val parts = adId.split(":").toTypedArray()
        if (parts.size < 2) {
            Logger.w("Not enough arguments for ironSource config! Check your network key configuration.")
            return ActionResult.Error("AdId does not have two required parts")
        }

        val appId = parts[0]
        val instanceId = parts[1]

        // Only the first config starts the SDK; a later config with the same app key skips init
        // and goes straight on to return its instance id.
        if (usedAppKey == null) {
            IronSource.initISDemandOnly(activity, appId)
            usedAppKey = appId
        } else if (usedAppKey != appId) {
            return ActionResult.Error("ironSource already initialized with different appId")
        }

        // Set on every call, not only at init, so each request carries the current child-directed
        // flag.
        IronSource.setMetaData(
            "is_child_directed",
            if (ChildNetworkStopList.isChildDirected) "true" else "false"
        )

        return ActionResult.Success(instanceId)
    }

    fun setupTargeting(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo? = null) {
        if (targetingInformation != null) {
            val userTargeting = targetingInformation.userTargeting
            if (userTargeting != null) {
                var segment: IronSourceSegment? = null
                val yearOfBirth = userTargeting.yearOfBirth
                if (yearOfBirth != null) {
                    segment = IronSourceSegment()
                    // Age is the current calendar year minus the year of birth.
                    segment.age = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth
                }
                if (segment == null) {
                    segment = IronSourceSegment()
                }
                segment.gender = when (userTargeting.gender) {
                    AATKitGender.MALE -> "male"
                    AATKitGender.FEMALE -> "female"
                    else -> null
                }
                IronSource.setSegment(segment)
            }
        }

        // A user id from the rewarded server-side verification info takes precedence over the
        // targeting user id; with neither, no user id is set.
        if (info?.userId != null) {
            IronSource.setUserId(info.userId)
        } else if (targetingInformation?.userTargeting?.userID != null) {
            IronSource.setUserId(targetingInformation.userTargeting?.userID)
        }
    }
}
