package analytics.core;

/**
 * 初始化结果回调
 */
public interface InitializeCallback {

    /**
     * @param code 0=初始化成功
     */
    void onResult(int code);
}
