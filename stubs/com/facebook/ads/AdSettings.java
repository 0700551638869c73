// Stand-in for the Meta Audience Network SDK's AdSettings, written from how this project calls it.
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {
    private static boolean sdkDebugger;

    private AdSettings() {
    }

    public static void turnOnSDKDebugger(Context context) {
        sdkDebugger = true;
    }
}
