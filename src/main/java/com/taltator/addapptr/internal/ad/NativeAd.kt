/*
 * Base of the native adapters: an ad the app lays out itself, reading its assets through
 * NativeAdData. Attaching it to the app's layout counts its impression, once; the debug screen lists
 * the ads attached.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ad.NativeAdData

abstract class NativeAd : Ad(), NativeAdData {

    /**
     * The kind of creative, as far as the network tells.
     */
    enum class Type {
        UNKNOWN, VIDEO
    }

    /**
     * The rating of the advertised app: a value out of a scale.
     */
    class NativeAdRating(val value: Double, val scale: Double)

    /**
     * Where the AdChoices icon goes, for networks that place it themselves.
     */
    var adChoicesIconPosition: AATKit.AdChoicesIconPosition? = null

    var attachedLayout: ViewGroup? = null
        private set
    private var impressionCounted = false

    open val adType: Type
        get() = Type.UNKNOWN

    override val brandingLogo: View?
        get() = null

    override val rating: NativeAdRating?
        get() = null

    override val network: AdNetwork
        get() = config.network

    override val adInfo: AdInfo
        get() = AdInfo(AATKitPriceInfo)

    final override fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId, gpid)
        return loadInternal(activity, adId, gpid)
    }

    protected abstract fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        attachedLayout = layout
        if (!impressionCounted) {
            impressionCounted = true
            notifyListenerThatAdIsShown()
        }
    }

    override fun detachFromLayout() {
        attachedLayout = null
    }

    override fun unloadInternal() {
        attachedLayout = null
    }

    override fun hasExpired(): Boolean = isExpired
}
