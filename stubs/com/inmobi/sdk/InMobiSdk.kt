// Stand-in for the InMobi SDK's InMobiSdk and SdkInitializationListener, written from how this project calls them.
// init completes at once; loads then give no fill while the account id contains "nofill".
package com.inmobi.sdk

import android.content.Context
import android.location.Location
import org.json.JSONObject

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}

object InMobiSdk {
    const val IM_GDPR_CONSENT_IAB = "gdpr_consent"
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"

    enum class Gender { MALE, FEMALE }

    enum class LogLevel { DEBUG }

    internal var accountId: String? = null
        private set
    private var consent: JSONObject? = null
    private var ageRestricted = false
    private var age: Int? = null
    private var gender: Gender? = null
    private var location: Location? = null
    private var logLevel: LogLevel? = null

    fun init(context: Context, accountId: String, consent: JSONObject, listener: SdkInitializationListener) {
        this.accountId = accountId
        this.consent = consent
        listener.onInitializationComplete(null)
    }

    fun updateGDPRConsent(consent: JSONObject) {
        this.consent = consent
    }

    fun setIsAgeRestricted(ageRestricted: Boolean) {
        this.ageRestricted = ageRestricted
    }

    fun setAge(age: Int) {
        this.age = age
    }

    fun setGender(gender: Gender) {
        this.gender = gender
    }

    fun setLocation(location: Location) {
        this.location = location
    }

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }
}
