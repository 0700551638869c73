// Stand-in for the YOC VIS.X SDK's ad manager and its builder, written from how this project calls them.
package com.yoc.visx.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import com.yoc.visx.sdk.adview.tracker.ActionTracker

class VisxAdManager private constructor(context: Context, private val tracker: ActionTracker, private val adUnitId: String) {
    private val handler = Handler(Looper.getMainLooper())
    val adContainer: View = FrameLayout(context)

    private fun load() {
        handler.post {
            if (adUnitId.contains("nofill")) {
                tracker.onAdLoadingFailed(this, "No fill", 0, true)
            } else {
                tracker.onAdResponseReceived(this, 1.0, "EUR")
                tracker.onAdLoadingFinished(this, "Ad loaded")
            }
        }
    }

    fun showModalInterstitial() {
        handler.post {
            tracker.onAdViewable()
            tracker.onInterstitialClosed()
        }
    }

    fun pause() {}

    fun resume() {}

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }

    class Builder {
        private var context: Context? = null
        private var tracker: ActionTracker? = null
        private var adUnitId = ""

        fun context(context: Context) = apply { this.context = context }
        fun callback(tracker: ActionTracker) = apply { this.tracker = tracker }
        fun visxAdUnitID(adUnitId: String) = apply { this.adUnitId = adUnitId }
        /**
         * The size, fixed size, interstitial and targeting settings are all dropped here; the real
         * builder applies them to the request.
         */
        fun adSize(size: Size) = this
        fun fixedSize() = this
        fun interstitial() = this
        fun customTargetParams(params: HashMap<String, String>) = this

        fun build() = VisxAdManager(context!!, tracker!!, adUnitId).also { it.load() }
    }
}
