// Stand-in for the Google Mobile Ads SDK's AdRequest, written from how this project calls it.
// The request keeps what its builder was given, so the targeting can be read back.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    private final Set<String> keywords = new LinkedHashSet<>();
    private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();
    private List<String> neighboringContentUrls = new ArrayList<>();
    private String contentUrl;

    protected AdRequest() {
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public List<String> getNeighboringContentUrls() {
        return neighboringContentUrls;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        protected final AdRequest request;

        public Builder() {
            this(new AdRequest());
        }

        protected Builder(AdRequest request) {
            this.request = request;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        /**
         * Ignored here; Google Mobile Ads renders the ad that the given string describes.
         */
        public Builder setAdString(String adString) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            request.customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder setNeighboringContentUrls(List<String> urls) {
            request.neighboringContentUrls = new ArrayList<>(urls);
            return this;
        }

        public Builder setContentUrl(String url) {
            request.contentUrl = url;
            return this;
        }

        /**
         * Returns the same object on every call, so builder calls made after build still change
         * it; the Google SDK builds a separate request.
         */
        public AdRequest build() {
            return request;
        }
    }
}
