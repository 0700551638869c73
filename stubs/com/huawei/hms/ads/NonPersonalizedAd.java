// Stand-in for the Huawei Ads SDK's NonPersonalizedAd, written from how this project calls it.
package com.huawei.hms.ads;

public final class NonPersonalizedAd {
    public static final int ALLOW_ALL = 0;
    public static final int ALLOW_NON_PERSONALIZED = 1;

    private NonPersonalizedAd() {
    }
}
