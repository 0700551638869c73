// Stand-in for the Google Mobile Ads SDK's AdFormat, written from how this project calls it.
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL
}
