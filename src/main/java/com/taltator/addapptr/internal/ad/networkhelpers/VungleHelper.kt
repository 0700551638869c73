/*
 * Parses a Vungle key and initializes the Vungle SDK once, for a single app id. It applies COPPA,
 * CCPA and GDPR settings and returns the placement id through LoadListener. makeRequest returns
 * false only when it fails synchronously. Otherwise the listener reports the outcome, either
 * immediately or from the SDK init callback. updateConsentStatus can also be called on its own to
 * refresh privacy settings.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger.formatMessage
import com.taltator.addapptr.internal.module.Logger.isLoggable
import com.taltator.addapptr.internal.module.Logger.log
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings

object VungleHelper {

    /**
     * App id the SDK was initialized with. The local appId in makeRequest shadows it, which is why
     * that method names VungleHelper.appId explicitly.
     */
    private var appId: String? = null
    /**
     * Child-directed value in force when VungleAds.init was called. It is null before the first
     * init and is not updated afterwards.
     */
    var usedChildDirectedStatus: Boolean? = null
        private set

    /**
     * onFailed may arrive after makeRequest has already returned true.
     */
    interface LoadListener {
        fun onSucceeded(placementId: String)
        fun onFailed(reason: String)
    }

    /**
     * Returns false, after calling onFailed, for a key with fewer than two parts or an app id that
     * differs from the recorded one. Three or more parts are read as an unused first part, then
     * app id and placement id; two parts are app id and placement id. X:A:P and A:P both give app
     * A and placement P.
     */
    fun makeRequest(activity: Activity, adId: String, listener: LoadListener): Boolean {
        val placementId: String
        val appId: String

        val parts = adId.split(":".toRegex())
        when {
            parts.size >= 3 -> {
                // the first part is not used here
                appId = parts[1]
                placementId = parts[2]
            }
            parts.size == 2 -> {
                appId = parts[0]
                placementId = parts[1]
            }
            else -> {
                if (isLoggable(Log.WARN)) {
                    log(
                        Log.WARN, formatMessage(
                            VungleHelper::class.java,
                            "not enough arguments for Vungle config! Check your network key configuration."
                        )
                    )
                }
                listener.onFailed("adId doesn't have two required parts")
                return false
            }
        }
        when {
            VungleHelper.appId != null && appId != VungleHelper.appId -> {
                listener.onFailed("Vungle ad is already initialized with different appId.")
                return false
            }
            VungleHelper.appId == null -> {
                VungleHelper.appId = appId
                // The child-directed flag is recorded and passed to Vungle before init starts.
                usedChildDirectedStatus = ChildNetworkStopList.isChildDirected
                VunglePrivacySettings.setCOPPAStatus(ChildNetworkStopList.isChildDirected)
                // Init uses the application context. Consent is applied before onSucceeded runs.
                VungleAds.init(activity.applicationContext, VungleHelper.appId!!, object : InitializationListener {
                    override fun onSuccess() {
                        updateConsentStatus()
                        listener.onSucceeded(placementId)
                    }

                    override fun onError(vungleError: VungleError) {
                        listener.onFailed("Failed to initialize: ${vungleError.localizedMessage}")
                    }
                })
            }
            else -> {
                // Every later call with the same app id refreshes consent. It then succeeds only
                // if the SDK reports itself initialized. While the first init is still running, or
                // after it ended in error, the call is reported as failed even though makeRequest
                // returns true.
                updateConsentStatus()
                when {
                    VungleAds.isInitialized() -> {
                        listener.onSucceeded(placementId)
                    }
                    else -> {
                        listener.onFailed("Vungle is currently initializing for different ad")
                    }
                }
            }
        }
        return true
    }

    /**
     * Sets CCPA whenever a value is known. GDPR status is set only when consent is required:
     * OBTAINED gives true, WITHHELD gives false, and any other value leaves the previous setting
     * in place. The version string is passed through unchanged.
     */
    fun updateConsentStatus() {
        ConsentHelper.getHasCCPAConsent()?.let { VunglePrivacySettings.setCCPAStatus(it) }
        if (ConsentHelper.isConsentRequired()) {
            if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.OBTAINED) {
                VunglePrivacySettings.setGDPRStatus(true, "1.0.0")
            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.WITHHELD) {
                VunglePrivacySettings.setGDPRStatus(false, "1.0.0")
            }
        }
    }

}
