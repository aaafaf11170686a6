package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.almero.app.miracast.WFDClientActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start. Robolectric is this app's host here, and this class does the host's part and no
 * more: it puts the TVs of -Dtvs ("address=name,address=name") in range, boots with Wi-Fi on,
 * grants CONFIGURE_WIFI_DISPLAY as a phone does to this system app, launches WFDClientActivity
 * through its lifecycle to visible and writes target/start-main.png of its window and
 * target/start-dialog.png of a dialog if one shows. Not a test: surefire's default run leaves it
 * out; the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CONFIGURE_WIFI_DISPLAY);
        for (String tv : System.getProperty("tvs", "").split(",")) {
            int eq = tv.indexOf('=');
            if (eq > 0) {
                WifiDisplayHost.putTvInRange(tv.substring(0, eq).trim(), tv.substring(eq + 1).trim());
            }
        }
        app.getSystemService(WifiManager.class).setWifiEnabled(true);

        WFDClientActivity activity = Robolectric.buildActivity(WFDClientActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        write(activity.getWindow().getDecorView(), "target/start-main.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void write(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
