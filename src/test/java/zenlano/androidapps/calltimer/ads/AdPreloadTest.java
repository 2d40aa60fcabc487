package zenlano.androidapps.calltimer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import zenlano.androidapps.calltimer.AdSettingsManager;
import zenlano.androidapps.calltimer.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class AdPreloadTest {

    private Application app;

    /** Remote config from a loopback server: background ad option 4, call type 2. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NewNativeAdMemo.getInstance().setDynaNative(null);
        AdsManager.getInstance().setAdServiceRunning(false);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"optionInt\":4,\"callTypeInt\":2}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The process-wide manager loads once; it is reset so this test's config is the one read.
        Field initialized = ConfigManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(ConfigManager.getInstance(), false);
        ConfigManager.getInstance().init(app, 1, false,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
        server.stop(0);
    }

    @Test
    public void settingsSwitchMonitorAndPreloadAnAdSixSecondsLater() {
        new AdSettingsManager().applySettings(1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, MonitorStateReceiver.class)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(NewNativeAdMemo.getInstance().getNativeAd());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DynaNativeAd ad = NewNativeAdMemo.getInstance().getNativeAd();
        assertEquals(DynaNativeAd.MOPUB_AD_TYPE, ad.getAdType());
        assertTrue(ad.getNativeAd() instanceof com.mopub.nativeads.NativeAd);
    }

    @Test
    public void failedNativePreloadStartsTheAdService() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new AdSettingsManager().applySettings(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(NewNativeAdMemo.getInstance().getNativeAd());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("loadAd", started.getAction());
    }

    @Test
    public void adServiceLoadsABackgroundBannerAndEmptiesTheCacheOnStop() {
        ServiceController<AdIntentService> service = Robolectric.buildService(AdIntentService.class,
                new Intent(app, AdIntentService.class).setAction("loadAd")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdsManager.getInstance().isAdServiceRunning());
        DynaNativeAd ad = NewNativeAdMemo.getInstance().getNativeAd();
        assertEquals(DynaNativeAd.BACKGROUND_BANNER_AD_TYPE, ad.getAdType());
        MoPubView banner = (MoPubView) ad.getNativeAd();
        assertEquals(1, banner.getChildCount());

        service.withIntent(new Intent(app, AdIntentService.class).setAction("stopService")).startCommand(0, 2);
        assertNull(NewNativeAdMemo.getInstance().getNativeAd());
        assertEquals(0, banner.getChildCount());
    }
}
