// Stand-in for the Meta Audience Network SDK's AudienceNetworkAds, written from how this project calls it.
// initialize completes at once.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitSettingsBuilder() {
        }

        public void initialize() {
            synchronized (AudienceNetworkAds.class) {
                initialized = true;
            }
        }
    }
}
