// Stand-in for the Google Mobile Ads SDK's AdManagerAdRequest, written from how this project calls it.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private String publisherProvidedId;

    private AdManagerAdRequest() {
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static final class Builder extends AdRequest.Builder {
        public Builder() {
            super(new AdManagerAdRequest());
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            ((AdManagerAdRequest) request).publisherProvidedId = publisherProvidedId;
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            // build hands back a shared instance that later setters change, unlike the real SDK.
            return (AdManagerAdRequest) request;
        }
    }
}
