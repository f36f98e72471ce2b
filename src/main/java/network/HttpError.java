/*
 * Immutable failure record: a code, checked against the two constants below, plus a free-text
 * message.
 */
package network;

/**
 * 请求失败：code 504 为超时，-1 为其它错误
 */
public final class HttpError {

    public static final int TIMEOUT = 504;
    public static final int FAILED = -1;

    public final int code;
    public final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
