package one.cricket.app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import one.cricket.stub.DataServer;

/**
 * The content screens' tests: the data stand-in on 127.0.0.1 with the documents a test puts in its
 * folder, the setting that points the native-lib stand-in at it, and waiting for Volley's answers.
 */
final class StandIn {
    static DataServer server;
    static File dir;

    static void start() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
            // the Firebase components a device build lists in its merged manifest
            android.content.pm.ServiceInfo discovery = new android.content.pm.ServiceInfo();
            discovery.packageName = context.getPackageName();
            discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
            discovery.metaData = new android.os.Bundle();
            discovery.metaData.putString("com.google.firebase.components:com.google.firebase.crashlytics.CrashlyticsRegistrar",
                    "com.google.firebase.components.ComponentRegistrar");
            discovery.metaData.putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
                    "com.google.firebase.components.ComponentRegistrar");
            org.robolectric.Shadows.shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
            com.google.firebase.FirebaseApp.initializeApp(context, new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build());
        }
        dir = Files.createTempDirectory("screens-data").toFile();
        server = new DataServer(0, dir);
        System.setProperty("cricket.data.url", server.url());
        System.setProperty("firebase.database.url", server.url() + "rtdb");
        // names the screens look up: two teams, a series, players, a venue
        put("teams", "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1E88E5\",\"dc\":\"#0D47A1\"},"
                + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#FBC02D\",\"dc\":\"#F57F17\"}]");
        put("series", "[{\"f_key\":\"1001\",\"n\":\"Border Gavaskar Trophy\",\"sn\":\"BGT\",\"tour\":1},"
                + "{\"f_key\":\"1002\",\"n\":\"Big Bash League\",\"sn\":\"BBL\",\"tour\":0}]");
        put("players", "[{\"f_key\":\"p1\",\"n\":\"Virat Kohli\"},{\"f_key\":\"p2\",\"n\":\"Steve Smith\"},{\"f_key\":\"p3\",\"n\":\"Pat Cummins\"}]");
        put("venues", "[{\"f_key\":\"v1\",\"n\":\"Melbourne Cricket Ground\"}]");
    }

    static void stop() {
        if (server != null) server.stop();
    }

    /** Puts the JSON document that answers requests to {@code path} (under the stand-in's base). */
    static void put(String path, String json) throws Exception {
        File file = new File(dir, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void remove(String path) {
        new File(dir, path + ".json").delete();
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads), at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Home as the app opens it, with the bottom-navigation tab {@code tab} selected (0 for none). */
    static one.cricket.app.home.HomeActivity home(int tab) {
        // the colours the favourite-team pick stores before home opens
        one.cricket.app.MyApplication app = (one.cricket.app.MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        app.setUpColor("#486680");
        app.setDownColor("#1F2A44");
        one.cricket.app.home.HomeActivity home = org.robolectric.Robolectric.buildActivity(one.cricket.app.home.HomeActivity.class).setup().get();
        if (tab != 0) home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Builds the activity that {@code from} started last, from the intent it started it with. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Every view under {@code view} (itself included) with the id. */
    static List<View> withId(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(withId(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    static String dump(View view) {
        StringBuilder b = new StringBuilder();
        dump(view, b, "");
        return b.toString();
    }

    private static void dump(View view, StringBuilder b, String indent) {
        b.append(indent).append(view.getClass().getSimpleName()).append(' ').append(view.getWidth()).append('x').append(view.getHeight())
                .append(view.isShown() ? "" : " hidden");
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.Adapter a = ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            b.append(" items=").append(a == null ? -1 : a.getItemCount());
        }
        if (view instanceof TextView) b.append(" '").append(((TextView) view).getText()).append('\'');
        b.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), b, indent + "  ");
        }
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
