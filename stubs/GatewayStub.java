/*
 * Stand-in for the outside servers the library talks to, for runs and tests on this machine. JDK only.
 * One port serves both:
 *  - the event collector: HTTP "POST /v1/events" with a JSON array of event records; each event is kept
 *    and printed, and the answer is 200, so the library deletes the batch;
 *  - the TCP gateway: one JSON line in ({"URI":...,"Data":"..."}), one JSON line out.
 *    "/v1/settings" answers the settings JSON it was given (--settings, a file or the JSON itself; {} by default).
 *    "/v1/attribution" is a plain stand-in for the ad-attribution service: {"status":1} ("not ready") to the
 *    first request of a distinct id, then status 0 with data built from the request (app key, distinct id),
 *    with {"deeplink":{"url":URL}} added when --deeplink URL was given.
 * Run: java stubs/GatewayStub.java [--port 8080] [--settings FILE|JSON] [--deeplink URL]
 * and start the app with -Danalytics.server=localhost:8080 (System.setProperty on a device).
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GatewayStub implements AutoCloseable {

    /** Every event received, one JSON object each, in arrival order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Count of settings and attribution requests answered. */
    public volatile int settingsRequests, attributionRequests;
    private final Set<String> seen = Collections.synchronizedSet(new HashSet<>());
    private final ServerSocket server;
    private final String settings;
    private final String deeplink;

    public GatewayStub(int port, String settings, String deeplink) throws IOException {
        this.server = new ServerSocket(port);
        this.settings = settings == null ? "{}" : settings.replaceAll("\\s*\\R\\s*", " ");
        this.deeplink = deeplink;
        Thread acceptor = new Thread(this::acceptLoop, "gateway-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket));
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String first = readLine(in);
            if (first.startsWith("POST ")) {
                int length = 0;
                for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                for (String event : splitArray(new String(in.readNBytes(length), StandardCharsets.UTF_8))) {
                    events.add(event);
                    System.out.println("event " + event);
                }
                out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}"
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                out.write((answer(first) + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (IOException e) {
            System.out.println("connection error " + e);
        }
    }

    private String answer(String request) {
        // The request's Data is JSON inside a JSON string, and org.json writes "/" as "\/".
        String plain = request.replace("\\/", "/").replace("\\\"", "\"");
        String uri = field(plain, "URI");
        if (uri.equals("/v1/settings")) {
            settingsRequests++;
            return settings;
        }
        if (!uri.equals("/v1/attribution")) {
            return "{\"status\":404}";
        }
        attributionRequests++;
        String appkey = field(plain, "_appkey");
        String distinctId = field(plain, "_distinct_id");
        if (seen.add(distinctId)) {
            return "{\"status\":1,\"data\":{}}";
        }
        String link = deeplink == null ? "" : ",\"deeplink\":{\"url\":\"" + deeplink + "\"}";
        return "{\"status\":0,\"data\":{\"appkey\":\"" + appkey + "\",\"distinct_id\":\"" + distinctId
                + "\",\"channel\":\"stub\"" + link + "}}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** The top-level objects of a JSON array, as text. */
    private static List<String> splitArray(String array) {
        List<String> items = new ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                items.add(array.substring(start, i + 1));
            }
        }
        return items;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String settings = null, deeplink = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--settings": settings = Files.exists(Path.of(args[i + 1])) ? Files.readString(Path.of(args[i + 1])) : args[i + 1]; break;
                case "--deeplink": deeplink = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        GatewayStub stub = new GatewayStub(port, settings, deeplink);
        System.out.println("collector and gateway stand-in listening on port " + stub.port());
        Thread.currentThread().join();
    }
}
