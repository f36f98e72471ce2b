/*
 * Holds the result of parsing a deep link: three named string values and a map of the remaining
 * query parameters. The map is stored and returned by reference, so callers share it.
 */
package model;

import java.util.HashMap;

/**
 * DeepLink 解析结果
 */
public final class DeepLinkData {

    private final String sedpLink;
    private final String turlId;
    private final String from;
    private final HashMap<String, Object> params;

    public DeepLinkData(String sedpLink, String turlId, String from, HashMap<String, Object> params) {
        this.sedpLink = sedpLink;
        this.turlId = turlId;
        this.from = from;
        this.params = params;
    }

    public String getSedpLink() { return sedpLink; }
    public String getTurlId() { return turlId; }
    public String getFrom() { return from; }
    /** 其余查询参数 */
    public HashMap<String, Object> getParams() { return params; }
}
