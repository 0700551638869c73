// Stand-in for the RTB SDK's RTBDSPInterstitialDelegate, written from how this project calls it.
package com.rtb.sdk.protocols

interface RTBDSPInterstitialDelegate {
    fun dspAdViewDidReceiveAd(protocol: RTBDSPInterstitialProtocol, bidder: String)
    fun dspAdViewDidFailToReceiveAd(protocol: RTBDSPInterstitialProtocol, error: String?, bidder: String)
    fun dspAdViewDidRecordClick(protocol: RTBDSPInterstitialProtocol, bidder: String)
    fun dspAdViewDidPauseForAd(protocol: RTBDSPInterstitialProtocol, bidder: String)
    fun dspAdViewDidResumeAfterAd(protocol: RTBDSPInterstitialProtocol, bidder: String)
}
