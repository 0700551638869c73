/*
 * Reads five IAB TCF2 bit strings from the app's package-named shared preferences once, at
 * construction, and answers per-id questions against them. The init block fills every field
 * through readBinaryStringFromSharedPrefs, so later changes to the preferences are not seen until
 * a new reader is built. Each public query passes its own string and a label, used only for
 * logging, to isIdEnabledInBinaryString. A missing string or an out-of-range id both yield false.
 */
package com.taltator.addapptr.internal.module

import android.content.Context

/**
 * This class gives access to IAB TCF2 consent and legitimate interest data, by reading
 * it from the [SharedPreferences].
 */
internal class TCF2ConsentReader(context: Context) {
    /**
     * Each field holds a string of '0' and '1' characters, where index n-1 describes id n, or null
     * when the key was absent.
     */
    private val vendorConsentsBinaryString: String?
    private val vendorLegitimateInterestsBinaryString: String?
    private val purposeConsentsBinaryString: String?
    private val purposeLegitimateInterestsBinaryString: String?
    private val specialFeaturesBinaryString: String?

    init {
        vendorConsentsBinaryString = context.readBinaryStringFromSharedPrefs(IAB_VENDOR_CONSENTS)
        vendorLegitimateInterestsBinaryString = context.readBinaryStringFromSharedPrefs(IAB_VENDOR_LEGITIMATE_INTERESTS)
        purposeConsentsBinaryString = context.readBinaryStringFromSharedPrefs(IAB_PURPOSE_CONSENTS)
        purposeLegitimateInterestsBinaryString = context.readBinaryStringFromSharedPrefs(IAB_PURPOSE_LEGITIMATE_INTERESTS)
        specialFeaturesBinaryString = context.readBinaryStringFromSharedPrefs(IAB_SPECIAL_FEATURES_OPT_INS)
    }

    /**
     * The five queries differ only in which string they check. None of them throws, so a caller
     * cannot tell a denial apart from a missing or too short string.
     */
    fun consentForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(id = vendorId, binaryString = vendorConsentsBinaryString, nameOfCheckedValue = "vendor")
    }

    fun legitimateInterestForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(id = vendorId, binaryString = vendorLegitimateInterestsBinaryString, nameOfCheckedValue = "legitimate interest for vendor")
    }

    fun consentForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(id = purposeId, binaryString = purposeConsentsBinaryString, nameOfCheckedValue = "purpose")
    }

    fun legitimateInterestForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(id = purposeId, binaryString = purposeLegitimateInterestsBinaryString, nameOfCheckedValue = "legitimate interest for purpose")
    }

    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(id = featureId, binaryString = specialFeaturesBinaryString, nameOfCheckedValue = "special feature")
    }

    /**
     * Ids are 1-based, so id 3 reads index 2. For "0110", ids 2 and 3 give true and ids 1 and 4
     * give false, while ids 0 and 5 fail the bounds check and also give false. Any character other
     * than '1' counts as disabled.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, nameOfCheckedValue: String): Boolean {
        Logger.v { "Checking consent for $nameOfCheckedValue id: $id" }
        if (binaryString == null) {
            Logger.e { "Required binary string is null" }
            return false
        }
        if (id < 1 || id > binaryString.length) {
            Logger.e { "Index:$id not within bounds of the binary string of length:${binaryString.length}" }
            return false
        }
        val isEnabled = binaryString[id - 1] == '1'
        Logger.v { "$nameOfCheckedValue id: $id is ${if (isEnabled) "enabled" else "disabled"}" }
        return isEnabled
    }

    /**
     * Opens the preference file named after the package plus "_preferences" in private mode and
     * returns the stored string for the key, or null when the key is absent.
     */
    private fun Context.readBinaryStringFromSharedPrefs(key: String): String? {
        val iabSharedPreferences = getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
        val binaryStringFromSharedPreferences = iabSharedPreferences.getString(key, null)
        if (binaryStringFromSharedPreferences == null) {
            Logger.e { "Value for $key not found in shared preferences" }
        } else {
            Logger.v { "Found binary string for key $key:\n$binaryStringFromSharedPreferences" }
        }
        return binaryStringFromSharedPreferences
    }

    /**
     * Keys under which the consent strings are stored in that preference file.
     */
    companion object {
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
        private const val IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
    }
}
