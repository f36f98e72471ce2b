/*
 * Runs upload tasks one at a time, in the order they are submitted, on a single background thread.
 * When enabled, it can flush data left over from earlier runs at startup.
 */
package request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传线程：上报都在这个线程上执行
 */
public final class UploadManager {

    private static final class Holder {
        private static final UploadManager instance = new UploadManager();
        public static UploadManager get() { return instance; }
    }

    public static UploadManager getInstance() {
        return Holder.get();
    }

    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    /**
     * False until setEnabled(true) is called; start does nothing before that.
     */
    private volatile boolean enabled;

    private UploadManager() {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 启用时发送以前运行留下的数据 */
    public void start() {
        if (enabled) {
            DataFlusher.getInstance().flush(false);
        }
    }

    void post(Runnable task) {
        // Package-private, so only request classes can queue work.
        thread.execute(task);
    }
}
