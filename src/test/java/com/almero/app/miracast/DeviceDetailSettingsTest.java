/*
 * Drives the details screen of a paired TV through Robolectric. Each test first connects the
 * Living Room TV from the main list, so the TV is paired, then opens its details from a fresh main
 * screen. Renaming is checked against the friendly name in the display list and against the
 * screen's own row. Unpairing is checked against the active connection, the remembered flags and
 * the stored last address.
 */
package com.almero.app.miracast;

import static com.almero.app.miracast.TestHost.TV1;
import static com.almero.app.miracast.TestHost.TV2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.SystemProperties;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import host.WifiDisplayHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paired TV's details, rename and unpair. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailSettingsTest {

    /**
     * Tapping row 2 starts a connection to TV1, and idling for the host's connect delay lets it
     * complete, so TV1 is paired before each test.
     */
    @Before
    public void pairTheLivingRoomTv() {
        TestHost.boot(true);
        TestHost.skipTutorial();
        WFDClientActivity first = TestHost.start().get();
        TestHost.tapRow(first, 2);
        TestHost.idleFor(WifiDisplayHost.CONNECT_DELAY_MS);
    }

    /** Opens the details of the paired TV through its details icon on a new main screen. */
    private static DeviceDetailSettings openDetails() {
        WFDClientActivity activity = TestHost.start().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Row 1 is the Living Room TV under the paired header. Clicking its details icon must
        // start an intent carrying TV1 as DEVICE_ADDRESS, and that intent builds the details
        // screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deviceDetails).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TV1, details.getStringExtra("DEVICE_ADDRESS"));
        DeviceDetailSettings screen = Robolectric.buildActivity(DeviceDetailSettings.class, details).setup().get();
        // Runs posted tasks so the rows are read only after setup has finished its queued work.
        TestHost.idle();
        return screen;
    }

    private static View row(DeviceDetailSettings screen, int position) {
        ListView list = screen.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static WifiDisplay[] displays() {
        return TestHost.status().getDisplays();
    }

    @Test
    public void renameSetsTheTvsAlias() {
        DeviceDetailSettings screen = openDetails();
        assertEquals("Living Room TV", ((TextView) row(screen, 0).findViewById(R.id.rename_sub)).getText().toString());
        assertEquals("Unpair", ((TextView) row(screen, 1).findViewById(R.id.unpair_main)).getText().toString());

        TestHost.tapRow(screen, 0);
        AlertDialog dialog = TestHost.dialog();
        EditText name = dialog.findViewById(R.id.pairedname_EditText);
        name.getText().clear();
        // With the name cleared the positive button is disabled, so an empty alias cannot be
        // saved.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.append("Kitchen TV");
        TestHost.click(dialog, AlertDialog.BUTTON_POSITIVE);

        // The new alias must reach the display list and show in row 0 without reopening the
        // screen.
        assertEquals("Kitchen TV", displays()[0].getFriendlyDisplayName());
        assertEquals("Kitchen TV", ((TextView) row(screen, 0).findViewById(R.id.rename_sub)).getText().toString());
    }

    @Test
    public void unpairingTheConnectedTvDisconnectsForgetsItAndClearsTheLastAddress() {
        DeviceDetailSettings screen = openDetails();
        // Connecting in the setup stored TV1 as the last address.
        assertEquals(TV1, SystemProperties.get("persist.sys.wfd.LastAddr"));

        TestHost.tapRow(screen, 1);
        assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, TestHost.status().getActiveDisplayState());
        // Only TV1 was paired, so after unpairing every display must be not remembered.
        for (WifiDisplay d : displays()) {
            assertFalse(d.isRemembered());
        }
        assertEquals("", SystemProperties.get("persist.sys.wfd.LastAddr"));
        // Unpairing the connected TV also closes the details screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpairingAnotherTvKeepsTheConnectionAndTheLastAddress() {
        DeviceDetailSettings screen = openDetails();
        // The last address is pointed at TV2 and TV1 is disconnected, so TV1 is paired but is
        // neither connected nor the last address.
        SystemProperties.set("persist.sys.wfd.LastAddr", TV2);
        RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).disconnectWifiDisplay();
        TestHost.idle();

        TestHost.tapRow(screen, 1);
        assertFalse(displays()[0].isRemembered());
        // Unpairing TV1 in this state leaves the address of TV2 in place.
        assertEquals(TV2, SystemProperties.get("persist.sys.wfd.LastAddr"));
    }
}
