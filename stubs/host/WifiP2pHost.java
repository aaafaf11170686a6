package host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the host's Wi-Fi P2P service. This device (name, MAC address) and the P2P group's
 * connection state are broadcast as at boot when the app initializes a channel, which it can
 * close. setDeviceName renames this device, answers success and broadcasts
 * WIFI_P2P_THIS_DEVICE_CHANGED_ACTION (sticky); a P2P group's connection change is broadcast as
 * WIFI_P2P_CONNECTION_CHANGED_ACTION, and removing the group ends it.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pHost extends ShadowWifiP2pManager {

    public static final String MAC_ADDRESS = "02:00:5e:10:00:01";

    private static String deviceName;
    private static boolean groupConnected;
    private static Application booted;

    /** Each Robolectric run (a test or the start) boots a new application, and this device anew. */
    private static void boot() {
        if (booted != RuntimeEnvironment.getApplication()) {
            booted = RuntimeEnvironment.getApplication();
            deviceName = Build.MODEL;
            groupConnected = false;
        }
    }

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(Context context, Looper looper,
            WifiP2pManager.ChannelListener listener) {
        boot();
        super.initialize(context, looper, listener);
        WifiP2pManager.Channel channel =
                new WifiP2pManager.Channel(context, looper, listener, new Binder(), null);
        broadcastThisDevice();
        setGroupConnected(groupConnected);
        return channel;
    }

    @Implementation
    protected void setDeviceName(WifiP2pManager.Channel channel, String name,
            WifiP2pManager.ActionListener listener) {
        boot();
        deviceName = name;
        broadcastThisDevice();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        super.removeGroup(channel, listener);
        setGroupConnected(false);
    }

    /** A P2P group of this device comes up or goes down. */
    public static void setGroupConnected(boolean connected) {
        boot();
        groupConnected = connected;
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
    }

    private static void broadcastThisDevice() {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = deviceName;
        device.deviceAddress = MAC_ADDRESS;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
    }
}
