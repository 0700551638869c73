// Stand-in for the FeedAd SDK's InterstitialAdPresenter, written from how this project calls it.
// show plays the ad to its end on the main looper.
package com.feedad.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdPresenter {
    InterstitialAdPresenter() {
    }

    public void show(Activity activity, InterstitialAdPlaybackListener listener, boolean closeOnComplete) {
        new Handler(Looper.getMainLooper()).post(listener::onPlacementComplete);
    }
}
