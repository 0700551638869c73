// Stand-in for the Google Mobile Ads SDK's LoadAdError, written from how this project calls it.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
