// Stand-in for Play services' ConnectionResult, written from how this project calls it.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
