/*
 * Immutable holder for an ad click event: the ad platform, numeric ad type, network and unit id
 * are stored as given, and custom properties go to EventModel.
 */
package model;

import org.json.JSONObject;

/**
 * 广告点击事件
 */
public final class AdClickEventModel extends EventModel {

    private final String adPlatform;
    private final int adType;
    private final String adNetwork;
    private final String adUnitId;

    /**
     * No argument is checked; null values are kept as they are.
     */
    public AdClickEventModel(String adPlatform, int adType, String adNetwork, String adUnitId, JSONObject customProperties) {
        super(customProperties);
        this.adPlatform = adPlatform;
        this.adType = adType;
        this.adNetwork = adNetwork;
        this.adUnitId = adUnitId;
    }

    public String getAdPlatform() { return adPlatform; }
    public int getAdType() { return adType; }
    public String getAdNetwork() { return adNetwork; }
    public String getAdUnitId() { return adUnitId; }
}
