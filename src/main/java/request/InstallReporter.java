/*
 * Queues an upload on the upload thread only when a stored install event exists.
 */
package request;

import database.LocalDatabase;

/**
 * 安装事件上报：本地有安装事件时立即发送
 */
public final class InstallReporter {

    public void report() {
        if (LocalDatabase.getInstance().hasInstallEvent()) {
            DataFlusher.getInstance().flush(false);
        }
    }
}
