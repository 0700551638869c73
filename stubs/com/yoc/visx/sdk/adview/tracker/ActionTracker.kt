// Stand-in for the YOC VIS.X SDK's callback class, written from how this project calls it.
package com.yoc.visx.sdk.adview.tracker

import com.yoc.visx.sdk.VisxAdManager

abstract class ActionTracker {
    abstract fun onAdLoadingStarted(visxAdManager: VisxAdManager)
    abstract fun onAdRequestStarted(visxAdManager: VisxAdManager)
    abstract fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String)
    abstract fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String)
    abstract fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFinal: Boolean)
    abstract fun onAdClicked()
    abstract fun onInterstitialClosed()
    abstract fun onInterstitialWillBeClosed()
    abstract fun onAdLeftApplication()
    abstract fun onAdResumeApplication()
    abstract fun onAdSizeChanged(width: Int, height: Int)
    abstract fun onAdViewable()
    abstract fun onAdClosed()
    abstract fun onVideoFinished()
    abstract fun stickyAdOpened(visxAdManager: VisxAdManager)
    abstract fun stickyAdWillBeClosed(visxAdManager: VisxAdManager)
    abstract fun stickyAdClosed(visxAdManager: VisxAdManager)
    abstract fun onLandingPageClosed()
    abstract fun onLandingPageOpened(inExternalBrowser: Boolean)
    abstract fun onEffectChange(effect: String)
}
