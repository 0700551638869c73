/*
 * Consent that holds one NonIABConsent, fixed at construction, and hands it back for every ad
 * network without looking at which network asks. The reporting type depends on the inherited
 * consentStringVersion and switches to the CMP variant only for version 2. toString and
 * usedConsent show the held value so it can be logged.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting

/**
 *
 * Class representing simple consent.
 *
 * @see ManagedConsent
 */
class SimpleConsent
/**
 *
 * Constructor for a SimpleConsent instance.
 *
 * @param nonIABConsent [NonIABConsent] to be used as the consent for the networks
 */
(val nonIABConsent: NonIABConsent) : ConsentImplementation(), Consent {

    override fun toString(): String {
        return "SimpleConsent{" +
                "nonIABConsent=" + nonIABConsent +
                ", consentStringVersion= " + consentStringVersion +
                ", gdprConsentString=" + gdprConsentString +
                "} " + super.toString()
    }

    // Only CONSENT_VERSION_2 maps to SIMPLE_CONSENT_CMP, and every other value of
    // consentStringVersion reports as SIMPLE_CONSENT.
    override fun getConsentTypeForReporting(): ConsentTypeForReporting =
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.SIMPLE_CONSENT_CMP
        } else {
            ConsentTypeForReporting.SIMPLE_CONSENT
        }

    override val consentType: String
        get() = "SimpleConsent"

    override val usedConsent: String
        get() = "nonIABConsent=$nonIABConsent"

    // The network argument is ignored, so all networks get exactly the value passed to the
    // constructor.
    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        return nonIABConsent
    }
}
