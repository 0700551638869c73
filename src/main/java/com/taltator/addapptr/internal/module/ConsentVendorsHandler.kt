/*
 * Per-network consent under a CMP (ManagedConsent): a network that is an IAB vendor has consent
 * when the TCF v2 data in the app's default SharedPreferences grants purpose 1 and its vendor
 * consent; any other network, or no TCF v2 string, gives UNKNOWN. Google's Additional Consent
 * string (the partners outside the IAB list) is read and logged when it changes.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation

internal object ConsentVendorsHandler {
    private var context: Context? = null

    /**
     * Keeps the application context for later reads and logs the Additional Consent string.
     */
    fun updateMorePartnersData(context: Context) {
        this.context = context.applicationContext
        val additionalConsent = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString("IABTCF_AddtlConsent", null)
        Logger.v { "Additional consent: $additionalConsent" }
    }

    /**
     * OBTAINED or WITHHELD for an IAB vendor network when a TCF v2 string is stored, else UNKNOWN.
     */
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        val context = context ?: return NonIABConsent.UNKNOWN
        val vendorId = TCF2NetworkStopList.vendorId(network) ?: return NonIABConsent.UNKNOWN
        if (ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            return NonIABConsent.UNKNOWN
        }
        val reader = TCF2ConsentReader(context)
        return if (reader.consentForPurpose(1) && reader.consentForVendor(vendorId)) NonIABConsent.OBTAINED else NonIABConsent.WITHHELD
    }
}
