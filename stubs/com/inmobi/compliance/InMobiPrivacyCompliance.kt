// Stand-in for the InMobi SDK's InMobiPrivacyCompliance, written from how this project calls it.
package com.inmobi.compliance

object InMobiPrivacyCompliance {
    private var usPrivacyString: String? = null

    fun setUSPrivacyString(value: String) {
        usPrivacyString = value
    }
}
