// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which this machine's Maven mirror
// does not serve: called members only. The config server is this machine: fetchAndActivate reads a flat JSON
// object of string values from the URL in the system property "firebase.remoteconfig.url" (for instance a
// local stand-in served by a test); with no URL set, or when the fetch fails, the task fails as offline.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final Map<String, FirebaseRemoteConfig> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, String> activeValues = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = 0L;

    public static FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseRemoteConfig());
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fetches the values and makes them active; the result tells whether any value changed. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        long now = System.currentTimeMillis();
        if (lastFetchMillis != 0L && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            source.setResult(false);
            return source.getTask();
        }
        String url = System.getProperty("firebase.remoteconfig.url", "");
        if (url.isEmpty()) {
            source.setException(new IllegalStateException("The client is offline"));
            return source.getTask();
        }
        new Thread(() -> {
            try {
                Map<String, String> fetched = fetch(url);
                boolean changed = !fetched.equals(new HashMap<>(activeValues));
                activeValues.clear();
                activeValues.putAll(fetched);
                lastFetchMillis = System.currentTimeMillis();
                source.setResult(changed);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    /** The active value of a key, or "" when it has none. */
    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("Fetch failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> values = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.optString(key, ""));
                }
                return values;
            }
        } finally {
            connection.disconnect();
        }
    }
}
