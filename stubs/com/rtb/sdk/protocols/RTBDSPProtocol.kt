// Stand-in for the RTB SDK's protocol shared by its DSP banner and interstitial protocols, written
// from how this project implements them.
package com.rtb.sdk.protocols

import android.app.Activity
import com.rtb.sdk.RTBDSPDelegate

interface RTBDSPProtocol {
    var bidderName: String
    var signalsDelegate: RTBDSPDelegate?
    fun loadSignals()
    fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo)
    fun pause()
    fun resume(activity: Activity)
    fun unload()
}
