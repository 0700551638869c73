// Stand-in for the FeedAd SDK's FeedAdConfig, written from how this project calls it.
package com.feedad.android;

/**
 * Only holds the user values, which this stub's FeedAd.setConfig stores unread; the FeedAd SDK
 * uses them for targeting.
 */
public class FeedAdConfig {
    public enum UserGender {
        Male, Female, Unknown
    }

    private final String userId;
    private final UserGender userGender;
    private final int userAge;

    private FeedAdConfig(Builder builder) {
        userId = builder.userId;
        userGender = builder.userGender;
        userAge = builder.userAge;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String userId;
        private UserGender userGender;
        private int userAge;

        private Builder() {
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserGender(UserGender userGender) {
            this.userGender = userGender;
            return this;
        }

        public Builder setUserAge(int userAge) {
            this.userAge = userAge;
            return this;
        }

        public FeedAdConfig build() {
            return new FeedAdConfig(this);
        }
    }
}
