package host;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the host's Wi-Fi service: turning Wi-Fi on or off broadcasts
 * WIFI_STATE_CHANGED_ACTION (sticky) and the Wi-Fi P2P state change, as the system does.
 */
@Implements(WifiManager.class)
public class WifiHost extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        boolean done = super.setWifiEnabled(enabled);
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState()));
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, enabled
                        ? WifiP2pManager.WIFI_P2P_STATE_ENABLED : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        return done;
    }
}
