// Stand-in for the Unity Ads SDK's entry point and fullscreen listeners, written from how this project calls them.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UnityAds {
    enum class UnityAdsLoadError { NO_FILL }
    enum class UnityAdsShowError { NOT_READY }
    enum class UnityAdsShowCompletionState { COMPLETED }

    fun initialize(context: Context, gameId: String) {}

    fun setDebugMode(debugMode: Boolean) {}

    fun load(placementId: String?, listener: IUnityAdsLoadListener) {
        Handler(Looper.getMainLooper()).post {
            if (placementId.orEmpty().contains("nofill")) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill")
            } else {
                listener.onUnityAdsAdLoaded(placementId)
            }
        }
    }

    /**
     * Start and completion always fire at once, even for a placement that was never loaded; the
     * real SDK plays the ad first and reports a show failure such as NOT_READY when none is
     * loaded.
     */
    fun show(activity: Activity, placementId: String?, listener: IUnityAdsShowListener) {
        val id = placementId.orEmpty()
        Handler(Looper.getMainLooper()).post {
            listener.onUnityAdsShowStart(id)
            listener.onUnityAdsShowComplete(id, UnityAdsShowCompletionState.COMPLETED)
        }
    }
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String?)
    fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?)
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String)
    fun onUnityAdsShowStart(placementId: String)
    fun onUnityAdsShowClick(placementId: String)
    fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)
}
