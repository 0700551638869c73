// Stand-in for the Xandr (AppNexus) SDK's NativeAdSDK, written from how this project calls it.
// Registering tracking counts the impression on the main looper.
package com.appnexus.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public final class NativeAdSDK {
    private static final Map<View, NativeAdEventListener> tracked = new WeakHashMap<>();

    private NativeAdSDK() {
    }

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
        tracked.put(view, listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tracked.get(view) == listener) {
                listener.onAdImpression();
            }
        });
    }

    public static void unRegisterTracking(View view) {
        tracked.remove(view);
    }
}
