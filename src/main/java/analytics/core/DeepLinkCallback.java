package analytics.core;

import model.DeepLinkData;

/**
 * DeepLink 数据接收回调
 * 用于在 通过 DeepLink 唤起应用 后，接收解析后的数据
 */
public interface DeepLinkCallback {

    /**
     * 返回 DeepLink 数据
     *
     * @param code 0=解析成功；1=链接为空；2=参数缺失或无效
     * @param deepLinkData 解析到的数据
     */
    void onReceived(int code, DeepLinkData deepLinkData);
}
