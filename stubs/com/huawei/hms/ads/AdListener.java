// Stand-in for the Huawei Ads SDK's AdListener, written from how this project calls it.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }
}
