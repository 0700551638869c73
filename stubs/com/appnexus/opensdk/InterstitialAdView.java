// Stand-in for the Xandr (AppNexus) SDK's InterstitialAdView, written from how this project calls it.
// show counts the impression and closes (collapses) the ad on the main looper.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdView extends AdView {
    private int closeButtonDelay;
    private int autoDismissDelay;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setCloseButtonDelay(int delay) {
        closeButtonDelay = delay;
    }

    public boolean isReady() {
        return getAdResponseInfo() != null;
    }

    public void show() {
        if (!isReady()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = getAdListener();
            if (listener != null) {
                listener.onAdImpression(this);
                listener.onAdCollapsed(this);
            }
        });
    }

    public void showWithAutoDismissDelay(int delay) {
        autoDismissDelay = delay;
        show();
    }
}
