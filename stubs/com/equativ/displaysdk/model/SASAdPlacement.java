// Stand-in for the Equativ display SDK's ad placement, written from how this project calls it.
package com.equativ.displaysdk.model;

public class SASAdPlacement {
    public final int siteId;
    public final int pageId;
    public final int formatId;
    public final String target;
    private String supplyChainObjectString;

    public SASAdPlacement(int siteId, int pageId, int formatId, String target) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.target = target;
    }

    public String getSupplyChainObjectString() {
        return supplyChainObjectString;
    }

    public void setSupplyChainObjectString(String supplyChainObjectString) {
        this.supplyChainObjectString = supplyChainObjectString;
    }
}
