// Stand-in for the RTB SDK's RTBBidderExtraInfo, written from how this project calls it.
package com.rtb.sdk.protocols

class RTBBidderExtraInfo(val clickUrl: String?, val impressionUrl: String?)
