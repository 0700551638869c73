// Stand-in for the Vungle SDK's init, privacy settings, banner view and interstitial, written from how this project calls them.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class VungleError(message: String) : Exception(message)

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

object VungleAds {
    private var initialized = false

    fun init(context: Context, appId: String, listener: InitializationListener) {
        initialized = true
        listener.onSuccess()
    }

    fun isInitialized() = initialized
}

object VunglePrivacySettings {
    var coppaStatus: Boolean? = null
        private set
    var ccpaStatus: Boolean? = null
        private set
    var gdprStatus: Boolean? = null
        private set
    var gdprMessageVersion: String? = null
        private set

    fun setCOPPAStatus(isUserCoppa: Boolean) {
        coppaStatus = isUserCoppa
    }

    fun setCCPAStatus(optIn: Boolean) {
        ccpaStatus = optIn
    }

    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String) {
        gdprStatus = optIn
        gdprMessageVersion = consentMessageVersion
    }
}

class AdConfig

enum class VungleAdSize { BANNER, BANNER_LEADERBOARD, MREC }

interface BaseAd {
    val placementId: String
    val creativeId: String?
    fun canPlayAd(): Boolean
}

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface BannerAdListener : BaseAdListener

interface InterstitialAdListener : BaseAdListener

private val handler = Handler(Looper.getMainLooper())

// Loads on the main looper and returns whether an ad was filled.
private fun loadAd(ad: BaseAd, listener: () -> BaseAdListener?, filled: () -> Unit) {
    handler.post {
        if (ad.placementId.contains("nofill")) {
            listener()?.onAdFailedToLoad(ad, VungleError("No fill"))
        } else {
            filled()
            listener()?.onAdLoaded(ad)
        }
    }
}

class VungleBannerView(context: Context, override val placementId: String, size: VungleAdSize) : View(context), BaseAd {
    var adListener: BannerAdListener? = null
    override var creativeId: String? = null
        private set

    override fun canPlayAd() = creativeId != null

    /**
     * A load here never leads to onAdStart or onAdImpression; the real banner view reports them
     * once its ad is shown.
     */
    fun load() = loadAd(this, { adListener }) { creativeId = "Vungle creative $placementId" }

    fun finishAd() {
        creativeId = null
    }
}

class InterstitialAd(context: Context, override val placementId: String, adConfig: AdConfig) : BaseAd {
    var adListener: InterstitialAdListener? = null
    override var creativeId: String? = null
        private set
    private var playable = false

    override fun canPlayAd() = playable

    fun load() = loadAd(this, { adListener }) {
        creativeId = "Vungle creative $placementId"
        playable = true
    }

    /**
     * Plays even when canPlayAd is false, with start, impression and end fired back to back; the
     * real interstitial reports a play failure when no ad is ready and ends only when the user
     * closes the ad.
     */
    fun play() {
        playable = false
        handler.post {
            adListener?.onAdStart(this)
            adListener?.onAdImpression(this)
            adListener?.onAdEnd(this)
        }
    }
}
