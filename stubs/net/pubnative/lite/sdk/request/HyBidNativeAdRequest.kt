// Stand-in for the HyBid (PubNative) SDK's native ad request, written from how this project calls it.
package net.pubnative.lite.sdk.request

import android.os.Handler
import android.os.Looper
import net.pubnative.lite.sdk.models.NativeAd

class HyBidNativeAdRequest {
    interface RequestListener {
        fun onRequestSuccess(ad: NativeAd?)
        fun onRequestFail(throwable: Throwable?)
    }

    fun load(zoneId: String, listener: RequestListener) {
        Handler(Looper.getMainLooper()).post {
            if (zoneId.contains("nofill")) listener.onRequestFail(Exception("No fill")) else listener.onRequestSuccess(NativeAd(zoneId))
        }
    }
}
