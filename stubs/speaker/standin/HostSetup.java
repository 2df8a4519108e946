package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in runs and tests, in place of a phone's network: Wi-Fi enabled and connected to
 * ssid, with DhcpInfo 127.0.0.1/255.0.0.0, so DISCO binds 127.0.0.1:49807 and broadcasts to
 * 127.255.255.255:49807 where the stand-in speakers listen. Robolectric resets shadows per test.
 */
public class HostSetup {
    public static void wifi(String ssid) {
        Context c = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, low byte first as NetworkHelper reads it
        dhcp.netmask = 0x000000ff;   // 255.0.0.0
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /** The user answers the activity's last permission request: Allow (granted) or Deny. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Lets real time pass for threads, sockets and timers, running the main looper meanwhile. */
    public static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screens' discovery threads to end, so the next run can bind its port. */
    public static void awaitDiscovery() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            while (t instanceof com.bralalix.wifimusic.dual.DISCO && t.isAlive())
                pump(100);
    }

    /** The next activity the app starts, pumping 100 ms between up to tries looks; null if none. */
    public static Intent nextStarted(int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            pump(100);
        }
        return null;
    }
}
