package one.cricket.app;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sends one JSON request (GET 0 or POST 1, with the app's token) and hands the parsed response,
 * a JSONObject or a JSONArray as the server sent it, to the caller. startPolling repeats the
 * request intervalMs after each answer until stopPolling.
 */
public class APIPollingClient {
    private final MyApplication app;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private Request<?> inFlight;
    private boolean polling;
    private int generation;

    public APIPollingClient(MyApplication app, long intervalMs) {
        this.app = app;
        this.intervalMs = intervalMs;
    }

    public <T> void startPolling(String url, int method, JSONObject body,
                                 Function1<? super T, Unit> onSuccess, Function1<? super VolleyError, Unit> onError) {
        stopPolling();
        polling = true;
        poll(url, method, body, onSuccess, onError);
    }

    public <T> void fetchOnce(String url, int method, JSONObject body,
                              Function1<? super T, Unit> onSuccess, Function1<? super VolleyError, Unit> onError) {
        send(url, method, body, onSuccess, onError, null);
    }

    public void stopPolling() {
        polling = false;
        generation++;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        if (inFlight != null) {
            inFlight.cancel();
            inFlight = null;
        }
    }

    private <T> void poll(String url, int method, JSONObject body,
                          Function1<? super T, Unit> onSuccess, Function1<? super VolleyError, Unit> onError) {
        final int gen = generation;
        inFlight = send(url, method, body, onSuccess, onError, () -> {
            if (gen != generation) return;
            inFlight = null;
            if (!polling) return;
            pending = () -> poll(url, method, body, onSuccess, onError);
            handler.postDelayed(pending, intervalMs);
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Request<?> send(String url, int method, JSONObject body,
                                Function1<? super T, Unit> onSuccess, Function1<? super VolleyError, Unit> onError,
                                Runnable after) {
        StringRequest request = new StringRequest(method, url, response -> {
            Object parsed;
            try {
                parsed = parse(response);
            } catch (JSONException e) {
                onError.invoke(new VolleyError(e));
                if (after != null) after.run();
                return;
            }
            onSuccess.invoke((T) parsed);
            if (after != null) after.run();
        }, error -> {
            onError.invoke(error);
            if (after != null) after.run();
        }) {
            @Override
            public byte[] getBody() {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", app.buildShortToken());
                return headers;
            }
        };
        request.setShouldCache(false);
        OneCricketVolley.Companion.getInstance(app).getRequestQueue().add(request);
        return request;
    }

    /** The response as the server sent it: a JSON array or a JSON object. */
    static Object parse(String response) throws JSONException {
        String text = response.trim();
        return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
}
