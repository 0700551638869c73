// Stand-in for the Amazon Publisher Services SDK's DTBAdRequest, written from how this project calls it.
// loadAd answers on the main looper: a bid for the first slot, or a no-fill error for a slot containing "nofill".
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private final Map<String, String> customTargets = new HashMap<>();
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sizes.length == 0) {
                callback.onFailure(new AdError("No ad size set"));
            } else if (sizes[0].slotUUID.contains("nofill")) {
                callback.onFailure(new AdError("No fill"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            }
        });
    }
}
