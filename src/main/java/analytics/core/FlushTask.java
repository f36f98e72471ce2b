/*
 * Periodic upload trigger. The constructor derives the period from remote settings and schedules
 * the task on the given timer. Each run flushes pending data only outside debug mode and when the
 * network is available, and a missing context counts as available.
 */
package analytics.core;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import model.SdkSettings;

/**
 * 定时上报任务
 * 定时触发数据上报流程
 */
public class FlushTask extends TimerTask {
    /** 上报间隔（毫秒） */
    private int intervalMs = 30000;

    /**
     * 构造函数
     *
     * @param timer 定时器
     */
    public FlushTask(Timer timer) {
        // Seconds to milliseconds, e.g. 60 gives 60000 ms; a non-positive value, or no settings, gives 30 s.
        SdkSettings settings = SdkCore.getInstance().getSettings();
        if (common.Checks.isNotNull(settings)) {
            int remoteInterval = settings.flushInterval;
            if (remoteInterval > 0) {
                intervalMs = remoteInterval * 1000;
            } else {
                intervalMs = 30000;
            }
        }
        if (common.Checks.isNotNull(timer)) {
            // The initial delay equals the period, so the first flush comes one interval after
            // scheduling. A null timer leaves the task unscheduled.
            timer.schedule(this, intervalMs, intervalMs);
        }
    }

    @Override
    public void run() {
        // 非 debug 模式且网络正常时上报
        if (!SdkCore.getInstance().getConfig().isDebug()) {
            // Defaults to true, so with no context the flush is still attempted.
            boolean networkAvailable = true;
            Context context = SdkCore.getInstance().getContext();
            if (common.Checks.isNotNull(context)) {
                networkAvailable = utils.ConnectivityHelper.isNetworkAvailable(context);
            }
            if (networkAvailable) {
                request.DataFlusher.getInstance().flush(false);
            }
        }
    }
}
