/*
 * Loads and shows a Unity Ads fullscreen ad by placement id. loadInternal gets the id through the
 * helper, registers it as in use and starts UnityAds.load; the load listener then reports success
 * or failure. showInternal calls UnityAds.show with a new show listener that passes on start and
 * click only for this placement. unloadInternal releases the in-use registration if one was
 * recorded.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

internal class UnityFullscreen : FullscreenAd() {
    private var placementId: String? = null
    /**
     * True only when addPlacementIdInUse returned true, which is what unloadInternal checks before
     * releasing the id.
     */
    private var isPlacementIdInUse = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?) = when (val result = UnityHelper.initAndExtractPlacementId(adId, activity)) {
        is ActionResult.Error -> {
            notifyListenerThatAdFailedToLoad(result.message)
            false
        }
        is ActionResult.Success -> {
            placementId = result.value
            // A Success may still carry a null id. That case is reported as a load failure and
            // returns false.
            if (placementId == null) {
                notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
                false
            } else {
                when (val result = UnityHelper.addPlacementIdInUse(placementId!!)) {
                    is ActionResult.Error -> {
                        notifyListenerThatAdFailedToLoad(result.message)
                        false
                    }
                    is ActionResult.Success -> {
                        isPlacementIdInUse = result.value
                        // Returns true as soon as the load is requested; the result arrives later
                        // through the load listener.
                        UnityAds.load(placementId, createIUnityAdsLoadListener())
                        true
                    }
                }
            }
        }
    }

    private fun createIUnityAdsLoadListener() = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String?) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
            notifyListenerThatAdFailedToLoad("$error, $message")
        }
    }

    private fun createIUnityAdsShowListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(placementName: String, unityAdsShowError: UnityAds.UnityAdsShowError, message: String) {}

            override fun onUnityAdsShowStart(placementName: String) {
                // Ignores events for other placement names. For example, a show that starts for a
                // different placement triggers no pause or shown notification here.
                if (placementId == placementName) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                }
            }

            override fun onUnityAdsShowClick(placementName: String) {
                if (placementId == placementName) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onUnityAdsShowComplete(placementName: String, unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState) {}
        }
    }

    /**
     * Always returns true, because the outcome is only known through the show listener.
     */
    public override fun showInternal() = true.also { UnityAds.show(activity, placementId, createIUnityAdsShowListener()) }

    override fun unloadInternal() {
        if (isPlacementIdInUse) {
            UnityHelper.removePlacementIdInUse(placementId!!)
            isPlacementIdInUse = false
        }
    }
}
