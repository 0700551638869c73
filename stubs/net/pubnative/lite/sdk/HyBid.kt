// Stand-in for the HyBid (PubNative) SDK's entry point and user data manager, written from how this project calls them.
package net.pubnative.lite.sdk

import android.app.Application
import net.pubnative.lite.sdk.utils.Logger

object HyBid {
    private var initialized = false
    private val userDataManager = UserDataManager()
    var isCoppaEnabled = false
        private set

    fun initialize(appToken: String, application: Application) {
        initialized = true
    }

    fun isInitialized() = initialized

    fun setCoppaEnabled(enabled: Boolean) {
        isCoppaEnabled = enabled
    }

    fun getUserDataManager(): UserDataManager? = userDataManager

    fun setLogLevel(level: Logger.Level) {}
}

class UserDataManager {
    var isConsentGranted: Boolean? = null
        private set

    fun grantConsent() {
        isConsentGranted = true
    }

    fun denyConsent() {
        isConsentGranted = false
    }
}
