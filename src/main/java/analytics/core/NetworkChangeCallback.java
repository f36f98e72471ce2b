/*
 * Triggers a flush of stored events each time the system reports that a network has become
 * available.
 */
package analytics.core;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 网络恢复时上报本地存储的事件
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        request.DataFlusher.getInstance().flush(false);
    }
}
