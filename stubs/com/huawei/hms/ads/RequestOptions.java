// Stand-in for the Huawei Ads SDK's RequestOptions, written from how this project calls it.
package com.huawei.hms.ads;

/**
 * Carries only consent and the non-personalized flag; the real class also holds child-protection,
 * content-rating and language settings.
 */
public class RequestOptions {
    private final String consent;
    private final Integer nonPersonalizedAd;

    RequestOptions(String consent, Integer nonPersonalizedAd) {
        this.consent = consent;
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public Builder toBuilder() {
        return new Builder(consent, nonPersonalizedAd);
    }

    public static class Builder {
        private String consent;
        private Integer nonPersonalizedAd;

        private Builder(String consent, Integer nonPersonalizedAd) {
            this.consent = consent;
            this.nonPersonalizedAd = nonPersonalizedAd;
        }

        public Builder setConsent(String consent) {
            this.consent = consent;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(consent, nonPersonalizedAd);
        }
    }
}
