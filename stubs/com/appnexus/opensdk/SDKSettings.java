// Stand-in for the Xandr (AppNexus) SDK's SDKSettings, written from how this project calls it.
package com.appnexus.opensdk;

import android.location.Location;

public final class SDKSettings {
    private static boolean locationEnabled;
    private static Location location;

    private SDKSettings() {
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setLocation(Location value) {
        location = value;
    }
}
