// Stand-in for the Teads SDK's in-read placement API, written from how this project calls it.
package tv.teads.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import tv.teads.sdk.renderer.InReadAdView

/**
 * The placement id and all settings are ignored. Every ad request is answered on the main looper
 * with an empty view, never with a failure or any other listener callback.
 */
object TeadsSDK {
    fun createInReadPlacement(context: Context, placementId: Int, settings: AdPlacementSettings) =
        InReadAdPlacement(context)
}

class AdPlacementSettings {
    class Builder {
        fun enableDebug() = this
        fun build() = AdPlacementSettings()
    }
}

class AdRequestSettings {
    class Builder {
        fun build() = AdRequestSettings()
    }
}

class AdRatio

class AdOpportunityTrackerView

interface InReadAdListener {
    fun onAdReceived(inReadAdView: InReadAdView, adRatio: AdRatio)
    fun onAdClicked()
    fun onAdImpression()
    fun onAdRatioUpdate(adRatio: AdRatio)
    fun onAdExpandedToFullscreen()
    fun onAdCollapsedFromFullscreen()
    fun onAdClosed()
    fun onAdError(errorCode: Int, message: String)
    fun onFailToReceiveAd(message: String)
    fun adOpportunityTrackerView(adOpportunityTrackerView: AdOpportunityTrackerView)
}

class InReadAdPlacement(private val context: Context) {
    fun requestAd(settings: AdRequestSettings, listener: InReadAdListener) {
        Handler(Looper.getMainLooper()).post { listener.onAdReceived(InReadAdView(context), AdRatio()) }
    }
}
