// Stand-in for the RTB SDK's RTBDSPBannerDelegate, written from how this project calls it.
package com.rtb.sdk.protocols

interface RTBDSPBannerDelegate {
    fun dspAdViewDidReceiveAd(protocol: RTBDSPBannerProtocol, bidder: String)
    fun dspAdViewDidFailToReceiveAd(protocol: RTBDSPBannerProtocol, error: String?, bidder: String)
    fun dspAdViewDidPauseForAd(protocol: RTBDSPBannerProtocol, bidder: String)
    fun dspAdViewDidRecordClick(protocol: RTBDSPBannerProtocol, bidder: String)
}
