// Stand-in for the AppLovin SDK's AppLovinSdk, written from how this project calls it.
package com.applovin.sdk;

import android.content.Context;

/**
 * getInstance(Context) here builds an instance with a null SDK key, whereas the real SDK reads the
 * key from the app manifest.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private String mediationProvider;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (instance == null || !sdkKey.equals(instance.sdkKey)) {
            instance = new AppLovinSdk(sdkKey, settings);
        }
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(null, new AppLovinSdkSettings(context));
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }
}
