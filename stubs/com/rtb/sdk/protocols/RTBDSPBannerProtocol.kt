// Stand-in for the RTB SDK's RTBDSPBannerProtocol, written from how this project implements it.
package com.rtb.sdk.protocols

import android.util.Size
import android.view.View

interface RTBDSPBannerProtocol : RTBDSPProtocol {
    var adDelegate: RTBDSPBannerDelegate?
    val bannerView: View?
    fun setBannerSize(size: Size)
}
