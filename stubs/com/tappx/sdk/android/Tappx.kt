// Stand-in for the Tappx SDK's privacy manager, written from how this project calls it.
package com.tappx.sdk.android

import android.content.Context

object Tappx {
    private val privacyManager = TappxPrivacyManager()

    fun getPrivacyManager(context: Context) = privacyManager
}

class TappxPrivacyManager {
    var usPrivacy: String? = null
        private set
    var gdprConsent: String? = null
        private set
    var personalInfoConsent: Boolean? = null
        private set

    fun setUSPrivacy(value: String?) {
        usPrivacy = value
    }

    fun setGDPRConsent(value: String?) {
        gdprConsent = value
    }

    fun grantPersonalInfoConsent() {
        personalInfoConsent = true
    }

    fun denyPersonalInfoConsent() {
        personalInfoConsent = false
    }
}
