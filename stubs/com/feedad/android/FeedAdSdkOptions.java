// Stand-in for the FeedAd SDK's FeedAdSdkOptions, written from how this project calls it.
package com.feedad.android;

/**
 * Holds three boolean SDK settings, copied from a builder whose chained setters leave each one
 * false unless called; nothing here reads them back.
 */
public class FeedAdSdkOptions {
    private final boolean enableLogging;
    private final boolean waitForConsent;
    private final boolean allowLocationDataUsage;

    private FeedAdSdkOptions(Builder builder) {
        enableLogging = builder.enableLogging;
        waitForConsent = builder.waitForConsent;
        allowLocationDataUsage = builder.allowLocationDataUsage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean enableLogging;
        private boolean waitForConsent;
        private boolean allowLocationDataUsage;

        private Builder() {
        }

        public Builder setEnableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            return this;
        }

        public Builder setWaitForConsent(boolean waitForConsent) {
            this.waitForConsent = waitForConsent;
            return this;
        }

        public Builder setAllowLocationDataUsage(boolean allowLocationDataUsage) {
            this.allowLocationDataUsage = allowLocationDataUsage;
            return this;
        }

        public FeedAdSdkOptions build() {
            return new FeedAdSdkOptions(this);
        }
    }
}
