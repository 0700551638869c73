/*
 * Wraps a consent management platform (CMP) so the SDK can react to consent changes. The init
 * block accepts only a successfully initialized CMPImplementation and registers this object as its
 * delegate. Any other CMP leaves every field null, and each public call then just logs an error.
 * The public show, edit and reload calls are forwarded to the CMP, filtered by ShowIfNeededSetting
 * and, under SERVER_SIDE_CONTROL, by ManagedConsentManager. The CMP reports back through the
 * CMPDelegate overrides, which refresh the stored consent, reconfigure networks, notify the app's
 * delegate and touch shared flags in ConsentHelper and ManagedConsentManager.
 */
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import android.util.Log
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager
import kotlin.math.max

/**
 * The constructor arguments are kept only when the cmp passes the checks in init; otherwise
 * delegate, context and setting are dropped, so no delegate callback will ever fire.
 */
class ManagedConsent(
    cmp: CMP,
    context: Context,
    delegate: ManagedConsentDelegate,
    showIfNeededSetting: ShowIfNeededSetting
) : ConsentImplementation(), Consent, CMPDelegate {

    /**
     * Defaults to SERVER_SIDE_CONTROL, which also makes init register the server-side needs-UI
     * callback.
     */
    constructor(cmp: CMP, context: Context, delegate: ManagedConsentDelegate) : this(cmp, context, delegate, ShowIfNeededSetting.SERVER_SIDE_CONTROL)

    /**
     * Defines when to show CMP window
     */
    enum class ShowIfNeededSetting {

        /**
         * The CMP is always asked to show when `showIfNeeded()` method is called.
         */
        ALWAYS,

        /**
         * CMP window is never shown when `showIfNeeded()` method is called.
         */
        NEVER,

        /**
         * The CMP is asked to show when `showIfNeeded()` method is called only if the server side consent configuration requires it.
         */
        SERVER_SIDE_CONTROL
    }

    /**
     * Represents the state of ManagedConsent module. See [ManagedConsentDelegate.managedConsentCMPFinished] for details.
     */
    enum class ManagedConsentState {
        /**
         * Decision was not made yet.
         */
        UNKNOWN,

        /**
         * User did not provide consent nor they allowed legitimate interest.
         *
         * [ManagedConsent] automatically sets the configuration of networks.
         */
        WITHHELD,

        /**
         * Not all vendors are enabled. Not all purpose consents or legitimate interest are enabled. Some special features are disabled as well.
         */
        CUSTOM,

        /**
         * Consent either granted or legitimate interest was given to all purposes and vendors enabled.
         */
        OBTAINED,
    }

    /**
     * Receiver of notifications about CMP state.
     */
    interface ManagedConsentDelegate {
        /**
         * Called when CMP window was closed by user.
         *
         * @param state The state of new consent
         */
        fun managedConsentCMPFinished(state: ManagedConsentState)

        /**
         * Called when the CMP failed to load.
         * @param error error description
         * @param managedConsent reference to sender module
         */
        fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String)

        /**
         * Called when present failed.
         *
         * @param error error description
         * @param managedConsent reference to sender module
         */
        fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String)

        /**
         * Called when CMP window needs to be shown to user
         *
         * @param managedConsent reference to sender module
         */
        fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent)
    }

    /**
     * These four fields are either all set or all null, decided once in init, and a null cmp or
     * setting is what the methods below treat as a non-working instance.
     */
    private val cmp: CMPImplementation?
    private val delegate: ManagedConsentDelegate?
    private val applicationContext: Context?
    private val showIfNeededSetting: ShowIfNeededSetting?

    init {
        // Only CMPImplementation exposes isSuccessfullyInitialized, a settable delegate and the
        // show, edit and reload calls used here, so any other CMP type falls to the null state.
        if (cmp is CMPImplementation) {
            if (cmp.isSuccessfullyInitialized) {
                this.cmp = cmp
                this.delegate = delegate
                // Keeps the application context rather than the one passed in, so this object does
                // not hold on to an Activity.
                this.applicationContext = context.applicationContext
                this.showIfNeededSetting = showIfNeededSetting
                // Routes the CMP's onConsentUpdated, failure and needs-UI callbacks back into the
                // overrides of this class. Set after the fields above, because the CMP replays a
                // missed event at once.
                cmp.setDelegate(this)

                if (showIfNeededSetting === ShowIfNeededSetting.SERVER_SIDE_CONTROL) {
                    // Writes a shared property on ManagedConsentManager, so the instance
                    // constructed last with SERVER_SIDE_CONTROL is the one whose CMPNeedsUI runs;
                    // with ALWAYS or NEVER nothing is registered here.
                    ManagedConsentManager.callbackToConsentNeedsUi = { CMPNeedsUI() }
                }

                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "initialized ManagedConsent: $this"))
                }
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Passed CMP was not successfully initialized. ManagedConsent will not work."))
                }
                // Null state: every later call sees a null cmp or setting and logs instead of
                // acting.
                this.cmp = null
                this.delegate = null
                this.applicationContext = null
                this.showIfNeededSetting = null
            }
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Passed CMP is not an instance of allowed classes. ManagedConsent will not work."))
            }
            this.cmp = null
            this.delegate = null
            this.applicationContext = null
            this.showIfNeededSetting = null
        }
    }

    /**
     * Shows CMP window if consent should be requested in current state or be ignored based on ShowIfNeededSetting.
     * [activity] is a host activity for CMP window to be presented on.
     *
     */
    fun showIfNeeded(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "showIfNeeded called"))
        }

        // The setting is null only when init rejected the CMP, which is why the else branch
        // reports an invalid CMP.
        when (showIfNeededSetting) {
            ShowIfNeededSetting.ALWAYS -> {
                // Initialization is re-checked on each call, not only in init.
                if (cmp != null && cmp.isSuccessfullyInitialized) {
                    cmp.showIfNeeded(activity)
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(Log.ERROR, Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot show."))
                    }
                }
            }
            ShowIfNeededSetting.NEVER -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "ManageConsent was ignore 'showIfNeeded' call, because of your consent configuration"))
                }
            }
            ShowIfNeededSetting.SERVER_SIDE_CONTROL -> {
                // Under SERVER_SIDE_CONTROL the server configuration held by ManagedConsentManager
                // decides; when it does not require consent, the call is only logged.
                if (ManagedConsentManager.serverNeedConsent()) {
                    if (cmp != null && cmp.isSuccessfullyInitialized) {
                        cmp.showIfNeeded(activity)
                    } else {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(Log.ERROR, Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot show."))
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.log(Log.WARN, Logger.formatMessage(this, "ManageConsent was ignore 'showIfNeeded' call, because of your consent configuration"))
                    }
                }
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Passed CMP is not an instance of allowed classes. ManagedConsent will not work."))
                }
            }
        }
    }

    /**
     * Shows CMP window if consent should be requested in current state, or presents CMP as Edit control,
     * depending on the re-show status computed for [daysAgo].
     *
     * [daysAgo] minimum days needed to wait for showing Edit CMP.
     * [activity] is a host activity for CMP window to be presented on.
     */
    fun showIfNeededOrRejected(daysAgo: Int, activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "showIfNeededOrRejected with days ago: $daysAgo called"))
        }
        // Clamps to at least 1, e.g. 0 or -5 gives 1 and 3 stays 3.
        val minDaysAgoAllowed = max(daysAgo, 1)
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Minimum days for re-show: $minDaysAgoAllowed"))
        }

        // SHOW_IF_NEEDED goes through showIfNeeded and so still obeys ShowIfNeededSetting and the
        // server check, EDIT_CONSENT opens the edit view directly, and DO_NOT_SHOW only logs.
        when (ConsentHelper.shouldReshowCMP(minDaysAgoAllowed)) {
            ConsentHelper.ShouldReshowCMPStatus.SHOW_IF_NEEDED -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "Will show CMP"))
                }
                showIfNeeded(activity)
            }
            ConsentHelper.ShouldReshowCMPStatus.EDIT_CONSENT -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "Will re-show the CMP"))
                }
                // editConsent ignores ShowIfNeededSetting, so even with NEVER the CMP can appear
                // on this path.
                editConsent(activity)
            }
            ConsentHelper.ShouldReshowCMPStatus.DO_NOT_SHOW -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Will not show the CMP"))
                }
            }
        }
    }

    /**
     * Presents CMP as Edit control. If changes were made a [ManagedConsentState] will be notified as delegate public interface.
     * [activity] is a host activity for CMP window to be presented on.
     */
    fun editConsent(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "editConsent called"))
        }
        if (cmp != null && cmp.isSuccessfullyInitialized) {
            // Unlike showIfNeeded, no ShowIfNeededSetting or server check applies; only a working
            // CMP is required.
            cmp.editConsent(activity)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot edit."))
            }
        }
    }

    /**
     * Passes a reload request to the CMP.
     * [activity] is a host activity for CMP window to be presented on.
     */
    fun reload(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "reload called"))
        }
        if (cmp != null && cmp.isSuccessfullyInitialized) {
            cmp.reload(activity)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot reload."))
            }
        }
    }

    /**
     * Called by the CMP after the user closes it. The stored consent string is re-read before
     * networks are reconfigured, both only when a context was kept. The delegate is then told the
     * new state even if the context is null, and last the config download is forced to reload.
     */
    override fun onConsentUpdated(state: ManagedConsentState) {
        if (applicationContext != null) {
            readConsentStringFromSharedPreferences(applicationContext)
            ConsentHelper.reconfigureNetworks(applicationContext)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot handle consent update, application context is null"))
            }
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFinished($state)"))
        }
        delegate?.managedConsentCMPFinished(state)
        // Skipped when AATKit has no ad controller or the controller has no config downloader.
        AATKit.getAdController()?.configDownloader?.forceReload()
    }

    override fun onCMPFailedToShow(error: String) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Failed to show CMP: $error"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFailedToShow($this, $error)"))
        }
        // Passes this instance as sender so an app holding several ManagedConsent objects can tell
        // them apart.
        delegate?.managedConsentCMPFailedToShow(this, error)
    }

    override fun onCMPFailedToLoad(error: String) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Failed to load CMP: $error"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFailedToLoad($this, $error)"))
        }
        // Does not retry; recovery, for example a later reload, is left to the delegate.
        delegate?.managedConsentCMPFailedToLoad(this, error)
    }

    /**
     * Reached both from the CMP as delegate and from the ManagedConsentManager callback set in
     * init under SERVER_SIDE_CONTROL; the delegate is then expected to call showIfNeeded with an
     * Activity.
     */
    override fun CMPNeedsUI() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "CMP needs UI"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentNeedsUserInterface($this)"))
        }
        delegate?.managedConsentNeedsUserInterface(this)
    }

    override fun didShowCMP() {
        // Shared flag in ConsentHelper, set once the CMP has been shown, and it stays set for the
        // rest of the session as far as this class is concerned.
        ConsentHelper.consentStringUpdatedDuringSession = true
    }

    override fun getConsentTypeForReporting(): ConsentTypeForReporting {
        return ConsentTypeForReporting.MANAGED_CONSENT
    }

    override val consentType get() = "ManagedConsent"

    /**
     * Reports the concrete CMP class name; with a null cmp the chain yields null and toString()
     * turns it into the text "null".
     */
    override val usedConsent get() = cmp?.javaClass?.simpleName.toString()

    /**
     * Appends the superclass description so the ConsentImplementation state appears in the log
     * line printed by init.
     */
    override fun toString(): String {
        return "ManagedConsent{" +
                "cmp=" + cmp +
                ", delegate=" + delegate +
                "} " + super.toString()
    }
}
