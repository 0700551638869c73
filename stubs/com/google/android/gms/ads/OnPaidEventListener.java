// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener, written from how this project calls it.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
