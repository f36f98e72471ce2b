package analytics.core;

import org.json.JSONObject;

/**
 * 归因结果回调接口
 */
public interface AttributionListener {

    /**
     * 归因获取成功时触发
     *
     * @param attribution 归因数据
     */
    void onAttributionSuccess(JSONObject attribution);

    /**
     * 归因获取失败时触发
     *
     * @param serverErrorCode 错误码
     */
    void onAttributionFail(int serverErrorCode);
}
