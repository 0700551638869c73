// Stand-in for the Amazon Publisher Services SDK's DTBAdView, written from how this project calls it.
// fetchAd answers on the main looper: loaded, or failed for bid info containing "nofill".
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdView extends View {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo.contains("nofill")) {
                listener.onAdFailed(this);
            } else {
                listener.onAdLoaded(this);
                listener.onImpressionFired(this);
            }
        });
    }
}
