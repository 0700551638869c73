// Stand-in for the Google Mobile Ads SDK's AdView, written from how this project calls it.
// loadAd answers on the main looper: onAdFailedToLoad with a no-fill error for an ad unit id
// containing "nofill", otherwise onAdLoaded. The view keeps the request it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdView extends View {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private AdRequest adRequest;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (adUnitId != null && adUnitId.contains("nofill")) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            } else {
                responseInfo = new ResponseInfo();
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
