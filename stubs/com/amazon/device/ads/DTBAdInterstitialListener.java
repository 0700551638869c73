// Stand-in for the Amazon Publisher Services SDK's DTBAdInterstitialListener, written from how this project calls it.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onImpressionFired(View view);
}
