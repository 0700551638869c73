// Stand-in for the AppLovin MAX SDK's MaxAdView, written from how this project calls it.
// loadAd answers on the main looper: loaded, or a no-fill failure for an ad unit id containing "nofill".
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads are simulated, and the extra parameters and auto-refresh flag are only stored. The real
 * view refreshes banners automatically until stopAutoRefresh is called.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId.contains("nofill")) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
            } else {
                MaxAd ad = new MaxAd() {
                };
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
