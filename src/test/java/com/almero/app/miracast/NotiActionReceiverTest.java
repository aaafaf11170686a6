/*
 * Sends the notification button broadcast with each option and checks what the receiver does:
 * which screen it opens and how the main switch and the reported result change. It also checks how
 * shortcut off acts when only the receiver's process is running. Each test boots with the tutorial
 * skipped, and each press idles so the broadcast is handled before the checks.
 */
package com.almero.app.miracast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Switch;

import com.almero.app.miracast.vtp.NotiActionReceiver;
import com.almero.app.miracast.vtp.Tutorial_Base;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notification panel's buttons, sent as "miracast.notification_btn". */
@RunWith(RobolectricTestRunner.class)
public class NotiActionReceiverTest {

    private Application app;

    @Before
    public void boot() {
        // Keeps the booted application to send broadcasts and read the started activities.
        app = TestHost.boot(true);
        TestHost.skipTutorial();
        TestHost.idle();
    }

    private void press(int option) {
        app.sendBroadcast(new Intent(NotiActionReceiver.NOTI_BTN_INTENT_FILTER)
                .putExtra(NotiActionReceiver.NOTI_BTN_INTENT_OPTION, option));
        // Idles so the broadcast reaches the receiver before the caller checks anything.
        TestHost.idle();
    }

    private String nextStarted() {
        // Each call takes the next started activity off Robolectric's queue, so calls must follow
        // the order of the presses.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stopTipsAndViewAppOpenTheirScreens() {
        press(NotiActionReceiver.NOTI_BTN_INTENT_OPTION_STOP);
        assertEquals(PopupExit.class.getName(), nextStarted());
        press(NotiActionReceiver.NOTI_BTN_INTENT_OPTION_TIPS);
        assertEquals(Tutorial_Base.class.getName(), nextStarted());
        press(NotiActionReceiver.NOTI_BTN_INTENT_OPTION_VIEW_APP);
        assertEquals(WFDClientActivity.class.getName(), nextStarted());
    }

    @Test
    public void shortcutOnTurnsTheAppOnAndInfoThenAnswersOnUntilShortcutOff() {
        WFDClientActivity activity = TestHost.start().get();
        Switch mainSwitch = activity.findViewById(R.id.switchWidget);
        // Turns the switch off so the shortcut has something to turn on.
        mainSwitch.performClick();
        TestHost.idle();

        press(NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_ON);
        assertTrue(mainSwitch.isChecked());
        // Shortcut on also opens the main screen with easySetting set to turn_on.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WFDClientActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("turn_on", open.getStringExtra("easySetting"));
        assertEquals(6, TestHost.lastResult());
        // Info reports the current state again: 6 while on, and 5 after shortcut off.
        press(NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_INFO);
        assertEquals(6, TestHost.lastResult());

        press(NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_OFF);
        assertFalse(mainSwitch.isChecked());
        assertEquals(5, TestHost.lastResult());
        press(NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_INFO);
        assertEquals(5, TestHost.lastResult());
    }

    @Test
    public void shortcutOffWithNoAppProcessClearsTheSettingAndDisconnects() {
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        // A scan and a connection to TV1 are started straight through DisplayManager, with no
        // activity running.
        displays.startWifiDisplayScan();
        displays.connectWifiDisplay(TestHost.TV1);
        // The only running process listed is the one ending in :noti, so the receiver finds no app
        // process.
        ActivityManager.RunningAppProcessInfo receiverOnly = new ActivityManager.RunningAppProcessInfo();
        receiverOnly.processName = "com.almero.app.miracast:noti";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(receiverOnly));

        press(NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_OFF);
        // The receiver then clears WIFI_DISPLAY_ON itself, ends the connection, shows the ended
        // toast and reports 5.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, -1));
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED,
                displays.getWifiDisplayStatus().getActiveDisplayState());
        assertEquals("Screen mirroring ended.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, TestHost.lastResult());
    }

    @Test
    public void wifiDirectTurningOffAnswersOff() {
        // Turning Wi-Fi off is reported as 5 without any button press.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        TestHost.idle();
        assertEquals(5, TestHost.lastResult());
    }
}
