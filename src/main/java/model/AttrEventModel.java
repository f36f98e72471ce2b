/*
 * Immutable holder for a media attribution event: source, campaign, ad group, ad, keyword,
 * channel, cost with currency, click and install times, and a free-form extra string. Custom
 * properties are held by EventModel. Every field is set once in the constructor from its argument,
 * with no validation or defaults.
 */
package model;

import org.json.JSONObject;

/**
 * 媒体归因事件
 */
public final class AttrEventModel extends EventModel {

    private final String mediaSource;
    private final String campaign;
    private final String adGroup;
    private final String ad;
    private final String keyword;
    private final String channel;
    private final double cost;
    private final String currency;
    /**
     * Raw long values; this class does not convert or compare the click and install times.
     */
    private final long clickTime;
    private final long installTime;
    private final String extra;

    /**
     * Arguments are stored in the order given, so swapping two string arguments of the same type
     * is not caught by the compiler.
     */
    public AttrEventModel(String mediaSource, String campaign, String adGroup, String ad, String keyword, String channel, double cost, String currency, long clickTime, long installTime, String extra, JSONObject customProperties) {
        super(customProperties);
        this.mediaSource = mediaSource;
        this.campaign = campaign;
        this.adGroup = adGroup;
        this.ad = ad;
        this.keyword = keyword;
        this.channel = channel;
        this.cost = cost;
        this.currency = currency;
        this.clickTime = clickTime;
        this.installTime = installTime;
        this.extra = extra;
    }

    public String getMediaSource() { return mediaSource; }
    public String getCampaign() { return campaign; }
    public String getAdGroup() { return adGroup; }
    public String getAd() { return ad; }
    public String getKeyword() { return keyword; }
    public String getChannel() { return channel; }
    public double getCost() { return cost; }
    public String getCurrency() { return currency; }
    public long getClickTime() { return clickTime; }
    public long getInstallTime() { return installTime; }
    public String getExtra() { return extra; }
}
