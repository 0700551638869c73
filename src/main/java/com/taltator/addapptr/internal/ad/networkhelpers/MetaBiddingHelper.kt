package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.taltator.addapptr.internal.Version

/**
 * What the Meta bidding adapters share: the values the RTB SDK sets on them and the keys of the
 * signals they send.
 */
object MetaBiddingHelper {
    interface MetaBiddingAdapterInterface {
        var appId: String?
        var placementId: String?
        var activity: Activity?
    }

    enum class Constants(val value: String) {
        PLACEMENT_ID("placement_id"),
        APP_ID("app_id"),
        TOKEN("token"),
        PLATFORM_ID("platform_id"),
        VERSION("version"),
        TEST_MODE("test_mode")
    }

    /**
     * The SDK version sent with the signals.
     */
    @get:JvmName("version")
    val version: String
        get() = Version.NAME

    fun getVersion(): String = version
}
