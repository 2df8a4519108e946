package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalix.wifimusic.views.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a run (not a test): `mvn -B test -Dtest=StartApp`. The host's part stands in
 * for a phone: Wi-Fi connected on 127.0.0.1, permissions allowed as a user taps Allow, two stand-in
 * speakers and the stand-in outside hosts. It starts the launcher and follows each screen the app
 * opens, printing its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HostSetup.wifi("HomeNet");
        Speaker a = new Speaker("127.0.0.2", "Living room", "00E04C0000A2", "GGMM_M4", "v1.1.3.1300").start();
        Speaker b = new Speaker("127.0.0.3", "Bedroom", "00E04C0000A3", "GGMM_M3", "v1.1.2.1228").start();
        Outside outside = new Outside().start();
        outside.put("http://dl.speaker-maker.example/assets/download/App/M/Android/version.txt", "{\"code\":2,\"url\":\"http://dl.vendor.example/app.apk\"}");
        try {
            Activity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
            report(activity);
            HostSetup.answerPermissions(activity, true);
            follow(activity, 30000);
        } finally {
            outside.stop();
            a.stop();
            b.stop();
        }
    }

    /** Opens each screen the app starts, until none follows within the time given. */
    public static Activity follow(Activity activity, long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            HostSetup.pump(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) continue;
            if (next.getComponent() == null) {
                System.out.println("== system screen: " + next.getAction());
                continue;
            }
            report(activity);
            try {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(c, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            report(activity);
            end = System.currentTimeMillis() + millis;
        }
        return activity;
    }

    public static void report(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleText(activity.getWindow().getDecorView()));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            System.out.println("   dialog: " + visibleText(d.getWindow().getDecorView()));
    }

    public static List<String> visibleText(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts.addAll(visibleText(((ViewGroup) v).getChildAt(i)));
        return texts;
    }
}
