/*
 * Starts the InMobi SDK once per process and keeps its privacy and targeting settings in step with
 * the app's consent state. initialisationState moves from NOT_INITIALISED to INITIALISING when
 * initInMobiSDK starts. It then moves to INITIALISED, or back to NOT_INITIALISED, when the SDK
 * calls back, so the next call can retry a failed start. Consent updates and the age-restriction
 * flag are pushed only once the state is INITIALISED; before that, consent travels inside the init
 * call itself.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

internal object InMobiHelper {
    @Volatile
    private var initialisationState =
        InitialisationState.NOT_INITIALISED

    /**
     * When consent is not required, the payload is just gdpr "0". Otherwise it is gdpr "1" plus
     * the IAB consent string if there is one, else a boolean from the InMobi-specific consent. If
     * neither source gives an answer, only gdpr is sent. A JSONException is logged and the partly
     * filled object is still returned.
     */
    private fun prepareConsentObject(): JSONObject {
        val consentObj = JSONObject()
        try {
            if (!ConsentHelper.isConsentRequired()) {
                consentObj.put("gdpr", "0")
            } else {
                consentObj.put("gdpr", "1")
                val consentString = ConsentHelper.getConsentString()
                if (consentString != null) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_IAB, consentString)
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.OBTAINED) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.WITHHELD) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
                }
            }
        } catch (e: JSONException) {
            Logger.e("Exception when preparing consent JSON for InMobi: ${e.message}")
        }
        return consentObj
    }

    @Synchronized
    fun updateConsent() {
        // Calls made before the SDK has finished starting do nothing; until then the SDK holds
        // only the consent captured when init began.
        if (initialisationState == InitialisationState.INITIALISED) {
            // The US privacy string is passed only when one exists; a null CCPA string skips the
            // call.
            ConsentHelper.getCcpaConsentString()?.let { InMobiPrivacyCompliance.setUSPrivacyString(it) }
            InMobiSdk.updateGDPRConsent(prepareConsentObject())
        }
    }

    @Synchronized
    fun initInMobiSDK(activity: Activity, publisherId: String) {
        // The state switches to INITIALISING before the work is posted to the UI thread, so
        // repeated calls while the SDK is starting neither start it again nor touch the age flag.
        if (initialisationState == InitialisationState.NOT_INITIALISED) {
            initialisationState =
                InitialisationState.INITIALISING
            ConsentHelper.getCcpaConsentString()?.let { InMobiPrivacyCompliance.setUSPrivacyString(it) }
            val consentObj = prepareConsentObject()
            // InMobiSdk.init runs on the UI thread, so this method returns before the state
            // settles.
            activity.runOnUiThread {
                InMobiSdk.init(activity, publisherId, consentObj, /*listener=*/
                    object : SdkInitializationListener {
                        override fun onInitializationComplete(error: Error?) {
                            // An error resets the state to NOT_INITIALISED so that the next
                            // initInMobiSDK call tries again. On success, the child-directed flag
                            // is applied before the state becomes INITIALISED.
                            initialisationState = if (error != null) {
                                Logger.e("Error initialising InMobi: ${error.message}")
                                InitialisationState.NOT_INITIALISED
                            } else {
                                InMobiSdk.setIsAgeRestricted(ChildNetworkStopList.isChildDirected)
                                InitialisationState.INITIALISED
                            }
                        }
                    }
                )
            }
        } else if (initialisationState == InitialisationState.INITIALISED) {
            // When the SDK is already running, only the child-directed flag is reapplied, so each
            // call passes its current value.
            InMobiSdk.setIsAgeRestricted(ChildNetworkStopList.isChildDirected)
        }
    }

    fun prepareUserTargeting(targetingInformation: TargetingInformation?) {
        if (targetingInformation != null) {
            val userTargeting =
                targetingInformation.userTargeting
            if (userTargeting != null) {
                // Age is the current calendar year minus the year of birth, so someone born 30
                // years before the current year gets 30. A missing year, gender or targeting
                // object means that SDK setting is never called.
                userTargeting.yearOfBirth?.let{ InMobiSdk.setAge( Calendar.getInstance().get(Calendar.YEAR) - it ) }
                parseGenderToInMobi(userTargeting.gender)?.let{ InMobiSdk.setGender(it) }
            }
        }
    }

    /**
     * Only male and female have an InMobi counterpart; any other or null gender returns null, and
     * then no gender is set.
     */
    private fun parseGenderToInMobi(gender: AATKitGender?): InMobiSdk.Gender? {
        return when (gender) {
            AATKitGender.MALE -> InMobiSdk.Gender.MALE
            AATKitGender.FEMALE -> InMobiSdk.Gender.FEMALE
            else -> null
        }
    }

    fun isInitialised() : Boolean = initialisationState == InitialisationState.INITIALISED

    enum class InitialisationState {
        NOT_INITIALISED,
        INITIALISING,
        INITIALISED
    }
}
