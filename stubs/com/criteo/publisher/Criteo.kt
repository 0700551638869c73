// Stand-in for the Criteo publisher SDK's bidding entry point and banner view, written from how this project calls them.
package com.criteo.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.criteo.publisher.model.BannerAdUnit

/**
 * getInstance here always returns a ready object, while the real one throws until the SDK is
 * built. Every banner load is received, whatever the bid.
 */
class Bid(val price: Double)

fun interface BidResponseListener {
    fun onResponse(bid: Bid?)
}

class Criteo private constructor() {
    var tagForChildDirectedTreatment: Boolean? = null
        private set

    fun loadBid(adUnit: BannerAdUnit, listener: BidResponseListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onResponse(if (adUnit.adUnitId.contains("nofill")) null else Bid(1.0))
        }
    }

    fun setTagForChildDirectedTreatment(flag: Boolean) {
        tagForChildDirectedTreatment = flag
    }

    companion object {
        private val instance = Criteo()

        @JvmStatic
        fun getInstance() = instance
    }
}

enum class CriteoErrorCode { ERROR_CODE_NO_FILL }

interface CriteoBannerAdListener {
    fun onAdClicked()
    fun onAdLeftApplication()
    fun onAdReceived(view: CriteoBannerView)
    fun onAdFailedToReceive(code: CriteoErrorCode)
}

class CriteoBannerView(context: Context) : View(context) {
    private var listener: CriteoBannerAdListener? = null

    fun setCriteoBannerAdListener(listener: CriteoBannerAdListener) {
        this.listener = listener
    }

    fun loadAd(bid: Bid) {
        Handler(Looper.getMainLooper()).post { listener?.onAdReceived(this) }
    }

    fun destroy() {
        listener = null
    }
}
