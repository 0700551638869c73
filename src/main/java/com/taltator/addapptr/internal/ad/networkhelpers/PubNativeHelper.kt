/*
 * Validates a PubNative key of the form appToken:zoneId, initializes HyBid once with that token
 * and returns the zone id in an ActionResult. addZoneIdInUse and removeZoneIdInUse keep a separate
 * reservation list of zone ids. The recorded token and that list are process-wide state guarded by
 * the object's lock. updateConsentSettings pushes the current consent into HyBid whenever it is
 * called.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger.formatMessage
import com.taltator.addapptr.internal.module.Logger.isLoggable
import com.taltator.addapptr.internal.module.Logger.log
import net.pubnative.lite.sdk.HyBid

internal object PubNativeHelper {
    /**
     * Token used for the last HyBid.initialize call. It is compared with new keys only while HyBid
     * reports itself initialized.
     */
    private var appTokenInUse: String? = null
    /**
     * Reserved zone ids. addZoneIdInUse keeps each id in the list at most once.
     */
    private val zonesIdInUse = mutableListOf<String>()

    @Synchronized
    fun initAndExtractZoneId(application: Application, adId: String): ActionResult<String> {
        val adIdArray = adId.split(":".toRegex())
        if (adIdArray.size < 2) {
            if (isLoggable(Log.WARN)) {
                log(Log.WARN, formatMessage(PubNativeHelper::class.java, "Not enough arguments for PubNative config! Check your network key configuration."))
            }
            return ActionResult.Error("AdId does not have two required parts")
        }
        val newAppToken = adIdArray[0]
        val zoneId = adIdArray[1]

        // HyBid is initialized again whenever no token is recorded or HyBid is not initialized,
        // even if a different token was recorded earlier. Only an initialized SDK holding another
        // token causes a rejection.
        if (appTokenInUse != null && HyBid.isInitialized()) {
            if (appTokenInUse != newAppToken) {
                if (isLoggable(Log.WARN)) {
                    log(Log.WARN, formatMessage(PubNativeHelper::class.java, "PubNative already initialized with different appId. Check your network key configuration."))
                }
                return ActionResult.Error("PubNative already initialized with different appId.")
            }
        } else {
            appTokenInUse = newAppToken
            HyBid.initialize(newAppToken, application)
            // COPPA and consent are applied only on this path, so a call that reuses the same
            // token keeps the earlier settings.
            HyBid.setCoppaEnabled(ChildNetworkStopList.isChildDirected)
            updateConsentSettings()
        }
        // Extra parts after the zone id are ignored, so T:Z:X yields zone id Z.
        return ActionResult.Success(zoneId)
    }

    /**
     * UNKNOWN leaves HyBid untouched. OBTAINED grants consent and any other value denies it.
     * Nothing happens when HyBid returns no user data manager.
     */
    fun updateConsentSettings() {
        ConsentHelper.getConsentForNetwork(AdNetwork.PUBNATIVE).let {
            if (it != NonIABConsent.UNKNOWN) {
                HyBid.getUserDataManager()?.apply {
                    when (it) {
                        NonIABConsent.OBTAINED -> grantConsent()
                        else -> denyConsent()
                    }
                }
            }
        }
    }

    /**
     * A second reservation of the same id fails until removeZoneIdInUse releases it. Success
     * carries null because there is no value to return.
     */
    @Synchronized
    fun addZoneIdInUse(zoneId: String): ActionResult<Nothing?> = if (zonesIdInUse.contains(zoneId)) {
        if (isLoggable(Log.WARN)) {
            log(Log.WARN, formatMessage(PubNativeHelper::class.java, "PubNative already used the same zoneId."))
        }
        ActionResult.Error("PubNative already used the same zoneId.")
    } else {
        zonesIdInUse.add(zoneId)
        ActionResult.Success(null)
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        // Removing an id that is not reserved does nothing.
        zonesIdInUse.remove(zoneId)
    }
}
