// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no registry
// here serves: a path whose value is read with the database's REST form, GET <database url>/<path>.json,
// from the server named by the system property firebase.database.url (this machine's data stand-in in
// runs and tests). Listeners are told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        read(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void read(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String base = System.getProperty("firebase.database.url", "");
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path + ".json").openConnection();
                if (connection.getResponseCode() != 200) throw new Exception("HTTP " + connection.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                Object value = new JSONTokener(out.toString("UTF-8")).nextValue();
                DataSnapshot snapshot = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value);
                main.post(() -> {
                    if (listeners.contains(listener)) listener.onDataChange(snapshot);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (listeners.contains(listener)) listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                });
            }
        }).start();
    }
}
