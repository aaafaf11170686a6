package com.almero.app.miracast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensWithMyDeviceSwitchActionButtonAndFirstRunTutorial() {
        TestHost.boot(true);
        WFDClientActivity activity = TestHost.start().get();

        DeviceItemWidget me = activity.findViewById(R.id.my_device_item);
        assertEquals(host.WifiP2pHost.MAC_ADDRESS, me.getDeviceAddress().getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.switchWidget)).isChecked());
        assertEquals("Search", ((Button) activity.findViewById(R.id.action_button_id)).getText().toString());

        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_checkview).getVisibility());
    }
}
