// Stand-in for the InMobi SDK's BannerAdEventListener and InterstitialAdEventListener, written from how this project calls them.
package com.inmobi.ads.listeners

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial

abstract class BannerAdEventListener {
    open fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {}
    open fun onAdLoadFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {}
    open fun onAdDismissed(inMobiBanner: InMobiBanner) {}
    open fun onAdClicked(inMobiBanner: InMobiBanner, params: Map<Any, Any>) {}
    open fun onUserLeftApplication(inMobiBanner: InMobiBanner) {}
    open fun onAdDisplayed(inMobiBanner: InMobiBanner) {}
}

/**
 * The real listener also has onAdDismissed; this stub has no dismissal callback.
 */
abstract class InterstitialAdEventListener {
    open fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {}
    open fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {}
    open fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {}
    open fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {}
    open fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {}
    open fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {}
}
