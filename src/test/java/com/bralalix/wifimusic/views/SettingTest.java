/*
 * Drives the settings screen under Robolectric: each test stores the update flag, builds the
 * screen, clicks one row and reads the intent the application recorded as started. For the about
 * and help rows it then builds the started screen from that intent and checks it. The help test
 * also moves the main looper in 16 ms frames so the guide's view animations actually run to their
 * end.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralalix.wifimusic.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The have_update flag is written before the screen is built, so the tip check sees the value
     * this call chose: the tip must be shown exactly when it is true. Returns the oldest recorded
     * started intent, or null when the click started nothing.
     */
    private Intent clickRow(int row, boolean haveUpdate) {
        SPUtils.putBoolean("have_update", haveUpdate);
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Version 3.3.0", ((TextView) s.findViewById(R.id.setting_version)).getText().toString());
        assertEquals(haveUpdate, s.findViewById(R.id.new_version_tip).isShown());
        s.findViewById(row).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void websiteOpensTheBrowserAndTheDotShowsOnlyWithAnUpdate() {
        Intent web = clickRow(R.id.setting_layout4, true);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.speaker-maker.example/"), web.getData());
        // The second call only checks that the website row still starts something when no update
        // is pending.
        assertNotNull(clickRow(R.id.setting_layout4, false));
    }

    @Test
    public void aboutShowsTheBundledPageAndBackCloses() {
        Intent about = clickRow(R.id.setting_layout3, false);
        assertEquals(SetAboutActivity.class.getName(), about.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(SetAboutActivity.class, about).setup().get();
        assertEquals("file:///android_asset/html/about.html",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.set_about_html)).getLastLoadedUrl());
        a.findViewById(R.id.about_us_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpPagesThroughSixAnimatedPagesAndClosesAtTheEnd() {
        Intent help = clickRow(R.id.setting_layout2, false);
        assertTrue(help.getBooleanExtra("fromMainHelp", false));
        ShadowChoreographer.setPostFrameCallbackDelay(16); // frames follow the clock; page six pulses for ever
        Activity g = Robolectric.buildActivity(GuideActivity.class, help).setup().get();
        int[] titles = {R.id.one_title, R.id.two_title, R.id.three_title, R.id.four_title, R.id.five_title, R.id.six_title};
        // For each page the title must still be more than 10 px off its resting place 112 ms in
        // (sideways on pages one to five, upward on page six), and back at 0 within 0.01 after
        // about 2 s more.
        for (int page = 0; page < 6; page++) {
            if (page > 0) g.findViewById(R.id.guide_next).performClick();
            step(100);
            View title = g.findViewById(titles[page]);
            assertTrue("page " + page, (page < 5 ? title.getTranslationX() : title.getTranslationY()) < -10);
            step(2000);
            assertEquals("page " + page, 0f, page < 5 ? title.getTranslationX() : title.getTranslationY(), 0.01f);
        }
        assertNotNull(g.findViewById(R.id.six_pic).getAnimation());
        assertEquals(g.getString(R.string.guide_done), ((TextView) g.findViewById(R.id.guide_next)).getText().toString());
        g.findViewById(R.id.guide_next).performClick();
        assertTrue(g.isFinishing());
    }

    /**
     * Moves the clock in 16 ms slices to match the frame delay set above, so every frame callback
     * runs; step(100) runs seven slices (0, 16, ..., 96), 112 ms in all.
     */
    private static void step(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
