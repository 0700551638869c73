// Stand-in for the HyBid (PubNative) SDK's interstitial ad, written from how this project calls it.
package net.pubnative.lite.sdk.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Loading is faked on the main looper: a zone id containing "nofill" fails, else the ad is ready.
 * Show reports an impression and then a dismissal at once, with no ad displayed.
 */
class PNInterstitialAd(activity: Activity, private val zoneId: String, private val listener: Listener) {
    interface Listener {
        fun onInterstitialLoaded()
        fun onInterstitialLoadFailed(throwable: Throwable)
        fun onInterstitialImpression()
        fun onInterstitialDismissed()
        fun onInterstitialClick()
    }

    private val handler = Handler(Looper.getMainLooper())
    var isReady = false
        private set
    var creativeId: String? = null
        private set

    fun load() {
        handler.post {
            if (zoneId.contains("nofill")) {
                listener.onInterstitialLoadFailed(Exception("No fill"))
            } else {
                isReady = true
                creativeId = "PubNative creative $zoneId"
                listener.onInterstitialLoaded()
            }
        }
    }

    fun show() {
        handler.post {
            isReady = false
            listener.onInterstitialImpression()
            listener.onInterstitialDismissed()
        }
    }

    fun destroy() {
        isReady = false
        handler.removeCallbacksAndMessages(null)
    }
}
