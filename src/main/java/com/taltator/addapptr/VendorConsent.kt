/*
 * Consent that passes every per-network decision to a VendorConsentDelegate given at construction.
 * It asks the delegate again on each lookup and does not cache the answer. getConsentForNetwork
 * and the internal consentForAddapptr both log before and after calling the delegate, so the
 * delegate's answers can be traced in the debug and verbose logs. The reporting type follows the
 * inherited consentStringVersion and switches to the CMP variant for version 2.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting
import com.taltator.addapptr.internal.module.Logger

/**
 *  Consent that asks a [VendorConsentDelegate] for the consent state of each network.
 */
class VendorConsent(private val vendorConsentDelegate: VendorConsentDelegate) : ConsentImplementation(),
    Consent {

    /**
     * CONSENT_VERSION_2 maps to VENDOR_CONSENT_CMP, and every other value maps to VENDOR_CONSENT.
     */
    override fun getConsentTypeForReporting(): ConsentTypeForReporting =
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.VENDOR_CONSENT_CMP
        } else {
            ConsentTypeForReporting.VENDOR_CONSENT
        }

    override val consentType: String
        get() = "VendorConsent"

    /**
     * Null because this consent holds no single value; the answer comes from the delegate for each
     * network.
     */
    override val usedConsent: String?
        get() = null

    init {
        // Logs the delegate once when the object is created, so later lookup results in the log
        // can be tied to it.
        Logger.verbose(
            Logger.formatMessage(
                this,
                "Creating VendorConsent with delegate: $vendorConsentDelegate"
            )
        )
    }

    override fun toString(): String {
        return "VendorConsent{" +
                "vendorConsentDelegate=" + vendorConsentDelegate +
                ", consentStringVersion=" + consentStringVersion +
                ", gdprConsentString=" + gdprConsentString +
                "} " + super.toString()
    }

    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        Logger.debug(
            Logger.formatMessage(
                this,
                "Calling vendor consent delegate method: getConsentForNetwork($network)"
            )
        )
        // The delegate is called on every lookup with nothing cached, so it can return different
        // answers over time.
        val nonIABConsent = vendorConsentDelegate.getConsentForNetwork(network)
        Logger.verbose(
            Logger.formatMessage(
                this,
                "Checking consent for network: $network, result: $nonIABConsent"
            )
        )
        return nonIABConsent
    }

    /**
     * An internal accessor for the consent the delegate gives for AddApptr itself. It is nullable,
     * and a null from the delegate is passed on unchanged.
     */
    internal val consentForAddapptr: NonIABConsent?
        get() {
            Logger.debug(
                Logger.formatMessage(
                    this,
                    "Calling vendor consent delegate method: consentForAdapter"
                )
            )
            val nonIABConsent = vendorConsentDelegate.consentForAddapptr
            Logger.verbose(
                Logger.formatMessage(
                    this,
                    "Checking consent for AddApptr, result: $nonIABConsent"
                )
            )
            return nonIABConsent
        }

    /**
     *  Delegate used for checking the consent state for supported networks.
     */
    interface VendorConsentDelegate {
        /**
         * Indicates the consent for a specific ad network.
         *
         * @param network Ad network
         * @return NonIABConsent enum indicating whether or not there is consent for the given ad network
         */
        fun getConsentForNetwork(network: AdNetwork): NonIABConsent

        /**
         * Indicates the consent for AddApptr.
         *
         * @return NonIABConsent enum indicating whether or not there is consent for AddApptr
         */
        val consentForAddapptr: NonIABConsent?
    }
}
