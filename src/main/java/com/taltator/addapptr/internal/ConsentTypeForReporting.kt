/*
 * Pairs each consent handling mode with the fixed integer reported as its reportingValue.
 */
package com.taltator.addapptr.internal

enum class ConsentTypeForReporting(val reportingValue: Int) {
    NO_HANDLING(0),
    SIMPLE_CONSENT(1),
    SIMPLE_CONSENT_CMP(2),
    VENDOR_CONSENT(3),
    VENDOR_CONSENT_CMP(4),
    MANAGED_CONSENT(5),
    DEFAULT_CONSENT(6),
    DEFAULT_CONSENT_CMP(7)
}
