package host;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;

/**
 * Stand-in for the host's Wi-Fi display service, which the app reaches through DisplayManager.
 * The feature is on. The TVs in range are input that the start or a test gives. A scan makes them
 * available; connect goes to connecting and, a moment later on the main looper, to connected and
 * remembers the TV; disconnect ends it; rename sets a remembered TV's alias; forget drops it. Each
 * change is broadcast as DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED, as the system does.
 */
@Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
public class WifiDisplayHost extends ShadowDisplayManagerGlobal {

    /** How long a connection takes to come up, unless a test sets a TV that answers later. */
    public static final long CONNECT_DELAY_MS = 1000;
    private static long connectDelay = CONNECT_DELAY_MS;

    private static final Map<String, String> inRange = new LinkedHashMap<>();
    private static final Map<String, String> available = new LinkedHashMap<>();
    /** address to {name, alias} */
    private static final Map<String, String[]> remembered = new LinkedHashMap<>();
    private static boolean scanning;
    private static String activeAddress;
    private static int activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
    private static int attempt;

    private static Application booted;

    /** Puts a TV in range of this phone; the next scan finds it. */
    public static void putTvInRange(String address, String name) {
        boot();
        inRange.put(address, name);
    }

    /** How long the TVs take to answer a connection. */
    public static void setConnectDelay(long millis) {
        boot();
        connectDelay = millis;
    }

    /** Each Robolectric run (a test or the start) boots a new application, and a host with no TV. */
    private static void boot() {
        if (booted == RuntimeEnvironment.getApplication()) {
            return;
        }
        booted = RuntimeEnvironment.getApplication();
        connectDelay = CONNECT_DELAY_MS;
        inRange.clear();
        available.clear();
        remembered.clear();
        scanning = false;
        activeAddress = null;
        activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
        attempt++;
    }

    @Implementation
    @Override
    protected WifiDisplayStatus getWifiDisplayStatus() {
        boot();
        return status();
    }

    @Implementation
    protected void startWifiDisplayScan() {
        boot();
        scanning = true;
        available.clear();
        available.putAll(inRange);
        changed();
    }

    @Implementation
    protected void stopWifiDisplayScan() {
        boot();
        if (scanning) {
            scanning = false;
            changed();
        }
    }

    @Implementation
    protected void connectWifiDisplay(String address) {
        boot();
        if (!available.containsKey(address)) {
            return;
        }
        final int mine = ++attempt;
        activeAddress = address;
        activeState = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
        changed();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mine == attempt && address.equals(activeAddress)) {
                activeState = WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
                if (!remembered.containsKey(address)) {
                    remembered.put(address, new String[] {available.get(address), null});
                }
                changed();
            }
        }, connectDelay);
    }

    @Implementation
    protected void disconnectWifiDisplay() {
        boot();
        attempt++;
        if (activeAddress != null) {
            activeAddress = null;
            activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
            changed();
        }
    }

    @Implementation
    protected void renameWifiDisplay(String address, String alias) {
        boot();
        String[] tv = remembered.get(address);
        if (tv != null) {
            tv[1] = alias == null || alias.isEmpty() ? null : alias;
            changed();
        }
    }

    @Implementation
    protected void forgetWifiDisplay(String address) {
        boot();
        if (remembered.remove(address) != null) {
            changed();
        }
    }

    private static WifiDisplayStatus status() {
        List<WifiDisplay> displays = new ArrayList<>();
        for (Map.Entry<String, String[]> tv : remembered.entrySet()) {
            displays.add(new WifiDisplay(tv.getKey(), tv.getValue()[0], tv.getValue()[1],
                    available.containsKey(tv.getKey()), true, true));
        }
        for (Map.Entry<String, String> tv : available.entrySet()) {
            if (!remembered.containsKey(tv.getKey())) {
                displays.add(new WifiDisplay(tv.getKey(), tv.getValue(), null, true, true, false));
            }
        }
        WifiDisplay active = null;
        for (WifiDisplay d : displays) {
            if (d.getDeviceAddress().equals(activeAddress)) {
                active = d;
            }
        }
        return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON,
                scanning ? WifiDisplayStatus.SCAN_STATE_SCANNING : WifiDisplayStatus.SCAN_STATE_NOT_SCANNING,
                activeState, active, displays.toArray(new WifiDisplay[0]), null);
    }

    private static void changed() {
        Intent intent = new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
