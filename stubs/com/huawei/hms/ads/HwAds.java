// Stand-in for the Huawei Ads SDK's HwAds, written from how this project calls it. init completes at once.
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    private static boolean initialized;
    private static boolean videoMuted;
    private static RequestOptions requestOptions = new RequestOptions(null, null);

    private HwAds() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    public static synchronized RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static synchronized void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
