/*
 * Turns the app's configured consent into privacy settings for each ad network SDK and answers
 * consent questions for the rest of the SDK. reconfigure stores the configuration, lets the
 * consent object refresh itself, refreshes partner data and then calls reconfigureNetworks, which
 * pushes settings to every network SDK present on a background thread. It also registers listeners
 * on the default SharedPreferences file, so later changes to the TCF, US privacy and additional
 * consent keys repeat that refresh without another reconfigure call. The query methods all read
 * the shared configuration field and fall back to fixed defaults when it is null or holds a
 * consent that is not a ConsentImplementation.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.MobileAds
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import com.taltator.addapptr.internal.tcfdecoder.decoder.TCStringDecoder
import com.ironsource.mediationsdk.IronSource
import com.rtb.sdk.RTBSDKManager
import com.tappx.sdk.android.Tappx
import com.unity3d.ads.metadata.MetaData

import java.util.Date

/**
 * A process-wide singleton, so every caller sees the configuration from the most recent
 * reconfigure call. All getters read that configuration anew on each call instead of caching
 * results.
 */
internal object ConsentHelper {
    /**
     * Stays null until the first reconfigure call. Until then the getters return their defaults:
     * consent not required, UNKNOWN network consent, null strings, and true for the ad ID, app set
     * ID and location checks.
     */
    internal var configuration: AATKitAbstractConfiguration? = null

    // A flag used to ensure we will not show CMP more than once during session.
    internal var consentStringUpdatedDuringSession: Boolean = false

    /**
     * Must run before the getters give meaningful answers. Calling it again replaces the
     * configuration but keeps the existing CCPA and additional consent listeners, because each is
     * created only when its field is null.
     */
    fun reconfigure(configuration: AATKitAbstractConfiguration, context: Context) {
        this.configuration = configuration
        val consent = configuration.consent
        // ManagedConsent is excluded even though it is a ConsentImplementation, so only the other
        // implementations get a listener for the TCF string key.
        val tcfConsentProvided = consent is ConsentImplementation
                && consent !is ManagedConsent

        // register for IABTCF_TCString changes only if it's a TCF-compliant consent
        if (tcfConsentProvided) {
            // The listener is built once. It reads the consent of the current configuration at each
            // change, so a later reconfigure with another TCF consent object is the one refreshed.
            if (tcfSharedPreferenceChangeListener == null) {
                tcfSharedPreferenceChangeListener =
                        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                            if (key == "IABTCF_TCString") {
                                // Posting defers the work to a later message on the current
                                // thread's looper, or on the main looper when the thread has none,
                                // instead of running it inside the preference change callback.
                                Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                                    if (Logger.isLoggable(Log.VERBOSE)) {
                                        Logger.log(
                                            Log.VERBOSE,
                                            Logger.formatMessage(
                                                ConsentHelper::class.java,
                                                "SharedPreferences value for consent string changed."
                                            )
                                        )
                                    }
                                    (ConsentHelper.configuration?.consent as? ConsentImplementation)?.reconfigure(context)
                                    // Asks for a fresh config download after a TCF change. The
                                    // safe calls skip this when there is no ad controller or
                                    // downloader yet.
                                    AATKit.getAdController()?.configDownloader?.forceReload()
                                    reconfigureNetworks(context)
                                }
                            }
                        }
                // The packageName + "_preferences" file is the app's default SharedPreferences,
                // where CMPs store the IABTCF_ and IABUSPrivacy_ keys. The field keeps a strong
                // reference, because SharedPreferences holds registered listeners only weakly.
                context.getSharedPreferences(
                    context.packageName + "_preferences",
                    Context.MODE_PRIVATE
                ).registerOnSharedPreferenceChangeListener(tcfSharedPreferenceChangeListener)
            }
        } else if (tcfSharedPreferenceChangeListener != null) {
            // When the new consent is not TCF compliant, a listener left from an earlier
            // configuration is unregistered and cleared, so TCF string changes stop triggering
            // reconfiguration.
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(tcfSharedPreferenceChangeListener)
            tcfSharedPreferenceChangeListener = null
        }

        // Always register for IABUSPrivacy_String changes.
        if (ccpaSharedPreferenceChangeListener == null) {
            // Unlike the TCF listener, this one is registered for any consent type; it re-reads
            // consent only when the current consent is a ConsentImplementation, and any consent
            // type still gets its networks updated on US privacy changes.
            ccpaSharedPreferenceChangeListener =
                    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                        if (key == "IABUSPrivacy_String") {
                            Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                                if (Logger.isLoggable(Log.VERBOSE)) {
                                    Logger.log(
                                        Log.VERBOSE,
                                        Logger.formatMessage(
                                            ConsentHelper::class.java,
                                            "SharedPreferences value for CCPA consent string changed."
                                        )
                                    )
                                }
                                // The current configuration's consent, read once so that the
                                // smart cast holds.
                                val consent = ConsentHelper.configuration?.consent
                                if (consent is ConsentImplementation) {
                                    consent.reconfigure(context)
                                }
                                reconfigureNetworks(context)
                            }
                        }
                    }
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(ccpaSharedPreferenceChangeListener)
        }

        // Registered once, whatever the consent type, like the CCPA listener.
        if (additionalConsentSharedPreferenceChangeListener == null) {
            additionalConsentSharedPreferenceChangeListener =
                    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                        if (key == "IABTCF_AddtlConsent") {
                            // A change to the additional consent key only refreshes partner data
                            // and networks. The consent object itself is not reconfigured here.
                            Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                                if (Logger.isLoggable(Log.VERBOSE)) {
                                    Logger.log(
                                        Log.VERBOSE,
                                        Logger.formatMessage(
                                            ConsentHelper::class.java,
                                            "SharedPreferences value for additional consent string changed."
                                        )
                                    )
                                }

                                // we might want to use this value, so update it anyway
                                ConsentVendorsHandler.updateMorePartnersData(context)
                                // Runs after the partner data update, so networks are configured
                                // with the new data.
                                reconfigureNetworks(context)
                            }
                        }
                    }
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(additionalConsentSharedPreferenceChangeListener)
        }

        when {
            // first check the consent type
            // then reconfigure
            // order is crucial here, as reconfigureNetworks() might refer to updated consent data
            consent is ConsentImplementation -> consent.reconfigure(context)
            else -> {
                // should not happen, but since field declaration allows it, we handle that case, anyway
                if (Logger.isLoggable(Log.ERROR)) {
                    // Only logs at error level. Execution continues, so partner data and networks
                    // are still updated with the consent treated as absent.
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            ConsentHelper::class.java,
                            "Obtained Consent is not an instance of allowed classes!"
                        )
                    )
                }
            }
        }
        // Partner data is refreshed between the consent refresh and the network setup, so the
        // network update can see both.
        ConsentVendorsHandler.updateMorePartnersData(context)
        reconfigureNetworks(context)
    }

    /**
     * Every call starts a new thread, so calls that follow each other quickly can update network
     * SDKs at the same time. Each network is wrapped in its own try/catch, so a failure in one SDK
     * does not keep the others from being configured.
     */
    fun reconfigureNetworks(context: Context) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(
                    ConsentHelper::class.java,
                    "Reconfigured with consentRequired: ${isConsentRequired()}, consent: ${configuration?.consent}"
                )
            )
        }
        // The whole network update runs off the calling thread, so it is safe to call from the
        // main looper inside the posted listener work.
        val thread = Thread {
            try {
                // Initialize Google Mobile Ads in the background thread,
                // but only if consent is not required or a GDPR or CCPA consent string is present.
                if (!isConsentRequired() || getConsentString() != null || getCcpaConsentString() != null) {
                    // Example: consent required, no GDPR string and a CCPA string present gives
                    // false || false || true, so Google Mobile Ads is still initialized.
                    MobileAds.initialize(context)
                }
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            ConsentHelper::class.java,
                            "Exception when initializing Google Mobile Ads: $e"
                        )
                    )
                }
            }
            // GDPR changes for AppLovin
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVIN)) {
                try {
                    // Null means there is no CCPA string, so do-not-sell is left untouched.
                    // Otherwise do-not-sell is the inverse: consent true sets do-not-sell false.
                    val hasCCPAConsent = getHasCCPAConsent()
                    if (hasCCPAConsent != null) {
                        AppLovinPrivacySettings.setDoNotSell(!hasCCPAConsent, context)
                    }
                    // GDPR consent is passed only when consent is required, and only for OBTAINED
                    // or WITHHELD. UNKNOWN leaves AppLovin's current setting as it is.
                    if (isConsentRequired()) {
                        when (getConsentForNetwork(AdNetwork.APPLOVIN)) {
                            NonIABConsent.OBTAINED -> AppLovinPrivacySettings.setHasUserConsent(
                                true,
                                context
                            )
                            NonIABConsent.WITHHELD -> AppLovinPrivacySettings.setHasUserConsent(
                                false,
                                context
                            )
                            else -> Unit
                        }
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for AppLovin: $e"
                            )
                        )
                    }
                }
            }
            // GDPR changes for ironSource
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) {
                try {
                    // Same inverse mapping as AppLovin, but sent as the strings "false" and "true"
                    // through ironSource metadata.
                    val hasCCPAConsent = getHasCCPAConsent()
                    if (hasCCPAConsent != null) {
                        IronSource.setMetaData("do_not_sell", if (hasCCPAConsent) "false" else "true")
                    }
                    if (isConsentRequired()) {
                        when (getConsentForNetwork(AdNetwork.IRONSOURCENEW)) {
                            NonIABConsent.OBTAINED -> IronSource.setConsent(true)
                            NonIABConsent.WITHHELD -> IronSource.setConsent(false)
                            else -> Unit
                        }
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for ironSource: $e"
                            )
                        )
                    }
                }
            }
            // GDPR changes for Tappx
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.TAPPX)) {
                try {
                    // The US privacy string is forwarded whenever one exists, regardless of
                    // whether GDPR consent is required.
                    if (getCcpaConsentString() != null) {
                        Tappx.getPrivacyManager(context).setUSPrivacy(getCcpaConsentString())
                    }
                    if (isConsentRequired()) {
                        // When consent is required, any consent string version other than 2 leads
                        // to denying personal info consent.
                        if (getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
                            // Tappx Vendor Id is 628
                            if (TCF2ConsentReader(context).consentForVendor(628)) {
                                Tappx.getPrivacyManager(context).grantPersonalInfoConsent()
                                // The GDPR string is passed only on the grant path. The deny paths
                                // do not set it.
                                Tappx.getPrivacyManager(context)
                                    .setGDPRConsent(getConsentString())
                            } else {
                                Tappx.getPrivacyManager(context).denyPersonalInfoConsent()
                            }
                        } else {
                            Tappx.getPrivacyManager(context).denyPersonalInfoConsent()
                        }
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for Tappx: $e"
                            )
                        )
                    }
                }
            }
            // GDPR changes for UnityAds
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITY)) {
                try {
                    // OBTAINED sets both flags to true. Any other value sets gdpr.consent to
                    // false, and privacy.consent is true unless consent is WITHHELD, so UNKNOWN
                    // gives gdpr false and privacy true.
                    if (getConsentForNetwork(AdNetwork.UNITY) == NonIABConsent.OBTAINED) {
                        MetaData(context).apply {
                            set("gdpr.consent", true)
                            set("privacy.consent", true)
                            commit()
                        }
                    } else {
                        MetaData(context).apply {
                            set("gdpr.consent", false)
                            set("privacy.consent", getConsentForNetwork(AdNetwork.UNITY) != NonIABConsent.WITHHELD)
                            commit()
                        }
                    }
                    // When a CCPA string exists, a second commit overwrites privacy.consent with
                    // the CCPA result. Example: UNKNOWN network consent with CCPA consent false
                    // ends with privacy.consent false.
                    getHasCCPAConsent()?.let {
                        MetaData(context).apply {
                            set("privacy.consent", it)
                            commit()
                        }
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for UnityAds: $e"
                            )
                        )
                    }
                }
            }
            // GDPR changes for PubNative
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE)) {
                // PubNative is touched only when consent is required. The try sits inside that
                // check, so nothing runs when consent is not required.
                if (isConsentRequired()) {
                    try {
                        PubNativeHelper.updateConsentSettings()
                    } catch (e: Throwable) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(
                                    ConsentHelper::class.java,
                                    "Exception when setting GDPR data for PubNative: $e"
                                )
                            )
                        }
                    }
                }
            }
            // GDPR changes for InMobi
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.INMOBI)) {
                try {
                    // InMobi is updated whether or not consent is required. The helper decides
                    // what to send.
                    InMobiHelper.updateConsent()
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for Inmobi: $e"
                            )
                        )
                    }
                }
            }
            // GDPR changes for Gravite RTB
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.GRAVITERTB)) {
                try {
                    // Only the consent-required flag is sent to this SDK here, not any consent
                    // string.
                    RTBSDKManager.setGDPRApplies(isConsentRequired())
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when setting GDPR data for Gravite RTB: $e"
                            )
                        )
                    }
                }
            }
        }
        // Catches anything thrown outside the per-network try blocks, so a failure on this thread
        // is logged instead of reaching the default handler.
        thread.uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { _, exception ->
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                ConsentHelper::class.java,
                                "Exception when reconfiguring networks"
                            ),
                            exception
                        )
                    }
                }
        thread.start()
    }

    /**
     * False when reconfigure has not run yet. Callers then treat consent as not required.
     */
    fun isConsentRequired(): Boolean {
        return configuration?.isConsentRequired ?: false
    }

    /**
     * Returns UNKNOWN for no configuration or a non-ConsentImplementation consent. The network
     * code above treats UNKNOWN as "leave the setting alone" for AppLovin and ironSource.
     */
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.getConsentForNetwork(network)
            else -> NonIABConsent.UNKNOWN
        }
    }

    /**
     * Returns the stored value only for SimpleConsent. Every other consent type, including other
     * ConsentImplementation subtypes, returns UNKNOWN.
     */
    fun getSimpleConsent(): NonIABConsent {
        return when (val consent = configuration?.consent) {
            is SimpleConsent -> consent.nonIABConsent
            else -> NonIABConsent.UNKNOWN
        }
    }

    /**
     * Returns whether CCPA consent is given, or null if no CCPA consent string is available.
     */
    fun getHasCCPAConsent(): Boolean? {
        // The return inside when leaves the whole function, so hasCCPAConsent is called only when
        // a CCPA string exists. Otherwise the function returns null.
        return configuration?.consent.let {
            when (it) {
                is ConsentImplementation -> {
                    if (it.ccpaConsentString != null) return it.hasCCPAConsent()
                    else return null
                }
                else -> null
            }
        }
    }

    /**
     * Defaults to true when no ConsentImplementation is configured, so the ad ID is used unless a
     * consent object says otherwise.
     */
    fun addApptrHasConsentForAdId(): Boolean {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.addApptrHasConsentForAdId()
            else -> true
        }
    }

    /**
     * Same default as the ad ID check: true without a ConsentImplementation.
     */
    fun addApptrHasConsentForAppSetId(): Boolean {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.addApptrHasConsentForAppSetId()
            else -> true
        }
    }

    /**
     * Same default: location use is allowed without a ConsentImplementation.
     */
    fun addApptrHasConsentForLocation(): Boolean {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.addApptrHasConsentForLocation()
            else -> true
        }
    }

    /**
     * Checks if the CMP should be reshown.
     *
     * @param daysAgo number of days after which a stored consent string counts as outdated.
     * @return the status telling whether the CMP should be shown.
     */
    fun shouldReshowCMP(daysAgo: Int): ShouldReshowCMPStatus {
        // The session flag wins over every other check, so once it is set the CMP is never
        // suggested again in this process.
        if (consentStringUpdatedDuringSession) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "CMP has been shown during the current session, should not show the CMP again."
                    )
                )
            }
            return ShouldReshowCMPStatus.DO_NOT_SHOW
        }

        // Reads the static value on ConsentImplementation, not the configured instance. Comparing
        // with true means a null value falls through to the string checks.
        if (ConsentImplementation.addApptrHasConsentForAdId == true) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "Consent is given, will show only if needed."
                    )
                )
            }
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }
        val consent = getConsentString()
        // no consent string stored - show only if needed
        if (consent == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "No consent string stored, will show only if needed."
                    )
                )
            }
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }
        // A null date stands for a string that could not be decoded. It is handled like a missing
        // string.
        val lastUpdatedDate = TCStringDecoder.getLastUpdated(consent)

        // invalid TCF string - show only if needed
        if (lastUpdatedDate == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "Failed to decode consent string. Will show if needed."
                    )
                )
            }
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }
        // The product is computed in Long. Example: daysAgo 30 gives 2,592,000,000 ms, which is
        // beyond Int range, and the threshold is 30 days before now. A daysAgo of 0 puts the
        // threshold at now, so any stored update counts as outdated.
        val threshold = Date().time - daysAgo.toLong() * ONE_DAY
        // check, if consent is older than specified or not
        return if (lastUpdatedDate.time < threshold) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "Consent has been updated more than $daysAgo days ago, should show CMP"
                    )
                )
            }
            // Example: with daysAgo 30, a string last updated 45 days ago is before the threshold
            // and gives EDIT_CONSENT. One updated 10 days ago gives DO_NOT_SHOW.
            ShouldReshowCMPStatus.EDIT_CONSENT
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        ConsentHelper::class.java,
                        "The consent string has been updated in the last $daysAgo day(s), should not show the CMP."
                    )
                )
            }
            ShouldReshowCMPStatus.DO_NOT_SHOW
        }
    }

    /**
     * The GDPR string comes from the consent object, so it reflects whatever that object read
     * during its last reconfigure.
     */
    fun getConsentString(): String? {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.gdprConsentString
            else -> null
        }
    }

    fun getCcpaConsentString(): String? {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.ccpaConsentString
            else -> null
        }
    }

    /**
     * Returns CONSENT_VERSION_UNKNOWN without a ConsentImplementation, or before it read its
     * strings. The Tappx branch above then denies personal info consent.
     */
    fun getConsentStringVersion(): ConsentImplementation.ConsentStringVersion {
        return when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.consentStringVersion
                ?: ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_UNKNOWN
            else -> ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        }
    }

    /**
     * NO_HANDLING is reported when no ConsentImplementation is configured.
     */
    fun getConsentTypeForReporting(): ConsentTypeForReporting {
        val consent = configuration?.consent
        return when (consent) {
            is ConsentImplementation -> consent.getConsentTypeForReporting()
            else -> ConsentTypeForReporting.NO_HANDLING
        }
    }

    /**
     * Combines two flags into one of four codes. Missing consent counts as false.
     */
    fun getConsentValueForReporting(): String {
        val consentStateForReporting = when (val consent = configuration?.consent) {
            is ConsentImplementation -> consent.getConsentStateForReporting()
            else -> false
        }

        val limitTracking = AdvertisingIdHelper.isLimitAdTrackingEnabled

        // Example: limit ad tracking on with consent state true gives "1", and off with consent
        // state false gives "2".
        return if (limitTracking) {
            if (consentStateForReporting) "1" else "0"
        } else {
            if (consentStateForReporting) "3" else "2"
        }
    }

    /**
     * Set only for TCF-compliant consents and cleared when a later reconfigure switches to another
     * consent type.
     */
    private var tcfSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? =
        null // TCF consent string listener
    /**
     * Once created, it stays registered for the rest of the process.
     */
    private var ccpaSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? =
        null // US privacy string listener
    /**
     * Like the CCPA listener, it is created once and never unregistered in this object.
     */
    private var additionalConsentSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? =
        null // additional consent string listener

    /**
     * shouldReshowCMP returns SHOW_IF_NEEDED when ad ID consent is set or the stored string is
     * missing or cannot be decoded, EDIT_CONSENT when the string is older than the given days, and
     * DO_NOT_SHOW for a recent string or once the session flag is set.
     */
    enum class ShouldReshowCMPStatus {
        SHOW_IF_NEEDED,
        EDIT_CONSENT,
        DO_NOT_SHOW
    }

    /**
     * 24 × 60 × 60 × 1000, the number of milliseconds in a day, matching the millisecond values of
     * Date.time.
     */
    private const val ONE_DAY = 86400000L
}
