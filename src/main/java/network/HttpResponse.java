/*
 * Immutable holder for the gateway reply text, fixed at construction.
 */
package network;

/**
 * 网关的应答
 */
public final class HttpResponse {

    public final String body;

    public HttpResponse(String body) {
        this.body = body;
    }
}
