/*
 * Holds server-sent settings as volatile fields, so a write on one thread is seen by readers on
 * other threads. Durations are in seconds.
 */
package model;

import java.util.Collections;
import java.util.List;

/**
 * 服务器下发的设置，由 utils.SettingsLoader 从 setting_data 加载
 * 时间单位为秒
 */
public final class SdkSettings {

    public volatile int flushInterval;
    public volatile int attributionValidDays;
    public volatile int maxPollTimes;
    public volatile String settingTcpUrl;
    public volatile String attributionTcpUrl;
    public volatile int tcpTimeout;
    public volatile int settingTimeout;
    public volatile int settingInterval;
    /** 被过滤（不采集）的事件名 */
    public volatile List<String> filterRules = Collections.emptyList();
    private volatile boolean gdprArea;

    public List<String> getFilterRules() { return filterRules; }
    public boolean isGdprArea() { return gdprArea; }
    public void setGdprArea(boolean gdprArea) { this.gdprArea = gdprArea; }
}
