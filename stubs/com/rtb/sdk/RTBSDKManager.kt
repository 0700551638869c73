// Stand-in for the RTB SDK's RTBSDKManager, written from how this project calls it.
// The GDPR flag is stored so it can be read back.
package com.rtb.sdk

object RTBSDKManager {
    var gdprApplies: Boolean? = null
        private set

    fun setGDPRApplies(applies: Boolean) {
        gdprApplies = applies
    }
}
