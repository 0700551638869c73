// Stand-in for the Meta Audience Network SDK's InterstitialAd, written from how this project calls it.
// loadAd answers on the main looper (no-fill error for a placement id containing "nofill"); show displays,
// counts and dismisses the ad on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.contains("nofill")) {
                listener.onError(this, new AdError("No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        loaded = false;
        InterstitialAdListener shownListener = listener;
        // Displays, logs and dismisses in one posted step with no screen shown, whereas in
        // Audience Network the ad stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            shownListener.onInterstitialDisplayed(this);
            shownListener.onLoggingImpression(this);
            shownListener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static final class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;
        private String bid;

        private InterstitialLoadAdConfig() {
        }

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
