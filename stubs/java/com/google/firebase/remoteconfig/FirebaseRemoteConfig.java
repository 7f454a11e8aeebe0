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
    private final Map<String, String> fetchedValues = new ConcurrentHashMap<>();
    private final Map<String, String> defaultValues = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = 0L;

    public static FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseRemoteConfig());
    }

    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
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

    /** Fetches the values from the same URL without making them active (see activate). */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String url = System.getProperty("firebase.remoteconfig.url", "");
        if (url.isEmpty()) {
            source.setException(new IllegalStateException("The client is offline"));
            return source.getTask();
        }
        new Thread(() -> {
            try {
                Map<String, String> fetched = fetch(url);
                fetchedValues.clear();
                fetchedValues.putAll(fetched);
                lastFetchMillis = System.currentTimeMillis();
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    /** Makes the last fetched values active; the result tells whether there were any. */
    public Task<Boolean> activate() {
        boolean any = !fetchedValues.isEmpty();
        if (any) {
            activeValues.clear();
            activeValues.putAll(fetchedValues);
            fetchedValues.clear();
        }
        return Tasks.forResult(any);
    }

    /** Defaults from an XML resource of {@code <entry><key>..</key><value>..</value></entry>}. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (android.content.res.XmlResourceParser parser =
                     FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == org.xmlpull.v1.XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == org.xmlpull.v1.XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaultValues.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The active value of a key, else its default, else "". */
    public String getString(String key) {
        String value = activeValues.get(key);
        if (value == null) value = defaultValues.get(key);
        return value == null ? "" : value;
    }

    /** The value of a key as a number, 0 when it is none. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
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
