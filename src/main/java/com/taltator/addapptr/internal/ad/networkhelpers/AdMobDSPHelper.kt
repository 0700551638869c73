package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.taltator.addapptr.internal.Version

/**
 * What the AdMob bidding adapter shares with the RTB SDK: the values it sets on the adapter and
 * the keys of the signals it sends.
 */
object AdMobDSPHelper {
    interface AdMobDSPAdapterInterface {
        var activity: Activity?
        var adID: String?
        var requestId: String?
    }

    enum class Constants(val value: String) {
        SIGNAL("signal"),
        AD_ID("ad_id"),
        ID_HYBRID("id_hybrid"),
        VERSION("version"),
        REQUEST_ID("request_id")
    }

    /**
     * The SDK version sent with the signals.
     */
    val version: String
        get() = Version.NAME
}
