/*
 * Mutable identity fields read by EventTracker for each event; each is volatile, so a change made
 * on one thread is seen by later events on others.
 */
package analytics.core;

/**
 * 用户标识信息：distinctId、账户、访客、渠道与本次启动的 uuid
 */
public final class UserInfo {

    private volatile String distinctId;
    /**
     * Stays -1 until setDistinctId supplies a type; SdkCore.initialize also passes -1.
     */
    private volatile int distinctIdType = -1;
    private volatile String accountId;
    private volatile String visitorId;
    private volatile String channel;
    private volatile String uuid;

    public String getDistinctId() { return distinctId; }
    public int getDistinctIdType() { return distinctIdType; }
    public String getAccountId() { return accountId; }
    public String getVisitorId() { return visitorId; }
    public String getChannel() { return channel; }
    public String getUuid() { return uuid; }

    /**
     * Sets the id and its type together; the other fields are untouched.
     */
    public void setDistinctId(String distinctId, int type) {
        this.distinctId = distinctId;
        this.distinctIdType = type;
    }

    public void login(String accountId) { this.accountId = accountId; }
    /**
     * Later events omit _account_id, since org.json drops a key whose value is null.
     */
    public void logout() { this.accountId = null; }
    public void setVisitorId(String visitorId) { this.visitorId = visitorId; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
