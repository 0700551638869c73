// Stand-in for the Xandr (AppNexus) SDK's ANGDPRSettings, written from how this project calls it.
package com.appnexus.opensdk;

import android.content.Context;

public final class ANGDPRSettings {
    private static boolean consentRequired;

    private ANGDPRSettings() {
    }

    public static void setConsentRequired(Context context, boolean required) {
        consentRequired = required;
    }
}
