/*
 * Lists the event kinds the SDK tracks, each with a default event name that TrackEvent uses when
 * the caller gives none.
 */
package tracking;

/**
 * 事件类型，每种类型带有默认事件名
 */
public enum EventType {
    /**
     * Default names start with an underscore. EventEncoder writes the constant's name(), not this
     * default, as the record's _type.
     */
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall"),
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart"),
    TRACK_EVENT_TYPE_APPLICATION_START_SINGLE("_appStartSingle"),
    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appReg"),
    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin"),
    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder"),
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPur"),
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImp"),
    TRACK_EVENT_TYPE_AD_CLICK("_appClick"),
    TRACK_EVENT_TYPE_APP_ATTR("_appAttr"),
    TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT("_appReEngagement"),
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_appAbTestingShunt"),
    TRACK_EVENT_TYPE_CUSTOM_EVENT("_custom"),
    TRACK_EVENT_TYPE_TIMER_EVENT("_timer"),
    TRACK_EVENT_TYPE_USER_SET("_userSet");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
