// Stand-in for the ironSource SDK's IronSource entry point (demand-only interstitials), written from how this
// project calls it. init completes at once; loads answer on the main looper, with a no-fill error for an instance
// id containing "nofill"; showing opens and closes the ad on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IronSource {
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Set<String> readyInstances = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static String appKey;
    private static Boolean consent;
    private static String userId;
    private static IronSourceSegment segment;

    private IronSource() {
    }

    public static void initISDemandOnly(Activity activity, String key) {
        appKey = key;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static void setSegment(IronSourceSegment value) {
        segment = value;
    }

    /**
     * Empty here; the real SDK uses these lifecycle calls to pause and resume its ads.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInstances.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (instanceId.contains("nofill")) {
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
                }
            } else {
                readyInstances.add(instanceId);
                if (listener != null) {
                    listener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    /**
     * The ad closes straight after it opens, with no display; a real ad stays open until the user
     * closes it.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready = readyInstances.remove(instanceId);
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                listener.onInterstitialAdOpened(instanceId);
                listener.onInterstitialAdClosed(instanceId);
            } else {
                listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ad to show"));
            }
        });
    }
}
