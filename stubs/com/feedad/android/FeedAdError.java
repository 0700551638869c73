// Stand-in for the FeedAd SDK's FeedAdError, written from how this project calls it.
package com.feedad.android;

public class FeedAdError {
    private final String errorMessage;

    FeedAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
