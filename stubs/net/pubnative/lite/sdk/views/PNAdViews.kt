// Stand-in for the HyBid (PubNative) SDK's banner views, written from how this project calls them.
package net.pubnative.lite.sdk.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * These views draw nothing. Load answers on the main looper: a zone id containing "nofill" fails,
 * else it sets the creative id and reports loaded.
 */
open class HyBidAdView(context: Context) : View(context) {
    var creativeId: String? = null
        protected set
}

open class PNAdView(context: Context) : HyBidAdView(context) {
    interface Listener {
        fun onAdLoaded()
        fun onAdLoadFailed(throwable: Throwable)
        fun onAdClick()
        fun onAdImpression()
    }

    private var listener: Listener? = null

    fun load(zoneId: String, listener: Listener) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post {
            if (zoneId.contains("nofill")) {
                this.listener?.onAdLoadFailed(Exception("No fill"))
            } else {
                creativeId = "PubNative creative $zoneId"
                this.listener?.onAdLoaded()
            }
        }
    }

    fun destroy() {
        listener = null
    }
}

class PNBannerAdView(context: Context) : PNAdView(context)

class PNMRectAdView(context: Context) : PNAdView(context)

class PNLeaderboardAdView(context: Context) : PNAdView(context)
