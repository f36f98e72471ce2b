/*
 * Immutable holder for an ad impression event with its platform, unit, network, slot, revenue with
 * currency and precision, and numeric ad type. Custom properties are kept by EventModel. Values
 * are stored as passed, without checks, and exposed only through getters.
 */
package model;

import org.json.JSONObject;

/**
 * 广告展示事件
 */
public final class AdImpressionEventModel extends EventModel {

    private final String adPlatform;
    private final String adUnitId;
    private final String adNetwork;
    private final String adSlotId;
    /**
     * A plain double; the currency and precision strings travel beside it unchanged.
     */
    private final double revenue;
    private final String currency;
    private final String precision;
    private final int adType;

    public AdImpressionEventModel(String adPlatform, String adUnitId, String adNetwork, String adSlotId, double revenue, String currency, String precision, int adType, JSONObject customProperties) {
        super(customProperties);
        this.adPlatform = adPlatform;
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        this.adSlotId = adSlotId;
        this.revenue = revenue;
        this.currency = currency;
        this.precision = precision;
        this.adType = adType;
    }

    public String getAdPlatform() { return adPlatform; }
    public String getAdUnitId() { return adUnitId; }
    public String getAdNetwork() { return adNetwork; }
    public String getAdSlotId() { return adSlotId; }
    public double getRevenue() { return revenue; }
    public String getCurrency() { return currency; }
    public String getPrecision() { return precision; }
    public int getAdType() { return adType; }
}
