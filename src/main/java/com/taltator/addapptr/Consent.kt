package com.taltator.addapptr

/**
 * Marker of the consent kinds an app hands to [AATKitConfiguration.consent]: SimpleConsent,
 * VendorConsent or ManagedConsent.
 */
interface Consent
