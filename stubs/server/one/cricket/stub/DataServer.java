package one.cricket.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's data server (the base URLs the native-lib stand-in names): a small HTTP
 * server on 127.0.0.1 that answers every GET or POST with a JSON document of its data folder.
 * The path of the request, less its query and less the version folders ("v1/" .. "v10/") the app
 * puts in, names the document: {@code <path>.json} or {@code <path>}; when neither is there, the
 * nearest parent document answers (so "teams/1588237577" is served by "teams.json"). No document
 * gives 404. A run or a test puts its own documents into the folder.
 */
public class DataServer {
    private final HttpServer server;
    private final File dataDir;

    public DataServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for the setting `cricket.data.url`, e.g. "http://127.0.0.1:8089/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The document a request path names, or null. */
    File documentFor(String path) {
        String clean = path.replaceAll("(^|/)v\\d+(?=/|$)", "").replaceAll("/+", "/").replaceAll("^/|/$", "");
        while (true) {
            File json = new File(dataDir, clean + ".json");
            if (!clean.isEmpty() && json.isFile()) return json;
            File plain = new File(dataDir, clean);
            if (!clean.isEmpty() && plain.isFile()) return plain;
            int slash = clean.lastIndexOf('/');
            if (slash < 0) return null;
            clean = clean.substring(0, slash);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        File document = documentFor(exchange.getRequestURI().toString().split("\\?")[0]);
        byte[] body = document == null ? "{}".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(document.toPath());
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(document == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java one.cricket.stub.DataServer <port> <data folder> */
    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("data stand-in at " + server.url() + " serving " + args[1]);
    }
}
