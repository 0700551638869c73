/*
 * Loads and shows ironSource demand-only interstitials, whose SDK callbacks are keyed by instance
 * id rather than by ad object. One shared listener, registered when the companion is initialised,
 * forwards each callback to the IronSourceFullscreen stored in usedInstances under that id. Loader
 * lets only one object hold an instance id at a time. unloadInternal, or the ad closing, releases
 * the id. Loading extracts the id through IronSourceHelper, applies targeting, and then hands the
 * id to Loader.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceFullscreen : FullscreenAd() {

    protected override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // An Error result reports a load failure and returns before any targeting or loading.
        val instanceId = when (val extractResult = IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(extractResult.message)
                return false
            }
            is ActionResult.Success -> extractResult.value
        }

        IronSourceHelper.setupTargeting(targetingInformation)

        // Stored before Loader runs, since Loader may report loaded at once and a show started
        // from that callback needs the id.
        this.instanceId = instanceId
        // If the id is already taken, Loader reports the failure itself and returns false.
        val loadSuccess = Companion.loader.loadInterstitial(activity, instanceId, this)

        if (!loadSuccess) {
            // The id is kept only when Loader claimed it, so unloadInternal frees only ids this
            // object owns.
            this.instanceId = null
        }

        return loadSuccess
    }

    protected override fun showInternal(): Boolean {
        // Readiness is checked with the SDK for the stored id.
        if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            IronSource.showISDemandOnlyInterstitial(instanceId)
            return true
        }

        return false
    }

    /**
     * Set by a successful load and cleared by unloadInternal; show and unload both use it.
     */
    private var instanceId: String? = null

    protected override fun unloadInternal() {
        instanceId?.let { Companion.loader.unload(it) }
        instanceId = null
    }

    private class Loader {

        /** Return `true` if the ad can be now used (other steps can proceed). */
        fun loadInterstitial(activity: Activity, instanceId: String, ironSourceFullscreen: IronSourceFullscreen): Boolean {
            // A second object asking for an id that is still held fails rather than replacing the
            // holder.
            if (usedInstances[instanceId] != null) {
                ironSourceFullscreen.notifyListenerThatAdFailedToLoad("ironSource fullscreen ad already in use for instanceId: $instanceId")
                return false
            }

            // The object is registered before loading so the ready or failed callback for this id
            // can find it.
            usedInstances[instanceId] = ironSourceFullscreen

            // If the SDK already has an ad ready for this id, loaded is reported at once instead
            // of starting a new request.
            if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                ironSourceFullscreen.notifyListenerThatAdWasLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
            }

            return true
        }

        fun unload(instanceId: String) {
            usedInstances.remove(instanceId)
        }
    }

    companion object {
        private val loader: Loader = Loader()

        /**
         * Holds one entry per instance id; callbacks for ids not in the map do nothing because of
         * the ?. calls.
         */
        private val usedInstances = mutableMapOf<String, IronSourceFullscreen>()

        private val ironSourceListener = object : ISDemandOnlyInterstitialListener {
            override fun onInterstitialAdReady(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasLoaded()
            }

            override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                usedInstances[instanceId]?.notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onInterstitialAdOpened(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerPauseForAd()
                usedInstances[instanceId]?.notifyListenerThatAdIsShown()
            }

            override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage("IronSourceFullscreen", "Failed to show ad for instanceId: $instanceId, error: $error"))
                }
                // A show failure is logged and then ends the ad through the fallback dismissed
                // notification.
                usedInstances[instanceId]?.fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onInterstitialAdClicked(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasClicked()
            }

            override fun onInterstitialAdClosed(instanceId: String?) {
                // Closing releases the instance id, so the same id can be loaded again.
                usedInstances[instanceId]?.unloadInternal()
            }
        }

        /**
         * The listener is registered once, when the companion is first used, which happens before
         * any load reaches the Loader.
         */
        init {
            IronSource.setISDemandOnlyInterstitialListener(ironSourceListener)
        }
    }
}
