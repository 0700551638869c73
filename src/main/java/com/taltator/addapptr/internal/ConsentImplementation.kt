/*
 * Reads the IAB TCF and CCPA consent strings from the app's default shared preferences and turns
 * them into yes/no answers on whether the advertising ID, app set ID, location and reporting may
 * be used. A call to reconfigure or readConsentStringFromSharedPreferences stores the strings on
 * the instance. It then parses the TCF data into companion-object flags that every instance
 * shares. The query methods prefer those parsed flags. When no TCF string was found, they fall
 * back to the CCPA string and then to the subclass's own non-IAB consent.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.util.Log

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.VendorConsent
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import com.taltator.addapptr.internal.module.TCF2NetworkStopList

/**
 * The fallback branches check for SimpleConsent and VendorConsent by type, so any other subclass
 * falls through to the else default of each query.
 */
abstract class ConsentImplementation {

    /**
     * These flags live in the companion, so all instances share them and the most recent read
     * wins; null means no TCF string was parsed and the fallbacks decide.
     */
    companion object {
        internal var addApptrHasConsentForAdId: Boolean? = null

        private var addApptrHasConsentForAppSetId: Boolean? = null

        private var addApptrHasConsentForLocation: Boolean? = null

        private var iabConsentForReporting: Boolean? = null

        private const val ADDAPPTR_VENDOR_ID = 377

        const val IAB_TC_STRING_KEY = "IABTCF_TCString"

        const val CCPA_STRING_KEY = "IABUSPrivacy_String"
    }

    var gdprConsentString: String? = null
        private set

    var ccpaConsentString: String? = null
        private set

    var consentStringVersion: ConsentStringVersion? = null
        private set

    internal abstract val consentType: String

    internal abstract val usedConsent: String?

    // Human-readable string with the consent type and the used consent
    val debugInfo: String
        get() = "$consentType: $usedConsent"

    internal abstract fun getConsentTypeForReporting(): ConsentTypeForReporting

    fun reconfigure(context: Context) {
        readConsentStringFromSharedPreferences(context)
    }

    internal open fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        return ConsentVendorsHandler.getConsentForNetwork(network)
    }

    /**
     * Until this runs at least once, the companion flags stay null and every query answers from
     * its fallbacks.
     */
    fun readConsentStringFromSharedPreferences(context: Context) {
        var consentStringVersion = ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        // A missing key yields null and leaves the version UNKNOWN; any stored value is treated as
        // version 2.
        val gdprConsentString = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(IAB_TC_STRING_KEY, null)
        if (gdprConsentString != null) {
            consentStringVersion = ConsentStringVersion.CONSENT_VERSION_2
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found consent string v2"))
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "No consent string found"))
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Reading consent string from shared preferences: $gdprConsentString"))
        }
        // If the key is absent, ccpaConsentString becomes null, which makes hasCCPAConsent default
        // to true.
        ccpaConsentString = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(CCPA_STRING_KEY, null)?.also { ccpaConsentString ->
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found CCPA consent string: $ccpaConsentString"))
                }
            }
        // These are assigned before initializeHasConsentForAddApptr runs because it branches on
        // consentStringVersion; swapping the order would parse against the previous version.
        this.gdprConsentString = gdprConsentString
        this.consentStringVersion = consentStringVersion
        initializeHasConsentForAddApptr(context)
        TCF2NetworkStopList.reconfigure(context)
    }

    private fun initializeHasConsentForAddApptr(context: Context) {
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            val reader = TCF2ConsentReader(context)
            // Vendor consent and purpose 1 consent are both mandatory, while purposes 7 and 10
            // each pass with either consent or legitimate interest for both the vendor and the
            // purpose.
            addApptrHasConsentForAdId = reader.consentForVendor(ADDAPPTR_VENDOR_ID) &&
                    reader.consentForPurpose(1) &&
                    (reader.consentForPurpose(7) ||
                            reader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) &&
                            reader.legitimateInterestForPurpose(7)) &&
                    (reader.consentForPurpose(10) ||
                            reader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) &&
                            reader.legitimateInterestForPurpose(10))
            addApptrHasConsentForAppSetId = reader.consentForPurpose(1) && reader.consentForVendor(ADDAPPTR_VENDOR_ID)
            // This is built on the ad ID result, so location can only be true when ad ID consent
            // is also true.
            addApptrHasConsentForLocation = addApptrHasConsentForAdId!! && reader.consentForSpecialFeature(1)
            iabConsentForReporting = reader.consentForPurpose(1) &&
                    reader.consentForPurpose(3) &&
                    reader.consentForVendor(ADDAPPTR_VENDOR_ID)
        } else {
            // Resetting to null keeps an earlier TCF result from outliving a removed string, so
            // the query methods drop back to their fallbacks.
            addApptrHasConsentForAdId = null
            addApptrHasConsentForAppSetId = null
            addApptrHasConsentForLocation = null
            iabConsentForReporting = null
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Parsed AddApptr consent for advertising ID: $addApptrHasConsentForAdId"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Parsed AddApptr consent for app set ID: $addApptrHasConsentForAppSetId"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Parsed AddApptr consent for location: $addApptrHasConsentForLocation"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Parsed IAB consent for reporting: $iabConsentForReporting"))
        }
    }

    fun addApptrHasConsentForAdId(): Boolean {
        // The fallback order is CCPA string first, then non-IAB consent, else true; for example,
        // with no TCF string and CCPA "1YYN", a SimpleConsent with obtained consent still gets
        // false.
        return addApptrHasConsentForAdId ?: when {
            ccpaConsentString != null -> hasCCPAConsent()
            this is SimpleConsent -> nonIABConsent != NonIABConsent.WITHHELD
            this is VendorConsent -> consentForAddapptr != NonIABConsent.WITHHELD
            else -> true
        }
    }

    fun hasCCPAConsent(): Boolean {
        // Only a four-character string with 'Y' at index 2 denies consent: "1YYN" gives false,
        // "1YNN" gives true, and null or any other length gives true.
        return ccpaConsentString?.let { it.length != 4 || it[2] != 'Y' } ?: true
    }

    fun addApptrHasConsentForAppSetId(): Boolean {
        // Unlike the other queries, this one never consults subclass consent, so without TCF or
        // CCPA data it returns true.
        return addApptrHasConsentForAppSetId ?: hasCCPAConsent()
    }

    fun addApptrHasConsentForLocation(): Boolean {
        return addApptrHasConsentForLocation ?: when {
            ccpaConsentString != null -> hasCCPAConsent()
            this is SimpleConsent -> nonIABConsent != NonIABConsent.WITHHELD
            this is VendorConsent -> consentForAddapptr != NonIABConsent.WITHHELD
            else -> true
        }
    }

    /**
     * The set is stored in the shared TCF2NetworkStopList rather than on this instance.
     */
    fun setNoConsentNetworkStopSet(stopSet: Set<AdNetwork>) {
        TCF2NetworkStopList.setStopSet(stopSet)
    }

    fun getConsentStateForReporting() : Boolean {
        // This is stricter than the other queries: non-IAB consent must be OBTAINED rather than
        // merely not WITHHELD, and the final default is false.
        return iabConsentForReporting ?: when {
            ccpaConsentString != null -> hasCCPAConsent()
            this is SimpleConsent -> nonIABConsent == NonIABConsent.OBTAINED
            this is VendorConsent -> consentForAddapptr == NonIABConsent.OBTAINED
            else -> false
        }
    }

    enum class ConsentStringVersion {
        CONSENT_VERSION_UNKNOWN, CONSENT_VERSION_2
    }
}
