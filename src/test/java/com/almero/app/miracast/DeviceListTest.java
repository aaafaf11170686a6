/*
 * Exercises the main screen's switch, device list and action button against the host fakes for
 * Wi-Fi, Wi-Fi Direct and the display manager. Each test boots with the tutorial skipped and
 * drives the activity through clicks, new intents and Back. It then checks the Global setting, the
 * reported result, the scan and connection state, toasts and which screen closes. A connection is
 * made by tapping row 2, which the tests show to be the Living Room TV, and idling for the host's
 * connect delay finishes it.
 */
package com.almero.app.miracast;

import static com.almero.app.miracast.TestHost.TV1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.WifiDisplayStatus;
import android.media.MediaRouter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import java.util.Arrays;

import com.almero.app.miracast.vtp.Tutorial_Base;

import host.WifiDisplayHost;
import host.WifiP2pHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The switch, the device list, connecting and stopping. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void boot() {
        TestHost.boot(true);
        TestHost.skipTutorial();
    }

    private static Switch mainSwitch(WFDClientActivity activity) {
        return activity.findViewById(R.id.switchWidget);
    }

    private static Button actionButton(WFDClientActivity activity) {
        return activity.findViewById(R.id.action_button_id);
    }

    /**
     * Returns -1 when the setting was never written, so a missing value fails both the 0 and the 1
     * checks.
     */
    private static int wifiDisplayOn() {
        return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.WIFI_DISPLAY_ON, -1);
    }

    /** Starts the app and connects to the Living Room TV, which closes the list screen. */
    private static ActivityController<WFDClientActivity> connectTv1() {
        ActivityController<WFDClientActivity> controller = TestHost.start();
        TestHost.tapRow(controller.get(), 2);
        // After the connect delay the list screen finishes, so callers destroy this controller and
        // start a new activity to see the connected state.
        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
        return controller;
    }

    @Test
    public void mainSwitchReportsAndSetsTheSettingScansOnAndDisconnectsOff() {
        ActivityController<WFDClientActivity> first = connectTv1();
        // A fresh activity started while connected shows Stop on the action button.
        first.pause().stop().destroy();
        WFDClientActivity activity = TestHost.start().get();
        assertEquals("Stop", actionButton(activity).getText().toString());
        // A tutorial screen is kept open to check that switching off closes it.
        Tutorial_Base tutorial = Robolectric.buildActivity(Tutorial_Base.class).setup().get();

        mainSwitch(activity).performClick();
        TestHost.idle();
        assertTrue(tutorial.isFinishing());
        assertEquals(0, wifiDisplayOn());
        // Switching off reports 5, writes 0 to the setting, drops the connection and disables the
        // action button.
        assertEquals(5, TestHost.lastResult());
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
        assertFalse(actionButton(activity).isEnabled());

        mainSwitch(activity).performClick();
        TestHost.idle();
        // Switching on reports 6, writes 1 and starts a scan, so the button reads Search.
        assertEquals(1, wifiDisplayOn());
        assertEquals(6, TestHost.lastResult());
        assertEquals(WifiDisplayStatus.SCAN_STATE_SCANNING, TestHost.status().getScanState());
        assertEquals("Search", actionButton(activity).getText().toString());
    }

    @Test
    public void wifiOffPromptYesTurnsWifiOnSwitchOnAndScans() {
        // With Wi-Fi off, the start shows a prompt and the switch starts unchecked.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        WFDClientActivity activity = TestHost.start().get();
        assertFalse(mainSwitch(activity).isChecked());

        // Yes enables Wi-Fi, which checks the switch and starts a scan.
        TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(WifiManager.WIFI_STATE_ENABLED,
                RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).getWifiState());
        assertTrue(mainSwitch(activity).isChecked());
        assertEquals(WifiDisplayStatus.SCAN_STATE_SCANNING, TestHost.status().getScanState());
    }

    @Test
    public void wifiOffPromptNoLeavesTheSwitchOff() {
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        WFDClientActivity activity = TestHost.start().get();

        TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(mainSwitch(activity).isChecked());
        // No keeps Wi-Fi off and reports the off result 5.
        assertEquals(5, TestHost.lastResult());
        assertEquals(WifiManager.WIFI_STATE_DISABLED,
                RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).getWifiState());
    }

    @Test
    public void searchListsTheTvsInRangeUntilTheScanTimesOut() {
        WFDClientActivity activity = TestHost.start().get();
        // Idling 10 seconds lets the scan begun at start time out, so the Search press below has
        // to start a new one.
        TestHost.idleFor(10000);
        assertEquals(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, TestHost.status().getScanState());

        actionButton(activity).performClick();
        TestHost.idle();
        assertEquals(WifiDisplayStatus.SCAN_STATE_SCANNING, TestHost.status().getScanState());
        // While scanning, both TVs in range are listed as available and the progress spinner is
        // shown.
        assertEquals(Arrays.asList("Bedroom TV: Available", "Living Room TV: Available"),
                TestHost.rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_img).getVisibility());

        // Another 10 seconds ends this scan as well and hides the spinner.
        TestHost.idleFor(10000);
        assertEquals(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, TestHost.status().getScanState());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_img).getVisibility());
    }

    @Test
    public void aRemoteDisplayRouteOfNoListedTvIsLeftOut() {
        WFDClientActivity activity = TestHost.start().get();
        MediaRouter router = activity.getSystemService(MediaRouter.class);
        // Builds a remote display route that matches no display the host reports and adds it
        // through MediaRouter's hidden static method.
        MediaRouter.RouteInfo other = new MediaRouter.RouteInfo(router.getSystemCategory());
        ReflectionHelpers.setField(other, "mSupportedTypes", MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY);
        ReflectionHelpers.callStaticMethod(MediaRouter.class, "addRouteStatic",
                ClassParameter.from(MediaRouter.RouteInfo.class, other));
        TestHost.idle();
        // The list still holds only the two TVs, so the extra route is ignored.
        assertEquals(Arrays.asList("Bedroom TV: Available", "Living Room TV: Available"),
                TestHost.rows(activity));
    }

    @Test
    public void tappingATvConnectsClosesTheListAndRemembersIt() {
        WFDClientActivity activity = TestHost.start().get();
        TestHost.tapRow(activity, 2);
        // Right after the tap the display is connecting and the action button offers Cancel.
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, TestHost.status().getActiveDisplayState());
        assertEquals("Cancel", actionButton(activity).getText().toString());

        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTED, TestHost.status().getActiveDisplayState());
        assertEquals(TV1, TestHost.status().getActiveDisplay().getDeviceAddress());
        // Once connected, the list screen shows a toast and finishes.
        assertEquals("Connected to the TV.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        WFDClientActivity next = TestHost.start().get();
        // On the next start the connected TV sits under a Paired devices header ahead of the other
        // TV, with its details icon visible.
        assertEquals(Arrays.asList("Paired devices", "Living Room TV: Connected", "Bedroom TV: Available"),
                TestHost.rows(next));
        assertEquals(View.VISIBLE, next.findViewById(R.id.deviceDetails).getVisibility());
    }

    @Test
    public void cancelWhileConnectingDisconnects() {
        WFDClientActivity activity = TestHost.start().get();
        TestHost.tapRow(activity, 2);

        // Cancel while connecting disconnects at once and shows a toast.
        actionButton(activity).performClick();
        TestHost.idle();
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
        assertEquals("Connection cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("Search", actionButton(activity).getText().toString());
        // Idling past the connect delay confirms the cancelled attempt does not complete later.
        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
    }

    @Test
    public void aTvThatDoesNotAnswerTimesOutAfter30Seconds() {
        // A 60-second delay keeps the TV from answering before the app's own timeout.
        WifiDisplayHost.setConnectDelay(60000);
        WFDClientActivity activity = TestHost.start().get();
        TestHost.tapRow(activity, 2);

        // At 29 seconds the connection is still pending. One more second reaches 30 seconds, which
        // disconnects, shows a toast and keeps the list open.
        TestHost.idleFor(29000);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, TestHost.status().getActiveDisplayState());
        TestHost.idleFor(1000);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
        assertEquals("The TV did not answer in time.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stopAsksThroughPopupExitAndOkDisconnects() {
        connectTv1().pause().stop().destroy();
        WFDClientActivity activity = TestHost.start().get();
        // While connected, the action button opens PopupExit instead of disconnecting directly.
        actionButton(activity).performClick();

        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupExit.class.getName(), exit.getComponent().getClassName());
        PopupExit popup = Robolectric.buildActivity(PopupExit.class, exit).setup().get();
        // OK in the popup's dialog disconnects, closes the popup and returns the button to Search.
        TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
        assertTrue(popup.isFinishing());
        assertEquals("Search", actionButton(activity).getText().toString());
    }

    @Test
    public void theLastConnectedTvIsOfferedForReconnection() {
        connectTv1().pause().stop().destroy();
        // Connecting stored TV1 in the last-address property, and disconnecting below keeps it
        // there.
        assertEquals(TV1, SystemProperties.get("persist.sys.wfd.LastAddr"));
        RuntimeEnvironment.getApplication().getSystemService(android.hardware.display.DisplayManager.class)
                .disconnectWifiDisplay();

        // The next start offers to reconnect the stored TV by its name, and Yes starts connecting
        // to TV1.
        TestHost.start();
        AlertDialog ask = TestHost.dialog();
        assertTrue(ask.isShowing());
        assertEquals("Connect again to Living Room TV?", shadowOf(ask).getMessage().toString());
        TestHost.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, TestHost.status().getActiveDisplayState());
        assertEquals(TV1, TestHost.status().getActiveDisplay().getDeviceAddress());
    }

    @Test
    public void switchingOnWhileWifiDirectIsBusyAsksToDisconnectIt() {
        WFDClientActivity activity = TestHost.start().get();
        // The Wi-Fi Direct group is reported as connected before the switch is turned off and then
        // on again.
        WifiP2pHost.setGroupConnected(true);
        TestHost.idle();
        mainSwitch(activity).performClick();
        TestHost.idle();

        mainSwitch(activity).performClick();
        TestHost.idle();
        // While the group is up, switching on does not scan; a dialog asks first.
        assertEquals(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, TestHost.status().getScanState());
        TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        // registerReceiver with a null receiver returns the sticky connection broadcast, whose
        // network info shows that the group was dropped after Yes.
        Intent group = RuntimeEnvironment.getApplication().registerReceiver(null,
                new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        NetworkInfo info = group.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        assertFalse(info.isConnected());
        // Scanning starts only after the group is gone.
        assertEquals(WifiDisplayStatus.SCAN_STATE_SCANNING, TestHost.status().getScanState());
    }

    @Test
    public void backReportsOffAndClosesWhenNotConnected() {
        WFDClientActivity activity = TestHost.start().get();
        // Back with no connection reports 5, shows the off toast and closes the screen.
        activity.onBackPressed();
        assertEquals(5, TestHost.lastResult());
        assertEquals("Screen mirroring is off.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileConnectingKeepsTheScreenAndWhenConnectedCloses() {
        WFDClientActivity connecting = TestHost.start().get();
        TestHost.tapRow(connecting, 2);
        // Back while connecting leaves the screen open.
        connecting.onBackPressed();
        assertFalse(connecting.isFinishing());

        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
        WFDClientActivity connected = TestHost.start().get();
        // Back once connected closes the screen and reports the on result 6.
        connected.onBackPressed();
        assertTrue(connected.isFinishing());
        assertEquals(6, TestHost.lastResult());
    }

    @Test
    public void easySettingIntentsReportAndTurnTheSwitch() {
        ActivityController<WFDClientActivity> controller = TestHost.start();
        // Turns the switch off first so that turn_on has something to change.
        mainSwitch(controller.get()).performClick();
        TestHost.idle();

        // A new intent with easySetting turn_on checks the switch and reports 6; turn_off then
        // reports 5.
        controller.newIntent(new Intent().putExtra("easySetting", "turn_on"));
        TestHost.idle();
        assertTrue(mainSwitch(controller.get()).isChecked());
        assertEquals(6, TestHost.lastResult());

        controller.newIntent(new Intent().putExtra("easySetting", "turn_off"));
        assertEquals(5, TestHost.lastResult());
    }
}
