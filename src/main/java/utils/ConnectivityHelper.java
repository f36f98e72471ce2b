/*
 * Reports whether an active network connection exists. It uses the connectivity manager cached by
 * init or, before init, one fetched from the given context.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public final class ConnectivityHelper {

    private static volatile ConnectivityManager manager;

    private ConnectivityHelper() {}

    public static void init(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = manager != null ? manager : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when no manager or no active network is found.
        return info != null && info.isConnected();
    }
}
