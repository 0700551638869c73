// Stand-in for the Prebid Mobile SDK's OnCompleteListener, written from how this project calls it.
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
