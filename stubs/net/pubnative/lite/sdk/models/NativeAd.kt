// Stand-in for the HyBid (PubNative) SDK's native ad, written from how this project calls it.
package net.pubnative.lite.sdk.models

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Title, texts, URLs and creative id are fixed strings built from the zone id. startTracking
 * reports an impression on the next main-looper turn, with no visibility check.
 */
class NativeAd(zoneId: String) {
    interface Listener {
        fun onAdImpression(ad: NativeAd?, view: View?)
        fun onAdClick(ad: NativeAd?, view: View?)
    }

    val title = "PubNative title $zoneId"
    val description = "PubNative description $zoneId"
    val callToActionText = "PubNative call to action $zoneId"
    val iconUrl = "https://example.com/pubnative/$zoneId/icon.png"
    val bannerUrl = "https://example.com/pubnative/$zoneId/image.png"
    val creativeId = "PubNative creative $zoneId"
    private var listener: Listener? = null

    fun startTracking(view: View, clickableView: View?, listener: Listener) {
        this.listener = listener
        (clickableView ?: view).setOnClickListener { this.listener?.onAdClick(this, it) }
        Handler(Looper.getMainLooper()).post { this.listener?.onAdImpression(this, view) }
    }

    fun stopTracking() {
        listener = null
    }
}
