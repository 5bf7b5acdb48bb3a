/*
 * Plain carrier for an ad id, type and flavor. SlotAdHelper sends one in a load message, and
 * SlotAdsFactory matches its flavor and type case-sensitively against Constans strings.
 */
package com.game.casino.slotmachine.ad;

public class SlotAdBean {
    private String AdId;
    private String AdType;
    private String AdFlavor;


    public SlotAdBean(String mAdId, String mAdType, String mAdFlavor) {
        AdId = mAdId;
        AdType = mAdType;
        AdFlavor = mAdFlavor;
    }

    public String getAdId() {
        return AdId;
    }

    public void setAdId(String mAdId) {
        AdId = mAdId;
    }

    public String getAdType() {
        return AdType;
    }

    public void setAdType(String mAdType) {
        AdType = mAdType;
    }

    public String getAdFlavor() {
        return AdFlavor;
    }

    public void setAdFlavor(String mAdFlavor) {
        AdFlavor = mAdFlavor;
    }
}
