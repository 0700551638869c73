// Stand-in for the RTB SDK's RTBDSPInterstitialProtocol, written from how this project implements it.
package com.rtb.sdk.protocols

import android.app.Activity

interface RTBDSPInterstitialProtocol : RTBDSPProtocol {
    var adDelegate: RTBDSPInterstitialDelegate?
    fun show(activity: Activity): Boolean
}
