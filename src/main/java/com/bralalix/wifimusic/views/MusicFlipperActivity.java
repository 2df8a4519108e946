/*
 * Hosts one of four child activities inside a ViewFlipper: MusicAllActivity, MusicSingerActivity,
 * MusicAlbumActivity or MusicFavActivity. Four tab TextViews pick which one is shown. The chosen
 * tab is stored in AppStatus as songType 0 to 3, so a new instance opens on the last tab used.
 * Switching clears the flipper, starts the child through the LocalActivityManager and adds the
 * child window's decor view as the only page. The instance and the flipper are published as
 * statics, so child screens such as MusicFavsActivity can finish this group.
 */
package com.bralalix.wifimusic.views;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.StatusBarUtil;

public class MusicFlipperActivity extends ActivityGroup {
    /**
     * Set in onCreate and read by other screens to finish this group, so it points at the most
     * recently created instance.
     */
    public static MusicFlipperActivity activity;
    public static ViewFlipper musicFlipper;
    /**
     * ActivityGroup's manager; it runs the embedded child activities whose views fill the flipper.
     */
    public LocalActivityManager musicactivityManager;
    private TextView music_flipper_gequ, music_flipper_geshou,
            music_flipper_zhuanji, music_flipper_xihuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_flipper);
        activity = this;
        initView();
    }

    private void initView() {
        music_flipper_gequ = (TextView) findViewById(R.id.music_flipper_gequ);
        music_flipper_geshou = (TextView) findViewById(R.id.music_flipper_geshou);
        music_flipper_zhuanji = (TextView) findViewById(R.id.music_flipper_zhuanji);
        music_flipper_xihuan = (TextView) findViewById(R.id.music_flipper_xihuan);
        Toolbar toolbar = findViewById(R.id.toolbar_music_flipper);
        toolbar.setNavigationOnClickListener(v -> finish());
        StatusBarUtil.setGradientColor(this, toolbar);
        musicFlipper = (ViewFlipper) findViewById(R.id.music_flipper);
        musicactivityManager = getLocalActivityManager();
        // Restores the last tab; a songType outside 0 to 3 leaves the flipper empty and no tab
        // highlighted.
        switch (AppStatus.getInstance().getSongType()) {
            case 0:
                music_flipper_gequ();
                // Only one page is ever kept: old views are removed before the new child's decor
                // view is added at index 0 and shown.
                musicFlipper.removeAllViews();
                Intent i = new Intent(this, MusicAllActivity.class);
                // Every tab starts its child under the same id "" in the manager.
                musicFlipper.addView(
                        musicactivityManager
                                .startActivity("", i).getDecorView(), 0);
                musicFlipper.setDisplayedChild(0);
                break;
            case 1:
                music_flipper_geshou();
                musicFlipper.removeAllViews();
                Intent iSinger = new Intent(this, MusicSingerActivity.class);
                musicFlipper.addView(
                        musicactivityManager
                                .startActivity("", iSinger).getDecorView(), 0);
                musicFlipper.setDisplayedChild(0);
                break;
            case 2:
                music_flipper_zhuanji();
                musicFlipper.removeAllViews();
                Intent iAlbum = new Intent(this, MusicAlbumActivity.class);
                musicFlipper.addView(
                        musicactivityManager
                                .startActivity("", iAlbum).getDecorView(), 0);
                musicFlipper.setDisplayedChild(0);
                break;
            case 3:
                music_flipper_xihuan();
                musicFlipper.removeAllViews();
                Intent iFavs = new Intent(this, MusicFavActivity.class);
                musicFlipper.addView(
                        musicactivityManager
                                .startActivity("", iFavs).getDecorView(), 0);
                musicFlipper.setDisplayedChild(0);
                break;
            default:
                break;
        }
        musicFlipper.setLongClickable(true);
        BindListener();
    }

    private void BindListener() {
        // Each tab handler repeats the matching startup case for its child, then stores its
        // songType so the choice carries into the next instance of this activity.
        music_flipper_gequ.setOnClickListener(v -> {
            music_flipper_gequ();
            musicFlipper.removeAllViews();
            Intent i = new Intent(MusicFlipperActivity.this, MusicAllActivity.class);
            musicFlipper.addView(
                    musicactivityManager.startActivity("", i)
                            .getDecorView(), 0);
            musicFlipper.setDisplayedChild(0);
            // Saved after the view switch, so the next opening starts on this tab.
            AppStatus.getInstance().setSongType(0);
        });
        music_flipper_geshou.setOnClickListener(v -> {
            music_flipper_geshou();
            musicFlipper.removeAllViews();
            Intent i = new Intent(MusicFlipperActivity.this, MusicSingerActivity.class);
            musicFlipper.addView(
                    musicactivityManager.startActivity("", i)
                            .getDecorView(), 0);
            musicFlipper.setDisplayedChild(0);
            AppStatus.getInstance().setSongType(1);
        });
        music_flipper_zhuanji.setOnClickListener(v -> {
            music_flipper_zhuanji();
            musicFlipper.removeAllViews();
            Intent i = new Intent(MusicFlipperActivity.this, MusicAlbumActivity.class);
            musicFlipper.addView(
                    musicactivityManager.startActivity("", i)
                            .getDecorView(), 0);
            musicFlipper.setDisplayedChild(0);
            AppStatus.getInstance().setSongType(2);
        });
        music_flipper_xihuan.setOnClickListener(v -> {
            music_flipper_xihuan();
            musicFlipper.removeAllViews();
            Intent i = new Intent(MusicFlipperActivity.this, MusicFavActivity.class);
            musicFlipper.addView(
                    musicactivityManager.startActivity("", i)
                            .getDecorView(), 0);
            musicFlipper.setDisplayedChild(0);
            AppStatus.getInstance().setSongType(3);
        });
    }

    /**
     * Highlights the gequ tab with bg_gray and opaque black ARGB text (0xff000000), and resets the
     * other three to bg_translate with opaque white (0xffffffff). The three methods below do the
     * same for their own tab, so exactly one tab looks selected.
     */
    private void music_flipper_gequ() {
        music_flipper_gequ.setBackgroundResource(R.color.bg_gray);
        music_flipper_gequ.setTextColor(0xff000000);
        music_flipper_geshou.setBackgroundResource(R.color.bg_translate);
        music_flipper_geshou.setTextColor(0xffffffff);
        music_flipper_zhuanji.setBackgroundResource(R.color.bg_translate);
        music_flipper_zhuanji.setTextColor(0xffffffff);
        music_flipper_xihuan.setBackgroundResource(R.color.bg_translate);
        music_flipper_xihuan.setTextColor(0xffffffff);
    }

    /**
     * Same pattern with geshou highlighted, used for songType 1.
     */
    private void music_flipper_geshou() {
        music_flipper_gequ.setBackgroundResource(R.color.bg_translate);
        music_flipper_gequ.setTextColor(0xffffffff);
        music_flipper_geshou.setBackgroundResource(R.color.bg_gray);
        music_flipper_geshou.setTextColor(0xff000000);
        music_flipper_zhuanji.setBackgroundResource(R.color.bg_translate);
        music_flipper_zhuanji.setTextColor(0xffffffff);
        music_flipper_xihuan.setBackgroundResource(R.color.bg_translate);
        music_flipper_xihuan.setTextColor(0xffffffff);
    }

    /**
     * Same pattern with zhuanji highlighted, used for songType 2.
     */
    private void music_flipper_zhuanji() {
        music_flipper_gequ.setBackgroundResource(R.color.bg_translate);
        music_flipper_gequ.setTextColor(0xffffffff);
        music_flipper_geshou.setBackgroundResource(R.color.bg_translate);
        music_flipper_geshou.setTextColor(0xffffffff);
        music_flipper_zhuanji.setBackgroundResource(R.color.bg_gray);
        music_flipper_zhuanji.setTextColor(0xff000000);
        music_flipper_xihuan.setBackgroundResource(R.color.bg_translate);
        music_flipper_xihuan.setTextColor(0xffffffff);
    }

    /**
     * Same pattern with xihuan highlighted, used for songType 3.
     */
    private void music_flipper_xihuan() {
        music_flipper_gequ.setBackgroundResource(R.color.bg_translate);
        music_flipper_gequ.setTextColor(0xffffffff);
        music_flipper_geshou.setBackgroundResource(R.color.bg_translate);
        music_flipper_geshou.setTextColor(0xffffffff);
        music_flipper_zhuanji.setBackgroundResource(R.color.bg_translate);
        music_flipper_zhuanji.setTextColor(0xffffffff);
        music_flipper_xihuan.setBackgroundResource(R.color.bg_gray);
        music_flipper_xihuan.setTextColor(0xff000000);
    }
}
