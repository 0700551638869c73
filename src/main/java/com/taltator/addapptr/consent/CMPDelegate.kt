package com.taltator.addapptr.consent

import com.taltator.addapptr.ManagedConsent

/**
 * Delegate used by CMP for callbacks
 */
interface CMPDelegate {
    /**
     * Called when user consent needs to be obtained and the CMP UI should be shown.
     */
    fun CMPNeedsUI()

    /**
     * Called when the CMP is shown.
     */
    fun didShowCMP()

    /**
     * Called when the CMP fails to load required resources.
     *
     * @param error Description of the error that occurred
     */
    fun onCMPFailedToLoad(error: String)

    /**
     * Called when the CMP fails to display its UI.
     *
     * @param error Description of the error that occurred
     */
    fun onCMPFailedToShow(error: String)

    /**
     * Called after the CMP is shown and returns consent status.
     *
     * @param state Consent status of the user
     */
    fun onConsentUpdated(state: ManagedConsent.ManagedConsentState)
}
