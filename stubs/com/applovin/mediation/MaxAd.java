// Stand-in for the AppLovin MAX SDK's MaxAd, written from how this project calls it.
package com.applovin.mediation;

public interface MaxAd {
}
