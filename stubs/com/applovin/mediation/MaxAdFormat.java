// Stand-in for the AppLovin MAX SDK's MaxAdFormat, written from how this project calls it.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, LEADER, MREC
}
