package tech.jalvalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the RTB bid server of tech.jalvalor.cracklertbsdk (POST /getBid/v3 and /logger/v2 under the
 * setting `crackle.server.url`): an HTTP server on 127.0.0.1 that speaks the SDK's protocol (bodies AES-GCM
 * encrypted with the key it is given, Base64 URL-safe, gzipped) and fetches no real ad. A bid request is
 * answered from the documents of its folder: `<tagId>.json` is the bid response of that ad unit, served when
 * its price reaches the request's floor, in the request's currency, with `${AUCTION_PRICE}` in its markup
 * filled; no document, or a price under the floor, is a no-fill (204). `<tagId>.raw` is sent as it stands
 * (not encrypted). Every other path (tracker pings) answers 200 and is kept in {@link #pings()}.
 */
public class RtbServer {
    private final HttpServer server;
    private final Path folder;
    private final byte[] key;
    private final List<JSONObject> bidRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> pings = Collections.synchronizedList(new ArrayList<>());

    public RtbServer(Path folder, byte[] key) throws IOException {
        this.folder = folder;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bid requests received so far (decrypted), oldest first. */
    public List<JSONObject> bidRequests() {
        synchronized (bidRequests) {
            return new ArrayList<>(bidRequests);
        }
    }

    /** The error logs received so far (decrypted, one JSON array a request). */
    public List<Object> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** The paths (with queries) of the other requests, oldest first. */
    public List<String> pings() {
        synchronized (pings) {
            return new ArrayList<>(pings);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.endsWith("/getBid/v3")) {
                JSONObject request = new JSONObject(decrypt(body));
                bidRequests.add(request);
                answerBid(exchange, request);
            } else if (path.endsWith("/logger/v2")) {
                logs.add(new JSONArray(decrypt(body)));
                send(exchange, 200, new byte[0]);
            } else {
                pings.add(exchange.getRequestURI().toString());
                send(exchange, 200, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerBid(HttpExchange exchange, JSONObject request) throws Exception {
        JSONObject imp = request.getJSONObject("imp");
        String tagId = imp.getString("tagId");
        Path raw = folder.resolve(tagId + ".raw");
        if (Files.exists(raw)) {
            send(exchange, 200, Files.readAllBytes(raw));
            return;
        }
        Path document = folder.resolve(tagId + ".json");
        if (!Files.exists(document)) {
            send(exchange, 204, new byte[0]);
            return;
        }
        JSONObject bid = new JSONObject(Files.readString(document));
        double price = bid.optDouble("price", 0.0);
        if (price < imp.optDouble("bidFloor", 0.0)) {
            send(exchange, 204, new byte[0]);
            return;
        }
        bid.put("cur", imp.optString("bidFloorCur", "USD"));
        bid.put("adm", bid.optString("adm", "").replace("${AUCTION_PRICE}", String.valueOf(price)));
        send(exchange, 200, encrypt(bid.toString()));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** gunzip, Base64 (URL-safe) decode, then AES-GCM decrypt with the first 12 bytes as IV. */
    private String decrypt(byte[] body) throws Exception {
        byte[] text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            text = in.readAllBytes();
        }
        byte[] all = Base64.getUrlDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOf(all, 12)));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }

    /** AES-GCM with a fresh IV (prepended), Base64 URL-safe without padding, gzipped. */
    private byte[] encrypt(String value) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(sealed, 0, all, iv.length, sealed.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Base64.getUrlEncoder().withoutPadding().encode(all));
        }
        return bytes.toByteArray();
    }
}
