/*
 * Wraps the Google User Messaging Platform. When the UMP classes are present, construction
 * requests a consent info update. If that succeeds and a form is available, the form is loaded,
 * and CMPNeedsUI is raised when UMP reports consent as REQUIRED. editConsent shows the loaded
 * form. When the form is dismissed, a fresh form is loaded at once, and a ManagedConsentState is
 * derived from the IAB TCF strings in the app's default shared preferences. Events raised before a
 * delegate exists are kept in missedCallback, which holds only the latest one, and setDelegate
 * replays that event. The two loading flags block duplicate concurrent requests.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger

/**
 * Consent Management Platform implementation from Google UMP SDK (Google User Messaging Platform)
 */
class CMPGoogle(activity: Activity) : CMPImplementation() {
    /**
     * Receives all CMP events; while it is null, each event is stored in missedCallback instead.
     */
    private var delegate: CMPDelegate? = null
    /**
     * Set only after a successful update that reports a form as available; while it is null,
     * reload stays on the consent-info step.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Cleared after each show because a shown form is not reused; a new one is loaded in its
     * place.
     */
    private var consentForm: ConsentForm? = null
    /**
     * Set by a REQUIRED status or by editConsent without a form, so that the next successful form
     * load raises CMPNeedsUI.
     */
    private var needsUI = false
    private var consentFormLoading = false
    private var consentInfoLoading = false
    /**
     * Paired with FAILED_TO_LOAD and FAILED_TO_SHOW, and read with !! on replay, so it must be set
     * whenever those two are stored.
     */
    private var missedCallbackErrorDescription: String? = null
    /**
     * Holds a single pending event, so a later event overwrites an earlier one that was not yet
     * delivered.
     */
    private var missedCallback: MissedCallback? = null

    /**
     * Describes which callback was missed so that it can be called later.
     */
    private enum class MissedCallback {
        FAILED_TO_LOAD,
        FAILED_TO_SHOW,
        NEEDS_UI,
        CONSENT_UPDATED
    }

    init {
        // When checkRequiredClasses returns false, no consent info is requested and
        // onSuccessfulInitialization is skipped.
        if (checkRequiredClasses(
                "com.google.android.ump.ConsentForm",
                "com.google.android.ump.ConsentInformation",
                "com.google.android.ump.ConsentRequestParameters",
                "com.google.android.ump.FormError",
                "com.google.android.ump.UserMessagingPlatform"
            )
        ) {
            loadConsentInfo(activity)
            // Called right after the request starts, not when it completes; the outcome arrives
            // later through the delegate.
            onSuccessfulInitialization()
        }
    }

    public override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
        // Replays a pending event as soon as a delegate is attached, then clears it so the event
        // fires only once.
        if (missedCallback != null) {
            handleMissedCallback(missedCallback!!)
            missedCallback = null
        }
    }

    private fun handleMissedCallback(missedCallback: MissedCallback) {
        when (missedCallback) {
            MissedCallback.FAILED_TO_LOAD -> if (delegate != null) {
                delegate!!.onCMPFailedToLoad(missedCallbackErrorDescription!!)
            }
            MissedCallback.FAILED_TO_SHOW -> if (delegate != null) {
                delegate!!.onCMPFailedToShow(missedCallbackErrorDescription!!)
            }
            MissedCallback.NEEDS_UI -> if (delegate != null) {
                delegate!!.CMPNeedsUI()
            }
            MissedCallback.CONSENT_UPDATED -> if (delegate != null) {
                // Replayed as UNKNOWN because the preference strings are not read when the form
                // closes with no delegate set.
                delegate!!.onConsentUpdated(ManagedConsent.ManagedConsentState.UNKNOWN)
            }
        }
        // Cleared after each replay so the error text never carries over to a later event.
        missedCallbackErrorDescription = null
    }

    private fun loadConsentInfo(activity: Activity) {
        // Guards against a second update while one is in flight; the flag is reset in both the
        // success and the error callback.
        if (consentInfoLoading) {
            Logger.verbose(Logger.formatMessage(this, "Consent info already loading, reload request ignored"))
            return
        }
        Logger.verbose(Logger.formatMessage(this, "Loading consent info"))
        val params = ConsentRequestParameters.Builder().build()
        consentInfoLoading = true
        val consentInformation =
            UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, params,
                {
                    Logger.verbose(Logger.formatMessage(this, "Consent info update successful"))
                    consentInfoLoading = false

                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    if (consentInformation.isConsentFormAvailable()) {
                        // Stored only on this path, so reload keeps retrying the info update until
                        // UMP reports an available form.
                        this.consentInformation = consentInformation
                        loadForm(activity)
                    } else {
                        Logger.warning(Logger.formatMessage(this, "Consent form not available"))
                        // The missing-form case is reported as a load failure, the same as a UMP
                        // error.
                        val errorDescription = "Consent form not available"
                        if (delegate != null) {
                            delegate!!.onCMPFailedToLoad(errorDescription)
                        } else {
                            missedCallback = MissedCallback.FAILED_TO_LOAD
                            missedCallbackErrorDescription = errorDescription
                        }
                    }
                },
                { formError ->
                    // Handle the error.
                    consentInfoLoading = false
                    val errorDescription = "Failed to update consent info: " + formError.getMessage()
                    if (delegate != null) {
                        delegate!!.onCMPFailedToLoad(errorDescription)
                    } else {
                        missedCallback = MissedCallback.FAILED_TO_LOAD
                        missedCallbackErrorDescription = errorDescription
                    }
                })
    }

    private fun loadForm(context: Context) {
        // Guards against a second form load while one is in flight; the flag is reset in both
        // callbacks.
        if (consentFormLoading) {
            Logger.verbose(Logger.formatMessage(this, "Consent form already loading, reload request ignored"))
            return
        }
        Logger.verbose(Logger.formatMessage(this, "Loading consent form"))
        consentFormLoading = true
        UserMessagingPlatform.loadConsentForm(context,
                { consentForm ->
                    Logger.verbose(Logger.formatMessage(this, "Consent form loaded"))
                    consentFormLoading = false
                    this.consentForm = consentForm
                    // needsUI is never cleared here, so an earlier editConsent call made without a
                    // form also triggers CMPNeedsUI once a form arrives.
                    if (consentInformation != null && consentInformation!!.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        needsUI = true
                    }
                    if (needsUI) {
                        if (delegate != null) {
                            delegate!!.CMPNeedsUI()
                        } else {
                            missedCallback = MissedCallback.NEEDS_UI
                        }
                    }
                }
        ) { formError ->
            // Handle the error.
            consentFormLoading = false
            // The UMP error message is appended so the delegate sees why loading failed.
            val errorDescription = "Failed to load consent form: " + formError.getMessage()
            if (delegate != null) {
                delegate!!.onCMPFailedToLoad(errorDescription)
            } else {
                missedCallback = MissedCallback.FAILED_TO_LOAD
                missedCallbackErrorDescription = errorDescription
            }
        }
    }

    /**
     * Resumes from the first unfinished step: no info means request info, info without a form
     * means load the form, and when both are present nothing is done.
     */
    public override fun reload(activity: Activity) {
        if (consentInformation == null) {
            loadConsentInfo(activity)
        } else if (consentForm == null) {
            loadForm(activity)
        }
    }

    override fun showIfNeeded(activity: Activity) {
        // Shows the form only when a REQUIRED status or an earlier editConsent call has set
        // needsUI.
        if (needsUI) {
            editConsent(activity)
        }
    }

    public override fun editConsent(activity: Activity) {
        // Set first so that, if no form is loaded yet, the request is remembered and the form load
        // reports CMPNeedsUI later.
        needsUI = true
        if (consentForm != null) {
            needsUI = false
            if (delegate != null) {
                // didShowCMP is sent before show is called, not after the form appears.
                delegate!!.didShowCMP()
            }
            consentForm!!.show(activity) {
                // The used form is dropped and a new one requested, so a later editConsent can
                // find a form ready.
                consentForm = null
                loadForm(activity)
                if (delegate != null) {
                    // Reads the IAB TCF vendor and purpose consent strings from the app's default
                    // shared preferences file, whose name is the package name plus _preferences.
                    val vendorStr = activity.getSharedPreferences(
                        activity.packageName + "_preferences",
                        Context.MODE_PRIVATE
                    )
                        .getString("IABTCF_VendorConsents", null)
                    val purposeStr = activity.getSharedPreferences(
                        activity.packageName + "_preferences",
                        Context.MODE_PRIVATE
                    )
                        .getString("IABTCF_PurposeConsents", null)
                    val managedConsentState: ManagedConsent.ManagedConsentState
                    if (vendorStr != null && purposeStr != null) {
                        managedConsentState =
                            if (vendorStr.contains("1") && purposeStr.contains("1")) {
                                ManagedConsent.ManagedConsentState.CUSTOM
                            } else {
                                ManagedConsent.ManagedConsentState.WITHHELD
                            }
                    } else {
                        Logger.error(
                            Logger.formatMessage(
                                this, """
                                    At least one of the required consent strings was not saved!
                                    vendor consents: $vendorStr
                                    purpose consents:$purposeStr
                                    """.trimIndent()
                            )
                        )
                        // If either string is missing, the state is UNKNOWN and both values are
                        // logged as an error.
                        managedConsentState = ManagedConsent.ManagedConsentState.UNKNOWN
                    }
                    delegate!!.onConsentUpdated(managedConsentState)
                } else {
                    // With no delegate, only the event is stored; the state is not computed and is
                    // replayed later as UNKNOWN.
                    missedCallback = MissedCallback.CONSENT_UPDATED
                }
            }
        } else {
            if (delegate != null) {
                // Raised when editConsent runs before any form has loaded; needsUI stays true, so
                // the next form load raises CMPNeedsUI.
                delegate!!.onCMPFailedToShow("Consent form not ready")
            } else {
                missedCallback = MissedCallback.FAILED_TO_SHOW
                missedCallbackErrorDescription = "Consent form not ready"
            }
        }
    }

}
