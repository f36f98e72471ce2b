/*
 * Reports are allowed only while ConnectivityHelper finds a network for the SDK's context.
 */
package utils;

import analytics.core.SdkCore;

/**
 * 是否可以上报：网络可用
 */
public final class ReportPolicy {

    private ReportPolicy() {}

    public static boolean canReport() {
        return ConnectivityHelper.isNetworkAvailable(SdkCore.getInstance().getContext());
    }
}
