/*
 * Applies debug options, given as key/value strings, to the debug screen and to logging in this
 * SDK and the bundled ad network SDKs. onObtainedOptions walks every entry and matches three keys:
 * one switches the shake debug screen on or off, one raises logging for this SDK and every
 * AdNetwork, and one takes a comma-separated list of networks. Each network goes through
 * enableLogsForNetwork, which calls that network's logging switch only when SupportedNetworks
 * reports its SDK present. It catches any throwable, so one failing network does not stop the
 * rest.
 */
package com.taltator.addapptr.internal.module

import android.app.Activity
import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.equativ.displaysdk.util.SASConfiguration
import com.facebook.ads.AdSettings
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.ogury.core.OguryLog
import com.unity3d.ads.UnityAds
import java.util.Locale
import net.pubnative.lite.sdk.HyBid

object DebugOptionConfigsHelper {
    fun onObtainedOptions(
        options: Map<String, String>, activity: Activity?,
        debugScreenHelper: DebugScreenHelper
    ) {
        // Entries are handled in the map's iteration order, and the three checks below are
        // separate ifs, so each entry is tested against all of them.
        for ((key, value) in options) {
            // This key is matched case-sensitively, unlike the two below, which are upper-cased
            // with Locale.ROOT first; values are always compared case-sensitively, so "yes" falls
            // to the unknown-setting branch.
            if (key == "SHAKEDEBUGFORCE") {
                if (value == "Yes") {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling debug shake."))
                    }
                    // Passes true only when an activity was supplied.
                    debugScreenHelper.enableDebugScreen(activity != null)
                } else if (value == "No") {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Disabling debug shake."))
                    }
                    debugScreenHelper.disableDebugScreen()
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Unknown setting: $value for debug shake."))
                    }
                }
            }

            if (key.uppercase(Locale.ROOT) == "ENABLEALLLOGS" && value == "Yes") {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling all debug logs"))
                }
                Logger.setUserSetLogLevel(Log.VERBOSE)
                // Covers every constant, including EMPTY and FEEDAD, which do nothing; branches
                // that need an activity do nothing when it is null.
                for (adNetwork: AdNetwork? in AdNetwork.entries) {
                    enableLogsForNetwork(adNetwork, activity)
                }
            }

            if (key.uppercase(Locale.ROOT) == "ENABLELOGS") {
                // Split on commas without trimming, so "AATKIT, UNITY" yields "AATKIT" and "
                // UNITY", and the leading space makes the second fail valueOf and be logged as
                // unmatched.
                val networks: List<String> = value.split(",")
                for (networkName: String in networks) {
                    // Handled before the enum lookup and only raises this SDK's own log level,
                    // without touching any network.
                    if (networkName == "AATKIT") {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling AATKit debug logs"))
                        }
                        Logger.setUserSetLogLevel(Log.VERBOSE)
                        continue
                    }

                    var adNetwork: AdNetwork?
                    try {
                        // valueOf needs the exact, case-sensitive constant name; an unknown name
                        // throws IllegalArgumentException, which is logged as a warning, and the
                        // loop moves on to the next name.
                        adNetwork = AdNetwork.valueOf(networkName)
                    } catch (e: IllegalArgumentException) {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.log(
                                Log.WARN,
                                Logger.formatMessage(
                                    this,
                                    "Network: $networkName in debug logs option list cannot be matched to any supported ad network."
                                )
                            )
                        }
                        continue
                    }

                    enableLogsForNetwork(adNetwork, activity)
                }
            }
        }
    }

    /**
     * A null network matches no constant and goes to the else branch, where it is logged as having
     * no API.
     */
    private fun enableLogsForNetwork(adNetwork: AdNetwork?, activity: Activity?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling debug logs for " + adNetwork))
        }
        try {
            when (adNetwork) {
                AdNetwork.PUBNATIVE -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE)) {
                        HyBid.setLogLevel(net.pubnative.lite.sdk.utils.Logger.Level.verbose)
                    }
                }

                AdNetwork.AMAZONHB -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
                        AdRegistration.enableLogging(true)
                    }
                }

                AdNetwork.APPLOVIN -> {
                    // This branch and the FACEBOOK branch need an activity as context; without one
                    // they do nothing and log nothing.
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVIN) && activity != null) {
                        val appLovinSdk: AppLovinSdk = AppLovinSdk.getInstance(activity)
                        appLovinSdk.getSettings().setVerboseLogging(true)
                    }
                }

                AdNetwork.EMPTY, AdNetwork.FEEDAD -> {
                }

                AdNetwork.FACEBOOK -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.FACEBOOK) && activity != null) {
                        AdSettings.turnOnSDKDebugger(activity)
                    }
                }

                AdNetwork.INMOBI -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.INMOBI)) {
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
                    }
                }

                AdNetwork.OGURY -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.OGURY)) {
                        OguryLog.enable(OguryLog.Level.DEBUG)
                    }
                }

                // Both constants share one SDK, so SMARTADSERVERDIRECT is gated on the SMARTAD SDK
                // being present.
                AdNetwork.SMARTAD, AdNetwork.SMARTADSERVERDIRECT -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.SMARTAD)) {
                        SASConfiguration.setLoggingEnabled(true)
                    }
                }

                AdNetwork.UNITY -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITY)) {
                        UnityAds.setDebugMode(true)
                    }
                }

                AdNetwork.SUPERAWESOME -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.SUPERAWESOME)) {
                        SuperAwesomeHelper.setDebugEnabled(true)
                    }
                }

                else -> {
                    // Reached for constants without a branch above and for null; only a verbose
                    // message is written.
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this,
                                "Network " + adNetwork + " does not provide an API for enabling debug logs."
                            )
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable rather than Exception means errors, such as a missing SDK class
            // during a network call, are logged here instead of propagating into
            // onObtainedOptions.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Exception when trying to enable debug logs for " + adNetwork),
                    t
                )
            }
        }
    }
}
