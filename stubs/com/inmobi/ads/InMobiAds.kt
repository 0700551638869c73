// Stand-in for the InMobi SDK's InMobiBanner, InMobiInterstitial, AdMetaInfo and InMobiAdRequestStatus, written from
// how this project calls them. Loads answer on the main looper, with no fill while the SDK's account id contains
// "nofill" (InMobi placement ids are numbers); showing an interstitial displays it on the main looper.
package com.inmobi.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

private fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

private fun noFillStatus(): InMobiAdRequestStatus? =
    when (val account = InMobiSdk.accountId) {
        null -> InMobiAdRequestStatus("SDK not initialised")
        else -> if (account.contains("nofill")) InMobiAdRequestStatus("No fill") else null
    }

class AdMetaInfo internal constructor(val creativeID: String?)

class InMobiAdRequestStatus internal constructor(val message: String)

class InMobiBanner(context: Context, private val placementId: Long) : View(context) {
    private var listener: BannerAdEventListener? = null
    private var contentUrl: String? = null
    private var keywords: String? = null
    private var autoRefresh = true
    private var size: Pair<Int, Int>? = null

    fun setListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    fun setContentUrl(url: String?) {
        contentUrl = url
    }

    fun setKeywords(keywords: String) {
        this.keywords = keywords
    }

    /**
     * Only stores the flag, and this stub never reloads; the real banner refreshes itself while
     * auto-refresh is enabled.
     */
    fun setEnableAutoRefresh(enabled: Boolean) {
        autoRefresh = enabled
    }

    fun setBannerSize(width: Int, height: Int) {
        size = width to height
    }

    fun load() = onMain {
        val listener = listener ?: return@onMain
        val status = noFillStatus()
        if (status != null) {
            listener.onAdLoadFailed(this, status)
        } else {
            listener.onAdLoadSucceeded(this, AdMetaInfo("inmobi-creative-$placementId"))
        }
    }

    fun destroy() {
        listener = null
    }
}

class InMobiInterstitial(context: Context, private val placementId: Long, private val listener: InterstitialAdEventListener) {
    private var contentUrl: String? = null
    private var keywords: String? = null
    private var metaInfo: AdMetaInfo? = null

    val isReady: Boolean
        get() = metaInfo != null

    fun setContentUrl(url: String?) {
        contentUrl = url
    }

    fun setKeywords(keywords: String) {
        this.keywords = keywords
    }

    fun load() = onMain {
        val status = noFillStatus()
        if (status != null) {
            listener.onAdLoadFailed(this, status)
        } else {
            val info = AdMetaInfo("inmobi-creative-$placementId")
            metaInfo = info
            listener.onAdLoadSucceeded(this, info)
        }
    }

    /**
     * Only onAdDisplayed fires; the real interstitial also reports its dismissal when the user
     * closes it.
     */
    fun show() {
        val info = metaInfo ?: return
        metaInfo = null
        onMain { listener.onAdDisplayed(this, info) }
    }
}
