package zenlano.androidapps.calltimer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final List<String> events = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                byte[] body = "{\"optionInt\":2,\"callTypeInt\":2}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A fresh manager each test, since the app's one loads only once per process. */
    private ConfigManager newManager() throws Exception {
        Constructor<ConfigManager> constructor = ConfigManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ConfigManager manager = constructor.newInstance();
        manager.setListener(new ConfigManager.ConfigListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError(String message) {
                assertNotNull(message);
                events.add("error");
            }

            @Override
            public void onUpdate(String key, Object value) {
                events.add(key + "=" + value);
            }
        });
        return manager;
    }

    private void awaitEvents() throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void loadsTheJsonOnceAndAnswersIntLookups() throws Exception {
        ConfigManager manager = newManager();
        assertEquals(-1, manager.getInt("optionInt"));
        manager.init(RuntimeEnvironment.getApplication(), 1, true, url("/config.json"));
        manager.init(RuntimeEnvironment.getApplication(), 1, true, url("/config.json"));
        awaitEvents();

        assertTrue(events.toString(), events.contains("optionInt=2") && events.contains("callTypeInt=2"));
        assertEquals("complete", events.get(events.size() - 1));
        assertEquals(2, manager.getInt("optionInt"));
        assertEquals(2, manager.getIntValue("callTypeInt"));
        assertEquals(-1, manager.getInt("unknownKey"));
        assertEquals(1, requests.get());
        assertTrue(manager.isInitialized());
    }

    @Test
    public void unreachableOrMissingConfigEndsInError() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        ConfigManager unreachable = newManager();
        unreachable.init(RuntimeEnvironment.getApplication(), 2, true, "http://127.0.0.1:" + port + "/config.json");
        awaitEvents();
        assertEquals("[error]", events.toString());
        assertEquals(-1, unreachable.getInt("optionInt"));

        events.clear();
        ConfigManager missing = newManager();
        missing.init(RuntimeEnvironment.getApplication(), 1, true, url("/none.json"));
        awaitEvents();
        assertEquals("[error]", events.toString());
        assertEquals(-1, missing.getInt("optionInt"));
    }
}
