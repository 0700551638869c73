// Stand-in for the Amazon Publisher Services SDK's AdError, written from how this project calls it.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
