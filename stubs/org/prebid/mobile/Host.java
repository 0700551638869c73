// Stand-in for the Prebid Mobile SDK's Host, written from how this project calls it.
package org.prebid.mobile;

public enum Host {
    APPNEXUS, RUBICON, CUSTOM;

    private String hostUrl;

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }
}
