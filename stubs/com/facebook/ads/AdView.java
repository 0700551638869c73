// Stand-in for the Meta Audience Network SDK's AdView, written from how this project calls it.
// loadAd answers on the main looper: loaded, or a no-fill error for a placement id containing "nofill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = config.listener;
            if (destroyed || listener == null) {
                return;
            }
            if (placementId == null || placementId.contains("nofill")) {
                listener.onError(this, new AdError("No fill"));
            } else {
                listener.onAdLoaded(this);
                // Reports an impression right after every load, even if the view is never shown;
                // Audience Network reports it only once the ad is seen.
                listener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static final class AdViewLoadConfig {
        private AdListener listener;
        private String bid;

        private AdViewLoadConfig() {
        }

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
