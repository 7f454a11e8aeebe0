package one.cricket.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import one.cricket.stub.DataServer;

/**
 * A test's data stand-in: the data server on 127.0.0.1 serving the JSON documents the test puts in
 * a temporary folder, with the setting (cricket.data.url) that points the app at it.
 */
public class DataStandIn extends TemporaryFolder {
    private DataServer server;
    private File data;

    @Override
    protected void before() throws Throwable {
        super.before();
        data = newFolder("data");
        server = new DataServer(0, data);
        System.setProperty("cricket.data.url", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("cricket.data.url");
        super.after();
    }

    /** Puts the document served at {@code path} (its file under the folder, e.g. "teams.json"). */
    public void put(String path, String json) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Takes away the document at {@code path}: requests for it fail (404). */
    public void remove(String path) {
        new File(data, path).delete();
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
