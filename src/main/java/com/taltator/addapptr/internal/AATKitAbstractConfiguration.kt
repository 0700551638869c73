package com.taltator.addapptr.internal

import com.taltator.addapptr.Consent

/**
 * Settings shared by every configuration: consent and geo location.
 */
open class AATKitAbstractConfiguration {

  /**
   * Whether the user's consent is needed before personalised ads are requested (GDPR).
   */
  var isConsentRequired = true

  /**
   * The consent the SDK reads: SimpleConsent, VendorConsent or ManagedConsent.
   */
  var consent: Consent? = null

  /**
   * Whether networks may use the device's location.
   */
  var isUseGeoLocation = false

  override fun toString(): String =
    "AATKitAbstractConfiguration{consentRequired=$isConsentRequired, consent=$consent, useGeoLocation=$isUseGeoLocation}"
}
