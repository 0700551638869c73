// Stand-in for the Xandr (AppNexus) SDK's NativeAdRequestListener, written from how this project calls it.
package com.appnexus.opensdk;

public interface NativeAdRequestListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(ResultCode resultCode, ANAdResponseInfo adResponseInfo);
}
