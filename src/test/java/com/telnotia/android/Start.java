package com.telnotia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.wifiDirect.WifiDirectServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * Starts the app the way its host does (README: "Start the app"): the replacement server from
 * stubs/server, then UnifiedActivity built by Robolectric, its looper run through the start-up work,
 * and a screenshot of the screen under target/screens/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiDirectServiceTest.DiscoveringP2pManager.class)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(new File("target/server-data"));
        String host = "http://127.0.0.1:" + server.start(0);
        SettingDBShim settings = new SettingDBShim(RuntimeEnvironment.getApplication());
        settings.setSetting(SettingKey.POSTS_HOST, host);
        settings.setSetting(SettingKey.APP_HOST, host);
        UnifiedActivity activity = AppHarness.start(false);
        List<String> services = new ArrayList<>();
        long end = System.currentTimeMillis() + Long.getLong("startMillis", 8000);
        while (System.currentTimeMillis() < end) {
            // the host creates each service the app starts
            for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, started).create().startCommand(0, services.size());
                services.add(service.getSimpleName());
            }
            AppHarness.await(() -> false, 200);
        }
        File screen = AppHarness.screenshot(activity, "start");
        System.out.println("STARTED UnifiedActivity (" + activity.getSupportFragmentManager()
                .findFragmentById(R.id.unifiedFragmentContainer).getClass().getSimpleName() + " shown), services " + services
                + ", replacement server at " + host + ", screenshot " + screen.getAbsolutePath());
        server.stop();
    }
}
