/*
 * Turns Android activity start and stop callbacks into foreground and background transitions for
 * the SDK. A counter of started activities tracks visibility. When the counter falls to zero, the
 * session ends and stored events are queued for upload. When it rises from zero after such a drop,
 * a new session starts and an app start event is tracked. Call isAvailable before start, because
 * start casts the SDK context to Application.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import analytics.core.EventTracker;
import analytics.core.SdkCore;
import request.DataFlusher;
import tracking.EventType;
import tracking.TrackEvent;

/**
 * 应用前后台监听
 * 回到前台时开始新会话并采集启动事件，进入后台时上报本地数据
 */
public final class LifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started; it never goes below zero.
     */
    private int startedCount;
    /**
     * Starts false, so the first activity start after registration opens no session and tracks
     * nothing.
     */
    private boolean background;

    /** 上下文是 Application 时才能注册 */
    public boolean isAvailable() {
        return SdkCore.getInstance().getContext() instanceof Application;
    }

    public void start() {
        ((Application) SdkCore.getInstance().getContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the move from zero to one counts, and
        // only after a background stop.
        if (startedCount++ == 0 && background) {
            background = false;
            SdkCore.getInstance().getSessionManager().start();
            EventTracker.getInstance().track(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped so that a stop without a matching start leaves the count at zero instead of
        // going negative.
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            background = true;
            SdkCore.getInstance().getSessionManager().end();
            DataFlusher.getInstance().flush(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
