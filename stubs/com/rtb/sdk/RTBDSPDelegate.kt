// Stand-in for the RTB SDK's RTBDSPDelegate, written from how this project calls it.
package com.rtb.sdk

import com.rtb.sdk.protocols.RTBDSPProtocol

interface RTBDSPDelegate {
    fun didCollectSignals(protocol: RTBDSPProtocol, signals: Map<String, String?>)
    fun didFailToCollectSignals(protocol: RTBDSPProtocol, error: String)
}
