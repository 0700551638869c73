// Stand-in for the Prebid Mobile SDK's InterstitialAdUnit, written from how this project calls it.
// fetchDemand answers on the main looper: NO_BIDS for a config id containing "nofill", else SUCCESS.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAdUnit {
    private final String configId;

    public InterstitialAdUnit(String configId) {
        this.configId = configId;
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onComplete(configId.contains("nofill") ? ResultCode.NO_BIDS : ResultCode.SUCCESS));
    }
}
