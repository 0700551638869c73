// Stand-in for the FeedAd SDK's FeedAd entry point, written from how this project calls it.
// init completes at once; requests answer on the main looper, with a no-fill error for a placement id
// containing "nofill".
package com.feedad.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FeedAd {
    private static final List<FeedAdListener> listeners = new ArrayList<>();
    private static final Set<String> requesting = new HashSet<>();
    private static String serviceKey;
    private static FeedAdSdkOptions sdkOptions;
    private static FeedAdConfig config;

    private FeedAd() {
    }

    /**
     * Only stores the key and options and never reads the options, unlike the FeedAd SDK, which
     * applies settings such as logging and waiting for consent.
     */
    public static synchronized void init(Application application, String key, FeedAdSdkOptions options) {
        serviceKey = key;
        sdkOptions = options;
    }

    public static synchronized void setConfig(FeedAdConfig value) {
        config = value;
    }

    public static synchronized boolean canRequestAd(String placementId) {
        return serviceKey != null;
    }

    public static synchronized boolean isRequesting(String placementId) {
        return requesting.contains(placementId);
    }

    /**
     * Fixed at false, so no placement ever counts as active; the FeedAd SDK reports whether an ad
     * is running for the placement.
     */
    public static boolean isActive(String placementId) {
        return false;
    }

    public static synchronized void addListener(FeedAdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(FeedAdListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void requestAd(String placementId, AdRequestOptions options) {
        requesting.add(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<FeedAdListener> current;
            synchronized (FeedAd.class) {
                requesting.remove(placementId);
                current = new ArrayList<>(listeners);
            }
            for (FeedAdListener listener : current) {
                if (placementId.contains("nofill")) {
                    listener.onError(placementId, new FeedAdError("No fill"));
                } else {
                    listener.onAdLoaded(placementId);
                }
            }
        });
    }

    public static InterstitialAd requestInterstitialAd(Context context, String placementId,
                                                       InterstitialAdRequestListener listener, AdRequestOptions options) {
        InterstitialAd request = new InterstitialAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.cancelled) {
                return;
            }
            if (placementId.contains("nofill")) {
                listener.onError(new FeedAdError("No fill"));
            } else {
                listener.onAdLoaded(new InterstitialAdPresenter());
            }
        });
        return request;
    }
}
