/*
 * Uploads stored events in batches. Records are read from the debug or normal table, joined into
 * one JSON array, POSTed to the upload URL, and deleted only after a 200 reply. A failed batch
 * stops the run and leaves it, and any later records, in place for a later flush. When an install
 * event was present during the run and is gone afterwards, a stored flag is set and an attribution
 * check starts.
 */
package request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import analytics.core.DataCollationManager;
import analytics.core.SdkCore;
import database.LocalDatabase;
import utils.LocalStore;

/**
 * 数据上报：把本地记录分批 POST 给收集服务器，服务器接收的记录从本地删除
 */
public final class DataFlusher {

    /**
     * Limit passed to readBatch on each round.
     */
    private static final int BATCH_SIZE = 50;
    /**
     * Used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final class Holder {
        private static final DataFlusher instance = new DataFlusher();
        public static DataFlusher get() { return instance; }
    }

    public static DataFlusher getInstance() {
        return Holder.get();
    }

    private DataFlusher() {}

    /**
     * 上报本地数据
     *
     * @param now true 在当前线程发送，false 交给上传线程
     */
    public void flush(boolean now) {
        // With true, send runs on the calling thread and blocks it through all batches.
        if (now) {
            send();
        } else {
            UploadManager.getInstance().post(this::send);
        }
    }

    /**
     * Synchronized so that an immediate flush and a queued one never read or delete the same
     * records at the same time.
     */
    private synchronized void send() {
        // Debug mode uploads from a separate table, so debug and normal events never mix in one
        // batch.
        String table = SdkCore.getInstance().getConfig().isDebug() ? LocalDatabase.DEBUG_TABLE : LocalDatabase.TRACK_TABLE;
        LocalDatabase db = LocalDatabase.getInstance();
        boolean hadInstall = false;
        Map<Long, String> batch;
        while (!(batch = db.readBatch(table, BATCH_SIZE)).isEmpty()) {
            // Checked after each read: the install event may be stored while this send runs.
            hadInstall |= db.hasInstallEvent();
            // Example: records {"a":1} and {"b":2} become the body [{"a":1},{"b":2}]; the stored
            // values must already be JSON objects.
            if (!post("[" + String.join(",", batch.values()) + "]")) {
                // On failure the batch is not deleted and the run ends here, skipping the install
                // check below.
                db.updateSendStatus(0);
                return;
            }
            // Deletion follows the successful post, so a crash between the two resends the batch
            // rather than losing it.
            db.delete(table, batch.keySet());
        }
        // Both conditions are needed: the install event was seen in some round, and it is no
        // longer stored.
        if (hadInstall && !db.hasInstallEvent()) {
            LocalStore.putBoolean("install_send", true);
            DataCollationManager.getInstance().checkAndGetAttribution();
        }
    }

    /** 服务器返回 200 表示整批已接收 */
    private boolean post(String body) {
        try {
            // The URL is read on each call, so a change to the server property applies to the next
            // batch.
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlConfig.getUploadUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any other code, including other 2xx codes, counts as failure.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            SdkCore.getInstance().getLogger().log("DataFlusher", "upload failed: " + e);
            return false;
        }
    }
}
