package com.dordelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the in-house ad server (the `amAds` JSON POSTs of com.dordelor.ads): a small HTTP
 * server on 127.0.0.1 for the setting `dordelor.ads.url`. It fetches no real ad. For each ad unit
 * the request names it answers one campaign built from the request: the unit id picks the ad type
 * ("interstitial-scratch" gives a scratch card, "banner" a banner, ...), the campaign id is derived
 * from the unit id, and a campaign the request lists under "rejCamp" is not served (no fill). The
 * creatives are Lottie animations served at /media/anim.json, or, for the interactive
 * interstitials and native ads, a "video" (a few bytes) at /media/clip.mp4. Log requests (/client/log) and
 * prediction votes (/post/v2/updatePoll) are kept in {@link #logs()} for the caller to read.
 */
public class AdServer {
    /** The smallest Lottie document: 1 second, 100x100, no layers. */
    public static final String ANIMATION = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}";

    private final HttpServer server;
    private final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Bodies of the log requests received so far, oldest first. */
    public List<JSONObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** Bodies of the ad requests received so far, oldest first. */
    public List<JSONObject> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The campaign id the server gives an ad unit. */
    public static int campaignId(String adUnitId) {
        return 1000 + Math.abs(adUnitId.hashCode() % 9000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] in = exchange.getRequestBody().readAllBytes();
        String reply;
        try {
            if (path.endsWith("/media/anim.json")) {
                reply = ANIMATION;
            } else if (path.endsWith("/media/clip.mp4")) {
                reply = "clip of " + path;
            } else if (path.endsWith("/client/log") || path.endsWith("/post/v2/updatePoll")) {
                logs.add(new JSONObject(new String(in, StandardCharsets.UTF_8)));
                reply = "{\"s\":1}";
            } else if (path.endsWith("/client/getAdForAdUnit") || path.endsWith("/client/getAdForAdUnitV2")) {
                JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
                requests.add(request);
                JSONArray answer = new JSONArray();
                JSONArray units = request.optJSONArray("adArray");
                JSONArray rejected = request.optJSONArray("rejCamp");
                for (int i = 0; units != null && i < units.length(); i++) {
                    String unit = units.getJSONObject(i).getString("id");
                    int campaign = campaignId(unit);
                    if (!contains(rejected, campaign)) answer.put(campaign(unit, campaign));
                }
                if (path.endsWith("V2")) {
                    reply = new JSONObject().put("c", answer.length() > 0 ? answer.get(0) : new JSONObject()).put("au", new JSONArray()).toString();
                } else {
                    reply = answer.toString();
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) return true;
        }
        return false;
    }

    /** One creative (t = 1) for the ad unit, with the ad type code ("st") the unit id names. */
    private JSONObject campaign(String unit, int campaign) throws Exception {
        String media = url() + "media/anim.json";
        JSONObject c = new JSONObject()
                .put("t", 1)
                .put("ci", campaign)
                .put("m", 3)
                .put("lu", media)
                .put("hu", media)
                .put("iu", media)
                .put("cu", url() + "click/" + unit)
                .put("tt", "Campaign " + campaign)
                .put("an", unit)
                .put("bt", "Open")
                .put("sk", 0)
                .put("fcv", 1)
                .put("fct", "DAILY")
                .put("sg", 0);
        String type;
        if (unit.contains("scratch")) type = "4";
        else if (unit.contains("spin")) type = "3";
        else if (unit.contains("slot")) type = "5";
        else if (unit.contains("prediction")) type = "6";
        else type = "1";
        c.put("a", String.valueOf(campaign));
        c.put("st", type);
        // what the interactive screens read: theme colours, the prize, the reel or wheel values
        c.put("ts", new JSONObject().put("pc", "#4736A9").put("sc", "#FFC107").put("cta", "#E53935"));
        JSONArray values = new JSONArray();
        for (int i = 0; i < (type.equals("3") ? 8 : 3); i++) values.put(i == 0 || type.equals("5") ? "6" : String.valueOf(i));
        c.put("wd", new JSONObject().put("ot", "You won").put("od", "A prize from campaign " + campaign)
                .put("cta_text", "Claim").put("lUrl", url() + "click/" + unit).put("winValue", "6").put("winArray", values));
        if (type.equals("6")) {
            JSONArray options = new JSONArray()
                    .put(new JSONObject().put("id", 1).put("option", "Team A").put("votes", 30).put("color", "#1E88E5"))
                    .put(new JSONObject().put("id", 2).put("option", "Team B").put("votes", 20).put("color", "#E53935"));
            c.put("ts", new JSONArray().put(new JSONObject().put("id", campaign).put("question", "Who wins?")
                    .put("isActive", true).put("startsOn", System.currentTimeMillis() + 86400000L)
                    .put("questionPollOptions", options)));
            c.put("oi", true);
            c.put("od", new JSONArray()
                    .put(new JSONObject().put("name", "Team A").put("odds", "1.8").put("cc", "#1E88E5").put("url", media))
                    .put(new JSONObject().put("name", "Team B").put("odds", "2.1").put("cc", "#E53935").put("url", media)));
        }
        if (!type.equals("1") || unit.contains("native")) {
            c.put("m", 5);
            c.put("vu", url() + "media/clip.mp4");
        }
        return c;
    }
}
