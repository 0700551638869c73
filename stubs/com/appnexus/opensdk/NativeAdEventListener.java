// Stand-in for the Xandr (AppNexus) SDK's NativeAdEventListener, written from how this project calls it.
package com.appnexus.opensdk;

public interface NativeAdEventListener {
    void onAdImpression();

    void onAdWasClicked(String clickUrl, String fallbackUrl);

    void onAdWasClicked();

    void onAdWillLeaveApplication();

    void onAdExpired();

    void onAdAboutToExpire();
}
