/*
 * Checks the main screen as a whole: what it shows at start, the first-run tutorial and its
 * do-not-show-again choice, and renaming this phone. It also covers the options menu with its
 * resolution dialog, and checks that leaving and returning neither doubles the status receivers
 * nor leaves the list thread running. Each test boots the host itself, because some need the
 * tutorial and one needs boot(false).
 */
package com.almero.app.miracast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import java.util.HashSet;
import java.util.Set;

import host.WifiDisplayHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its tutorial, this phone's name and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensWithMyDeviceSwitchActionButtonAndFirstRunTutorial() {
        TestHost.boot(true);
        WFDClientActivity activity = TestHost.start().get();

        // The row for this phone shows the Wi-Fi Direct MAC address that the host reports.
        DeviceItemWidget me = activity.findViewById(R.id.my_device_item);
        assertEquals(host.WifiP2pHost.MAC_ADDRESS, me.getDeviceAddress().getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.switchWidget)).isChecked());
        assertEquals("Search", ((Button) activity.findViewById(R.id.action_button_id)).getText().toString());

        // The first start shows the tutorial with its do-not-show-again checkbox visible.
        AlertDialog tutorial = TestHost.dialog();
        assertTrue(tutorial.isShowing());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_checkview).getVisibility());
    }

    @Test
    public void leavingAndReturningKeepsOneOfEachReceiverAndClosingEndsTheListThread() throws Exception {
        TestHost.boot(true);
        TestHost.skipTutorial();
        // WiFiUtil threads that exist before the start are set aside, so only the activity's own
        // thread is counted.
        Set<Thread> before = listThreads();
        ActivityController<WFDClientActivity> controller = TestHost.start();
        // A full pause, stop, restart and resume cycle must not register the status receivers
        // twice.
        controller.pause().stop().restart().start().resume();
        TestHost.idle();
        assertEquals(1, receivers(WFDClientActivity.class));
        assertEquals(1, receivers(DeviceListFragment.class));

        Set<Thread> mine = listThreads();
        mine.removeAll(before);
        // Exactly one new list thread runs, and after destroy it must end within one second.
        assertEquals(1, mine.size());
        controller.pause().stop().destroy();
        Thread thread = mine.iterator().next();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    private static Set<Thread> listThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches both name and liveness, so threads that have already ended are left out.
            if (thread.getName().equals("WiFiUtil") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** How many receivers of the class's own receive the display status broadcast. */
    private static int receivers(Class<?> owner) {
        int count = 0;
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED))) {
            // Counts receivers declared inside the owner class, such as its inner or anonymous
            // receivers, that match the broadcast.
            if (receiver.getClass().getEnclosingClass() == owner) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tutorialTickedDoNotShowAgainStopsItAtTheNextStart() {
        TestHost.boot(true);
        TestHost.start();
        AlertDialog first = TestHost.dialog();
        // Closing the tutorial without ticking the box lets it show again on the next start, as a
        // new dialog.
        TestHost.click(first, AlertDialog.BUTTON_POSITIVE);
        TestHost.start();
        AlertDialog again = TestHost.dialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        ((CheckBox) again.findViewById(R.id.tutorial_checkbox)).setChecked(true);
        TestHost.click(again, AlertDialog.BUTTON_POSITIVE);
        // Clears the recorded dialogs, so a null latest dialog proves the third start showed no
        // tutorial.
        ShadowDialog.reset();
        TestHost.start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialFromTheMenuHasNoCheckboxAndKeepsTheStoredChoice() {
        TestHost.boot(true);
        TestHost.skipTutorial();
        WFDClientActivity activity = TestHost.start().get();

        shadowOf(activity).clickMenuItem(R.id.menu_tutorial);
        AlertDialog tutorial = TestHost.dialog();
        assertTrue(tutorial.isShowing());
        // When the tutorial is opened from the menu, its checkbox row is hidden.
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_checkview).getVisibility());
        TestHost.click(tutorial, AlertDialog.BUTTON_POSITIVE);
        // The stored TutorialSecondTime flag is still true after closing it.
        assertTrue(activity.getSharedPreferences("Miracast_Tutorial", 0).getBoolean("TutorialSecondTime", false));
    }

    @Test
    public void renamingThisPhoneStoresTheNameAndSendsItCutTo22Bytes() {
        TestHost.boot(true);
        TestHost.skipTutorial();
        WFDClientActivity activity = TestHost.start().get();
        View row = activity.findViewById(R.id.my_device_layout);
        // The row for this phone is clickable and opens the rename dialog.
        assertTrue(row.isClickable());
        row.performClick();
        TestHost.idle();

        AlertDialog dialog = TestHost.dialog();
        EditText name = dialog.findViewById(R.id.devicename_EditText);
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // An empty name disables Save.
        name.getText().clear();
        assertFalse(save.isEnabled());
        // An appended chunk with a leading space, or one holding an emoji, is rejected whole, so
        // the field stays empty.
        name.append(" Kitchen");
        assertEquals("", name.getText().toString());
        name.append("TV\uD83D\uDCFA");
        assertEquals("", name.getText().toString());
        // Twenty-six letters are cut to the first 20.
        name.append("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());

        name.getText().clear();
        // Eight Hangul syllables take 3 bytes each in UTF-8, 24 bytes in all. The full name is
        // stored under Sdif_ModelName, while the Wi-Fi Direct name keeps the first seven
        // syllables, 21 bytes, which fit in 22.
        name.append("가나다라마바사아");
        assertTrue(save.isEnabled());
        TestHost.click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("가나다라마바사아", Settings.System.getString(activity.getContentResolver(), "Sdif_ModelName"));
        Intent thisDevice = activity.registerReceiver(null,
                new IntentFilter(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION));
        assertEquals("가나다라마바사",
                ((WifiP2pDevice) thisDevice.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)).deviceName);
        assertEquals("Device name changed.", ShadowToast.getTextOfLatestToast());
        DeviceItemWidget me = activity.findViewById(R.id.my_device_item);
        // The row for this phone shows the full stored name.
        assertEquals("가나다라마바사아", me.getDeviceName().getText().toString());
    }

    @Test
    public void thisPhoneCanBeRenamedOnlyWithWifiOn() {
        TestHost.boot(false);
        TestHost.skipTutorial();
        WFDClientActivity activity = TestHost.start().get();
        // After boot(false) the row for this phone cannot be clicked.
        assertFalse(activity.findViewById(R.id.my_device_layout).isClickable());
    }

    @Test
    public void resolutionIsOfferedOnlyWhenNotConnected() {
        TestHost.boot(true);
        TestHost.skipTutorial();
        WFDClientActivity activity = TestHost.start().get();
        // Item 0, resolution, is enabled while idle but disabled while connecting and once
        // connected.
        assertTrue(prepareMenu(activity).getItem(0).isEnabled());

        TestHost.tapRow(activity, 2);
        assertFalse(prepareMenu(activity).getItem(0).isEnabled());
        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
        assertFalse(prepareMenu(activity).getItem(0).isEnabled());
    }

    private static Menu prepareMenu(WFDClientActivity activity) {
        // Builds a standalone menu and runs both menu callbacks, so the enabled state reflects the
        // activity's current connection state.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void resolutionDialogFallsBackTo720AndOkStoresTheCheckedOne() {
        TestHost.boot(true);
        TestHost.skipTutorial();
        WFDClientActivity activity = TestHost.start().get();
        // 480 is not one of the dialog's choices, so opening the dialog falls back to 720 at
        // position 0 and writes 720 back.
        SystemProperties.set("MIRACAST.Resolution", "480");

        shadowOf(activity).clickMenuItem(R.id.menu_resolution);
        AlertDialog dialog = TestHost.dialog();
        ListView list = dialog.getListView();
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("720", SystemProperties.get("MIRACAST.Resolution"));
        // Position 1 is 1080, and OK stores it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestHost.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1080", SystemProperties.get("MIRACAST.Resolution"));

        shadowOf(activity).clickMenuItem(R.id.menu_resolution);
        // Reopening shows 1080 checked; picking 720 and then Cancel leaves 1080 stored.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1080", SystemProperties.get("MIRACAST.Resolution"));
    }
}
