// A stand-in for the company's OMS web services (centre, LDAP sign-in and menus, each plant's report
// service, logistics), used by the tests and by the start command. Start it alone with
//   java -cp target/test-classes oms.stub.OmsServer 8787 stubs/oms/data
package oms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * HTTP server on 127.0.0.1 that answers the app's service calls with replies registered per
 * request path: the whole decoded path after host and port, e.g.
 * "/org1/FDEDMM010001/P01/20190101/20190131". Every base URL it hands out is its own base URL plus
 * one segment ("/center", "/authen", "/org1"), so the second segment of a path is the service name.
 * Unregistered paths answer as a back end with no rows: {"<Service>Result":[]}, or
 * {"<Service>Result":true} for a POST to a Save* service. An unregistered POST to GetAuthen answers
 * {"GetAuthenResult":true} only when the posted UserId and Password match an account.
 * <p>
 * Data folder layout (see {@link #load}): each file "a/b/c.json" is the reply for path "/a/b/c";
 * "${BASE}" in it becomes {@link #baseUrl()}. The top-level "accounts.json" holds
 * {"user":"password", ...} instead.
 */
public class OmsServer {

    /** One request received: method, decoded path and body text. */
    public record Req(String method, String path, String body) {
    }

    private static final Pattern STRING_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Set<String> cutOffs = ConcurrentHashMap.newKeySet();
    private final List<Req> requests = new CopyOnWriteArrayList<>();

    /** Binds 127.0.0.1 on the given port; 0 takes any free one. */
    public OmsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:<port>", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers the reply body for a path; replaces an earlier one. */
    public OmsServer reply(String path, String json) {
        replies.put(path, json);
        return this;
    }

    /** Makes the path's reply promise more body than it sends, then drop the connection. */
    public OmsServer cutOff(String path) {
        cutOffs.add(path);
        return this;
    }

    /** Adds an account that GetAuthen accepts. */
    public OmsServer account(String user, String password) {
        accounts.put(user, password);
        return this;
    }

    /** Requests received so far, oldest first (a live list: clear() forgets them). */
    public List<Req> requests() {
        return requests;
    }

    /** Registers every reply and account of a data folder (layout in the class comment). */
    public OmsServer load(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                String rel = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                String text = Files.readString(file).replace("${BASE}", baseUrl());
                if (rel.equals("accounts.json")) {
                    Matcher m = STRING_PAIR.matcher(text);
                    while (m.find()) {
                        account(unescape(m.group(1)), unescape(m.group(2)));
                    }
                } else {
                    reply("/" + rel.substring(0, rel.length() - ".json".length()), text);
                }
            }
        }
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Req(method, path, body));

        String reply = replies.get(path);
        if (reply == null) {
            String[] segments = path.split("/");
            String service = segments.length > 2 ? segments[2] : segments.length > 0 ? segments[segments.length - 1] : "";
            if (method.equals("POST") && service.equals("GetAuthen")) {
                String password = accounts.get(field(body, "UserId"));
                reply = "{\"GetAuthenResult\":" + (password != null && password.equals(field(body, "Password"))) + "}";
            } else if (method.equals("POST") && service.startsWith("Save")) {
                reply = "{\"" + service + "Result\":true}";
            } else {
                reply = "{\"" + service + "Result\":[]}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cutOffs.contains(path)) {
            exchange.sendResponseHeaders(200, out.length + 100);
            exchange.getResponseBody().write(out);
            exchange.getResponseBody().flush();
            throw new IOException("cut off: " + path);
        }
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The string value of a top-level key in a JSON body, or null. */
    private static String field(String json, String key) {
        Matcher m = STRING_PAIR.matcher(json);
        while (m.find()) {
            if (unescape(m.group(1)).equals(key)) {
                return unescape(m.group(2));
            }
        }
        return null;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                switch (c) {
                    case 'u': c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    default: break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Runs the stand-in alone: args port (default 8787) and data folder (default stubs/oms/data). */
    public static void main(String[] args) throws IOException {
        OmsServer server = new OmsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/oms/data");
        server.load(data);
        server.start();
        System.out.println("OMS stand-in on " + server.baseUrl() + " with " + data);
    }
}
