/*
 * Sets up a simulated host for app tests and drives WFDClientActivity under Robolectric. boot
 * grants the Wi-Fi display permission, puts two TVs in range of WifiDisplayHost and sets Wi-Fi;
 * start then builds the activity through its lifecycle to visible. The helpers read state back
 * (display status, the newest notification-result broadcast, list rows and the newest dialog) and
 * act as a user by tapping rows and dialog buttons. Each action drains the main looper afterward,
 * so posted work and broadcasts land before a test asserts; idleFor advances the clock for delayed
 * work such as a stub connection completing.
 */
package com.almero.app.miracast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.WifiDisplayHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The host's part in a test: the TVs in range, Wi-Fi, the permission a phone grants this app. */
final class TestHost {
    static final String TV1 = "02:00:00:aa:00:01";
    static final String TV2 = "02:00:00:aa:00:02";

    /**
     * Call before start: WifiDisplayHost clears its TVs whenever it sees a new application, and
     * WifiHost sends the Wi-Fi state as sticky broadcasts, so a receiver registered later still
     * gets it.
     */
    static Application boot(boolean wifiOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CONFIGURE_WIFI_DISPLAY);
        WifiDisplayHost.putTvInRange(TV1, "Living Room TV");
        WifiDisplayHost.putTvInRange(TV2, "Bedroom TV");
        app.getSystemService(WifiManager.class).setWifiEnabled(wifiOn);
        DeviceListFragment.setWFDConnection(false);
        return app;
    }

    /** As after a first run whose tutorial was ticked "do not show again". */
    static void skipTutorial() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Miracast_Tutorial", 0).edit()
                .putBoolean("TutorialSecondTime", true).commit();
    }

    static ActivityController<WFDClientActivity> start() {
        ActivityController<WFDClientActivity> controller =
                Robolectric.buildActivity(WFDClientActivity.class).setup();
        idle();
        return controller;
    }

    static WifiDisplayStatus status() {
        return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getWifiDisplayStatus();
    }

    /** The newest "miracast.notification_result" option sent, or -1. */
    static int lastResult() {
        // Every matching intent overwrites option, so the last one in send order wins; for
        // example, options 0 then 2 yield 2, and no match leaves -1.
        int option = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("miracast.notification_result".equals(intent.getAction())) {
                option = intent.getIntExtra("notification_btn_option", -1);
            }
        }
        return option;
    }

    /** The device rows of the list as shown: "name: status", and the paired category's title. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.device_name);
            TextView status = row.findViewById(R.id.device_mac_address);
            TextView title = row.findViewById(android.R.id.title);
            // A row with a device_name view is a device, shown with the text of its
            // device_mac_address view; otherwise a non-empty title marks a category header, and
            // any other row is skipped.
            if (name != null) {
                rows.add(name.getText() + ": " + status.getText());
            } else if (title != null && title.getText().length() > 0) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /** Taps row i of the list, as a user does. */
    static void tapRow(Activity activity, int i) {
        ListView list = activity.findViewById(android.R.id.list);
        // Passes i as both the position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** The newest dialog shown. */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses one of a dialog's buttons, as a user does. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void idle() {
        // Runs only tasks that are due now; delayed posts, like WifiDisplayHost's connection after
        // CONNECT_DELAY_MS, need idleFor with at least that delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TestHost() {
    }
}
