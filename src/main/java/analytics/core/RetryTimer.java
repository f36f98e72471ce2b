/*
 * A self-scheduling task that retries the install report every five seconds until LocalStore's
 * install_send flag turns true.
 */
package analytics.core;

import java.util.Timer;
import java.util.TimerTask;

import request.InstallReporter;
import utils.LocalStore;

/**
 * 安装事件重试：定时发送，直到 install_send 为 true 后停止
 */
public class RetryTimer extends TimerTask {

    private static final long INTERVAL_MS = 5000L;
    private final Timer timer;

    public RetryTimer(Timer timer) {
        this.timer = timer;
        if (common.Checks.isNotNull(timer)) {
            // Scheduled by its own constructor, with the first run after 5000 ms; a null timer
            // leaves it unscheduled.
            timer.schedule(this, INTERVAL_MS, INTERVAL_MS);
        }
    }

    @Override
    public void run() {
        if (LocalStore.getBoolean("install_send", false)) {
            // Cancels the whole Timer, so any other task on it stops too.
            timer.cancel();
            return;
        }
        new InstallReporter().report();
    }
}
