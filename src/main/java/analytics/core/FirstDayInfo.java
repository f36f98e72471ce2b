/*
 * Holds the first-day window as the half-open range [startTime, endTime); both ends start at 0, so
 * until they are set no time falls inside.
 */
package analytics.core;

/**
 * 首日时间区间，区间内的事件为首日事件
 */
public final class FirstDayInfo {

    private volatile long startTime;
    private volatile long endTime;

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    /** 时间是否落在首日区间内 */
    public boolean contains(long time) {
        return time >= startTime && time < endTime;
    }
}
