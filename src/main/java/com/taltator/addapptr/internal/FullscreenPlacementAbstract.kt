/*
 * Base of the fullscreen, rewarded and app-open placements: it keeps the one ad it loaded until
 * show() hands it to the screen, hears the ad close from the network or from the app's Activity
 * resuming, reloads after a show or a failure while auto reload is on, and
 * serves app-open placements only with rules whose key starts with "AppOpen:" (and the others only
 * with the rest).
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger

internal abstract class FullscreenPlacementAbstract(name: String, adType: AdType) :
    PlacementImplementation(name, adType, null, true, false) {

    val frequencyCapHandler = FrequencyCapHandler(name)

    var loadedAd: FullscreenAd? = null
        private set
    private var shownAd: FullscreenAd? = null
    private var pausedByShownAd = false
    private var autoReload = false
    private val handler = Handler(Looper.getMainLooper())
    private val autoReloadRunnable = Runnable { reload() }

    open fun isAppOpenPlacement(): Boolean = false

    override fun acceptsConfig(config: AdConfig): Boolean =
        config.adId.startsWith(AppOpenAdPlacementImplementation.APP_OPEN_PREFIX) == isAppOpenPlacement()

    val adInfo: AdInfo
        get() = AdInfo(loadedAd?.AATKitPriceInfo)

    fun hasAd(): Boolean = loadedAd?.let { !it.wasUtilized() && !it.hasExpired() } == true

    fun isFrequencyCapReached(): Boolean = frequencyCapHandler.isCapReached()

    fun reload(): Boolean = reload(false)

    fun startAutoReload() {
        autoReload = true
        if (!hasAd() && provider?.isLoading != true) {
            reload()
        }
    }

    fun stopAutoReload() {
        autoReload = false
        handler.removeCallbacks(autoReloadRunnable)
    }

    /**
     * Shows the loaded ad; false when there is none or it could not be shown. Counts an ad space.
     */
    fun show(): Boolean {
        // Each call is a chance to show an ad, counted whether or not one is there.
        reportAdSpace()
        val ad = loadedAd
        if (ad == null || !hasAd()) {
            Logger.w(this, "No ad to show on placement $realName")
            return false
        }
        if (isFrequencyCapReached()) {
            Logger.w(this, "Frequency cap of placement $realName is reached")
            return false
        }
        loadedAd = null
        shownAd = ad
        return ad.show()
    }

    override fun handleAdLoad(ad: Ad) {
        loadedAd?.unload()
        loadedAd = ad as FullscreenAd
        super.handleAdLoad(ad)
    }

    override fun handleNoAd(reason: String) {
        super.handleNoAd(reason)
        if (autoReload) {
            handler.postDelayed(autoReloadRunnable, AUTO_RELOAD_RETRY_MILLIS)
        }
    }

    /**
     * The app's Activity pauses while the network's ad covers it; when it resumes, the ad has
     * closed, which counts as the resume after the ad for networks that do not report closing.
     */
    override fun onPause() {
        super.onPause()
        pausedByShownAd = shownAd != null
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        val ad = shownAd
        if (ad != null && pausedByShownAd) {
            onResumeAfterAd(ad)
        }
    }

    override fun onAdShown(ad: Ad) {
        frequencyCapHandler.countImpression()
        super.onAdShown(ad)
    }

    override fun onResumeAfterAd(ad: Ad) {
        if (ad !== shownAd) {
            return
        }
        shownAd = null
        pausedByShownAd = false
        ad.placement = null
        super.onResumeAfterAd(ad)
        if (autoReload) {
            handler.post(autoReloadRunnable)
        }
    }

    fun getTargetingInfo(): Map<String, List<String>> = placementTargeting.keywordTargetingMap ?: emptyMap()

    fun setTargetingInfo(targetingInfo: Map<String, List<String>>?) {
        placementTargeting.keywordTargetingMap = targetingInfo
    }

    fun getContentTargetingUrl(): String? = placementTargeting.contentTargetingUrl

    fun setContentTargetingUrl(contentTargetingUrl: String?) {
        placementTargeting.contentTargetingUrl = contentTargetingUrl
    }

    fun getMultiContentTargetingUrls(): List<String> = placementTargeting.multiContentTargetingUrls ?: emptyList()

    fun setMultiContentTargetingUrls(multiContentTargetingUrls: List<String>?) {
        placementTargeting.multiContentTargetingUrls = multiContentTargetingUrls
    }

    companion object {
        private const val AUTO_RELOAD_RETRY_MILLIS = 30000L
    }
}
