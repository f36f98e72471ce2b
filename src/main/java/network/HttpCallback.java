/*
 * HttpClient calls one of these two methods per request, on its worker thread.
 */
package network;

/**
 * 网关请求结果回调
 */
public interface HttpCallback {

    void onSuccess(HttpResponse response);

    void onFailure(HttpError error);
}
