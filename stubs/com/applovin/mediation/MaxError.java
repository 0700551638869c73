// Stand-in for the AppLovin MAX SDK's MaxError, written from how this project calls it.
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
