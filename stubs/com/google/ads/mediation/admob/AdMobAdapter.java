// Stand-in for the Google Mobile Ads SDK's AdMob adapter class, written from how this project calls it
// (only as the key of a network extras bundle).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
