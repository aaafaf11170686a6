package com.almero.app.miracast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;

import host.WifiDisplayHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part in a test: the TVs in range, Wi-Fi, the permission a phone grants this app. */
final class TestHost {
    static final String TV1 = "02:00:00:aa:00:01";
    static final String TV2 = "02:00:00:aa:00:02";

    static Application boot(boolean wifiOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CONFIGURE_WIFI_DISPLAY);
        WifiDisplayHost.putTvInRange(TV1, "Living Room TV");
        WifiDisplayHost.putTvInRange(TV2, "Bedroom TV");
        app.getSystemService(WifiManager.class).setWifiEnabled(wifiOn);
        DeviceListFragment.setWFDConnection(false);
        return app;
    }

    static ActivityController<WFDClientActivity> start() {
        ActivityController<WFDClientActivity> controller =
                Robolectric.buildActivity(WFDClientActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TestHost() {
    }
}
