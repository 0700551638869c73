// Stand-in for the Prebid Mobile SDK's ResultCode, written from how this project calls it.
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS, NO_BIDS
}
