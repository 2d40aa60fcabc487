package zenlano.androidapps.calltimer.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Remote config: loads the JSON object at the URL given to init once and answers int lookups from
 * it. Until the load has finished, and for keys the JSON lacks, the lookups give -1. The listener
 * hears on the main thread of each key loaded (onUpdate), then onComplete, or onError when the
 * JSON cannot be had.
 */
public class ConfigManager {

    public interface ConfigListener {
        void onComplete();

        void onError(String message);

        void onUpdate(String key, Object value);
    }

    private static final ConfigManager instance = new ConfigManager();

    private volatile boolean initialized = false;
    private volatile JSONObject config = null;
    private volatile ConfigListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ConfigManager getInstance() {
        return instance;
    }

    private ConfigManager() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the one load of the config: up to attempts tries, on a worker thread when background
     * is true, else on the calling thread. Later calls do nothing.
     */
    public synchronized void init(Context context, final int attempts, boolean background, final String url) {
        if (initialized) return;
        initialized = true;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                String error = "no attempt made";
                for (int i = 0; i < attempts; i++) {
                    try {
                        JSONObject json = new JSONObject(fetch(url));
                        config = json;
                        report(json, null);
                        return;
                    } catch (Exception e) {
                        error = e.toString();
                    }
                }
                report(null, error);
            }
        };
        if (background) {
            new Thread(load, "ConfigManager").start();
        } else {
            load.run();
        }
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void report(final JSONObject json, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigListener l = listener;
                if (l == null) return;
                if (json == null) {
                    l.onError(error);
                    return;
                }
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    l.onUpdate(key, json.opt(key));
                }
                l.onComplete();
            }
        });
    }

    /** The int under key, or -1 when the config is not loaded or has no int there. */
    public int getInt(String key) {
        JSONObject json = config;
        return json == null ? -1 : json.optInt(key, -1);
    }

    public int getIntValue(String key) {
        return getInt(key);
    }
}
