// Stand-in for the Amazon Publisher Services SDK's DTBAdInterstitial, written from how this project calls it.
// fetchAd answers on the main looper; show opens, counts and closes the ad on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final View view;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.view = new View(context);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo.contains("nofill")) {
                listener.onAdFailed(view);
            } else {
                listener.onAdLoaded(view);
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdOpen(view);
            listener.onImpressionFired(view);
            listener.onAdClosed(view);
        });
    }
}
