/*
 * Sends one line of text over a plain or TLS socket and reads a single reply line, running each
 * request on a cached thread pool. The caller gets the reply through the callback's success
 * method, or a timeout or generic error through its failure method, always from a pool thread. The
 * instance is a lazily created singleton held in a nested class.
 */
package network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

/**
 * TCP 网关客户端：发送一行数据，读取一行应答，在后台线程回调
 */
public final class HttpClient {

    private static final class Holder {
        private static final HttpClient instance = new HttpClient();
        public static HttpClient get() { return instance; }
    }

    public static HttpClient getInstance() {
        return Holder.get();
    }

    /**
     * Threads are created on demand and reused, so send never blocks the caller.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpClient() {}

    /**
     * 发送请求
     *
     * @param host      主机，可带端口（host:port）
     * @param port      host 未带端口时使用的端口
     * @param timeoutMs 连接与读取超时
     * @param data      请求数据
     * @param tls       是否使用 TLS
     * @param callback  结果回调
     */
    public void send(String host, int port, int timeoutMs, String data, boolean tls, HttpCallback callback) {
        executor.execute(() -> {
            HttpResponse response = null;
            HttpError error = null;
            // Example: "example.org:9000" gives the name "example.org" and port 9000. With no
            // colon, or a colon at index 0, the whole string is the name and the port argument is
            // used.
            int colon = host.lastIndexOf(':');
            String name = colon > 0 ? host.substring(0, colon) : host;
            // Try-with-resources closes the socket on both success and error.
            try (Socket socket = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
                socket.connect(new InetSocketAddress(name, colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : port), timeoutMs);
                // The same limit applies to the connect and to the read of the reply.
                socket.setSoTimeout(timeoutMs);
                OutputStream out = socket.getOutputStream();
                // A newline ends the request, because the reply is read line by line.
                out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                // If the server closes without sending a line, readLine gives null and the
                // response still counts as success, with a null body.
                response = new HttpResponse(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
            } catch (SocketTimeoutException e) {
                error = new HttpError(HttpError.TIMEOUT, e.toString());
            } catch (Exception e) {
                error = new HttpError(HttpError.FAILED, e.toString());
            }
            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(error);
            }
        });
    }
}
