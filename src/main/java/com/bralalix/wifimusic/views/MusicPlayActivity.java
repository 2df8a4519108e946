/*
 * Runs the now-playing screen of a local music player that can also hand playback to DLNA
 * renderers. It loads the song library from SQLite, sorts it by the pinyin first letter of each
 * title and shares that list through static fields with MusicService. It controls the service by
 * starting it with a "play" extra that names a command ("play", "replaying", "playing", "pause",
 * "rewind", "forward", "stop"), usually with an "id" index. The service reports back through a
 * progress broadcast and a completion broadcast, and their receivers redraw title, artist, album,
 * cover art and seek bar from MusicService._id. onCreate builds the list and registers the
 * receivers, onResume decides which song to show or start, and the click handlers move the index
 * and re-send commands, briefly disabling the skip buttons after each press.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.unc.UMusicDeviceChangeListener;
import com.android.unc.UMusicDlnaService;
import com.android.unc.UMusicNativeControllerDelegate;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dialog.MusicAddFavActivity;
import com.bralalix.wifimusic.dialog.MusicBluetoothDialog;
import com.bralalix.wifimusic.dialog.MusicPlaytypeActivity;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.imageview.RoundImage;
import com.bralalix.wifimusic.util.CharacterParser;
import com.bralalix.wifimusic.util.CheckAppUpdate;
import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.JToast;
import com.bralalix.wifimusic.util.Logs;
import com.bralalix.wifimusic.util.MusicList;
import com.bralalix.wifimusic.util.PinyinComparator;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.ShellUtils;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.util.Utils;
import com.bralalix.wifimusic.views.service.DownloadService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Also registers with UMusicDlnaService for renderer add, remove and update callbacks, so the
 * shared device list in UIHelper stays current while this screen exists; the registration is
 * undone in onDestroy.
 */
public class MusicPlayActivity extends BaseActivity implements UMusicDeviceChangeListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate, so other classes
     * can reach the screen without an intent.
     */
    public static MusicPlayActivity activity;
    Intent intent;
    private Toolbar toolbar;
    private Context mContext = null;
    private boolean isFav = false;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private List<Music> list_b;
    private RelativeLayout music_play_bg, music_play_frist_rela;
    private ImageView music_play_frist_image;
    private TextView music_play_song, music_play_singer, music_play_album, music_play_start_time,
                     music_play_end_time, update_tip_point, netStateTip;
    public static ImageView music_play_img;
    private ImageView music_play_shang, music_play_bluetooth, music_play_xia, music_play_xunhuang,
            music_play_songs_img, music_play_fav, music_play_dlna;
    /**
     * Index of the shown song in whichever queue is active, the service list when it has entries,
     * else mList. It is static, so it survives the activity, and the toolbar menu hands it to the
     * song list screen.
     */
    public static int id;
    /**
     * Index requested from outside this class; onResume starts that song when the value is zero or
     * more and then resets it to -1, so each request plays exactly once.
     */
    public static int play_id = -1;
    /**
     * Index the service was last told about; initSongs compares it with id to choose between
     * re-attaching to the running song and starting a new one.
     */
    private static int currentId = -1;
    /**
     * Tracks whether the play button currently shows the playing state; music_play_img reads it to
     * decide between the "playing" and "pause" commands.
     */
    public static Boolean isPlaying = false;
    /**
     * Set to false when the running service reports it is playing and to true when it is not;
     * initSongs then shows icon_music_play_zanting and clears isPlaying when it is true.
     */
    private static Boolean replaying = false;
    /**
     * Reloaded from the "play_type" preference before every skip: 2 keeps the current index, 3
     * picks a random one, and any other value steps through the list.
     */
    public int playType = 1;
    private SeekBar music_seekBar;
    /**
     * Sorted queue shared with MusicService.mList once onResume hands it over; from then on both
     * names refer to one list object, so clearing either empties the other.
     */
    public static List<Music> mList = new ArrayList<>();
    private MyCompletionListner completionListner;
    private SeekBarProgressBroadCastReceiver seekBarReceiver;
    SQLiteMusic sMusic;
    /**
     * Set in initSongs when a renderer was already chosen while the service was running.
     */
    public boolean isDlna = false;

    /**
     * Preference key whose stored true value makes onResume show the guide overlay and hide the
     * DLNA button until the overlay is tapped.
     */
    private static String ISFRISTMUSIC = "ISFRISTMUSIC";

    /**
     * Main-thread handler that re-enables the previous, play and next controls when onclikThread
     * posts message 2 about 100 ms after a press; any other message code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                music_play_shang.setClickable(true);
                music_play_xia.setClickable(true);
                music_play_img.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play);
        // Order matters here: the database helper and the character parser must exist before
        // filledData runs, and initView must register the receivers before clickListener2 can
        // unregister and re-register the progress receiver.
        sMusic = new SQLiteMusic(this);
        activity = this;
        mContext = getApplicationContext();
        // list_b holds the songs MusicList finds; musicAsyc later imports it into the database or,
        // when it is empty, fills it by scanning external storage.
        list_b = MusicList.getMusicData(MusicPlayActivity.this);
        // Starting from id 0 and currentId -1 means that, with no running service, initSongs skips
        // its first two branches and only shows song 0 without starting it.
        id = 0;
        currentId = -1;
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        // The queue is rebuilt from the database on every create, tagged with sort letters and
        // sorted, replacing whatever list the static field held before.
        mList = filledData(sMusic.queryMusics());
        Collections.sort(mList, pinyinComparator);
        initView();
        // Registers for renderer changes; removed again in onDestroy.
        UMusicDlnaService.getInstance(this).addDeviceChangeListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        JLog.i("play_id:" + play_id);
        // A requested index takes priority: that song is shown and started at once, while the
        // branch below only re-attaches to or displays what is already there.
        if (play_id >= 0) {
            id = play_id;
            MusicService.dlna_playing = true;
            Music music = mList.get(id);

            // getAlbumBitmap yields null when the file has no cover, in which case the default
            // image and background are used; otherwise the cover is drawn round in the small view
            // and, shrunk by compressImage, stretched over the whole background.
            Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);

            if (deshu != null) {
                music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                Bitmap bp = compressImage(deshu);
                @SuppressWarnings("deprecation")
                BitmapDrawable bd = new BitmapDrawable(bp);
                music_play_bg.setBackgroundDrawable(bd);
            } else {
                music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
            }

            music_play_song.setText(music.getTitle());
            // The literal placeholder artist text is swapped for the localized resource string, so
            // tag-less files show the same label in every language.
            if (music.getSinger().contains("未知艺术家")) {
                music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
            } else {
                music_play_singer.setText(music.getSinger());
            }

            music_play_album.setText(music.getAlbum());
            music_play_end_time.setText(toTime((int) music.getTime()));
            music_play_img.setImageResource(R.drawable.icon_music_play_bofang);

            intent = new Intent(MusicPlayActivity.this,
                    MusicService.class);
            intent.putExtra("play", "play");
            intent.putExtra("id", id);
            // The service performs the playback; the UI flags below are set right away without
            // waiting for it to confirm.
            startService(intent);
            isPlaying = true;
            replaying = true;
            currentId = id;

            // The service may still hold an older list object; it is emptied before the service is
            // pointed at this activity's list, and then play_id is cleared so the request is not
            // replayed on the next resume.
            if (MusicService.mList != null && MusicService.mList != mList) {
                MusicService.mList.clear();
            }
            MusicService.mList = mList;
            play_id = -1;

        } else {
            initSongs();
        }

        // The favourite icon reflects whether the title is stored as a favourite; the service list
        // is used when it has entries, so id must be a valid index into that list.
        if (mList.size() > 0) {
            Music music = MusicService.mList.size() > 0 ? MusicService.mList.get(id) : mList.get(id);
            isFav = sMusic.isMusicFav(music.getTitle());
            if (isFav) {
                music_play_fav.setImageResource(R.drawable.icon_music_play_favs);

            } else {
                music_play_fav.setImageResource(R.drawable.icon_music_play_fav);

            }
        }
        // UIHelper.mDevTmp is the chosen renderer, and null means local playback; the DLNA button
        // image follows it.
        if (UIHelper.mDevTmp == null) {
            music_play_dlna
                    .setImageResource(R.drawable.dlna_selector);
        } else {
            music_play_dlna.setImageResource(R.drawable.icon_music_play_dlnas);
        }

        // The play-mode icon follows the same "play_type" values the skip methods read: 2, 3, or
        // anything else for the default.
        int musicType = SPUtils.getInt(
                "play_type", 1);
        if (musicType == 2) {
            music_play_xunhuang.setImageResource(R.drawable.icon_music_play_danxun);

        } else if (musicType == 3) {
            music_play_xunhuang.setImageResource(R.drawable.icon_music_play_suiji);

        } else {
            music_play_xunhuang.setImageResource(R.drawable.icon_music_play_allxun);

        }

        // When the saved network type is the Bluetooth one, the Bluetooth button replaces the DLNA
        // button, and its image shows whether the last Bluetooth device is marked as connected.
        if (SPUtils.getInt("SAVE_NETWORK_TYPE", 0) == Final.DEVICENAME_BLUETOOTH_CONNECT) {
            music_play_dlna.setVisibility(View.GONE);
            music_play_bluetooth.setVisibility(View.VISIBLE);
            if (SPUtils.getBoolean("STR_BLUETOOTH_LAST_NAME_STATE", false)) {
                music_play_bluetooth.setImageResource(R.drawable.icon_music_lanya_press);
            } else
                music_play_bluetooth.setImageResource(R.drawable.lanya_selector);
        } else {
            music_play_dlna.setVisibility(View.VISIBLE);
            music_play_bluetooth.setVisibility(View.GONE);
        }
        
        //一开始进来
        if(SPUtils.getBoolean(ISFRISTMUSIC, false)){
            music_play_frist_rela.setVisibility(View.VISIBLE);
            music_play_frist_image.setVisibility(View.VISIBLE);
            music_play_dlna.setVisibility(View.GONE);
            // clickListener3 wires both overlay views so either tap hides the overlay and brings
            // the DLNA button back.
            clickListener3();
        }
        
        // The network check runs ping commands off the main thread, and its result may hide the
        // update dot that setUpdateTip shows just below.
        new AsyncNetCheck().execute();
        setUpdateTip();
    }

    /**
     * Shows the update dot whenever "have_update" is stored and opens the appUpdate dialog at most
     * once, because "already_tip" is written right after; when AsyncNetCheck calls this again
     * after a successful check, that flag blocks a second dialog.
     */
    private void setUpdateTip() {
        if (SPUtils.getBoolean("have_update", false)) {
            update_tip_point.setVisibility(View.VISIBLE);
            if (!SPUtils.getBoolean("already_tip", false)) {//到Activity是没有提示过，则用弹框提示
                appUpdate();
                SPUtils.putBoolean("already_tip", true);
            }
        }
    }

    private void appUpdate() {
        // CheckAppUpdate's service is started before the dialog appears; the positive button stops
        // it, and the negative button starts DownloadService.downNewFile with the URL stored under
        // "APP_DOWNLOAD_URL".
        CheckAppUpdate.startService(this);
        final MusicPlayActivity context = this;
        new AlertDialog.Builder(this).setTitle(getText(R.string.app_checkapp_title)).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getText(R.string.dev7_dialog_no), (dialog, which) -> CheckAppUpdate.stopService(context))
                .setNegativeButton(getText(R.string.dev7_dialog_yes),
                        (dialog, which) -> DownloadService.downNewFile(
                                SPUtils.getString("APP_DOWNLOAD_URL")
                                , 351, "WifiMusic")).show();
    }

    /**
     * Blocking check: it runs two ping commands, each with one packet and a one-second deadline,
     * one after the other, so a call can take about two seconds and must stay off the main thread,
     * as in AsyncNetCheck. Either exit status of 0 makes the result true.
     */
    private boolean internetAvailable() {
        boolean res = false;
        String cmd;
        cmd = "ping -c 1 -w 1 " + "www.baidu.com";
        ShellUtils.CommandResult cmdResult = ShellUtils.execCmd(cmd, false);
        boolean res1 = cmdResult.result == 0;
        cmd = "ping -c 1 -w 1 " + "www.google.com";
        ShellUtils.CommandResult cmdResult_1 = ShellUtils.execCmd(cmd, false);
        boolean res2 = cmdResult_1.result == 0;
        // Only the first available error text and the first available success text are logged,
        // preferring the first command's output.
        if (cmdResult.errorMsg != null) {
            JLog.d("errorMsg", cmdResult.errorMsg);
        } else if (cmdResult_1.errorMsg != null) {
            JLog.d("errorMsg", cmdResult_1.errorMsg);
        }
        if (cmdResult.successMsg != null) {
            JLog.d("successMsg", cmdResult.successMsg);
        } else if (cmdResult_1.successMsg != null) {
            JLog.d("successMsg", cmdResult_1.successMsg);
        }
        res = res1 || res2;
        return res;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, on its first press and not on key repeat, always opens MainActivity and finishes
        // this screen, whether or not a renderer is set.
        if (event.getRepeatCount() == 0 && KeyEvent.KEYCODE_BACK == keyCode) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(this);
        // Device type sent with each volume step, read from the "SAVE_DVICE_TYPE" preference with
        // 2 as the default.
        int deviceType = SPUtils.getInt("SAVE_DVICE_TYPE", 2);

        // Without a renderer every other key gets the default handling, so local volume keys
        // behave normally.
        if (dlnaService.getMediaRenderer() == null) {
            return super.onKeyDown(keyCode, event);
        }
        AudioManager manager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // While the renderer is playing, it is re-applied before the volume step so the controller
        // targets it.
        if (MusicService.dlna_isplay) {
            UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
        }

        // A volume key is sent both to the renderer, as a lower or raise step, and to the local
        // music stream with the system volume UI shown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            dlnaService.getMediaController().setVolume(
                    UMusicNativeControllerDelegate.DLNA_VOLUME_LOWER, deviceType);
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            dlnaService.getMediaController().setVolume(
                    UMusicNativeControllerDelegate.DLNA_VOLUME_RAISE, deviceType);
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        // With a renderer set, every key other than back is consumed here, including keys that are
        // neither volume up nor volume down.
        return true;
    }

    /**
     * Chooses what to show on resume when no song was requested. With the service running, id is
     * taken from MusicService._id; then id equal to currentId re-attaches with "replaying", id
     * above 0 starts that song with "play", and otherwise an empty library opens the import
     * dialog, while a non-empty one just shows song id without playing. Example: a fresh start
     * with no service leaves id 0 and currentId -1 and ends in the last case.
     */
    private void initSongs() {
    	// The service is found by its class name string, so this literal must follow MusicService
    	// if that class is renamed or moved.
    	if (UIHelper.isServiceRunning(this, "com.bralalix.wifimusic.views.MusicService")) {
            clickListener2();
            if (UIHelper.mDevTmp == null) {
                // The screen adopts the service's index so it matches what is actually playing.
                id = MusicService._id;
                if (MusicService.playing) {//用于区分后台是否点击了结束播放
                    replaying = false;
                    currentId = id;
                } else {
                    replaying = true;
                    currentId = id;
                }
            } else {
                // With a renderer chosen, the index is still taken from the service, and the
                // renderer is re-applied to the DLNA service.
                id = MusicService._id;
                isDlna = true;
                currentId = id;
                UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
            }
            // If the database has become empty, the service is told to stop, the notification with
            // id 123 is cancelled and the shared queue is cleared, which also empties
            // MusicService.mList when both point to the same list.
            if (sMusic.queryMusics().size() == 0) {
                id = 0;
                currentId = -1;
                mList.clear();
                intent = new Intent(MusicPlayActivity.this,
                        MusicService.class);
                intent.putExtra("play", "stop");
                startService(intent);
                NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mManager.cancel(123);
            }
        } else {
            if (sMusic.queryMusics().size() == 0) {
                id = 0;
                currentId = -1;
                mList.clear();
            }
        }

        // Re-attach case: the service already holds this index, so the screen is redrawn from it
        // and the service gets "replaying" with that index rather than a fresh start.
        if (id == currentId) {
            Music music = null;
            // The service list wins when it has entries, because its order is the one
            // MusicService._id refers to.
            if (MusicService.mList.size() > 0) {
                music = MusicService.mList.get(id);
            } else {
                music = mList.get(id);
            }

            Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);
            if (deshu != null) {
                music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                Bitmap bp = compressImage(deshu);
                @SuppressWarnings("deprecation")
                BitmapDrawable bd = new BitmapDrawable(bp);
                music_play_bg.setBackgroundDrawable(bd);
            } else {
                music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
            }

            music_play_song.setText(music.getTitle());
            if (music.getSinger().contains("未知艺术家")) {
                music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
            } else {
                music_play_singer.setText(music.getSinger());
            }

            music_play_album.setText(music.getAlbum());
            Logs.println(music.getTitle() + "  " + music.getSinger() + "  " + id + "  " + music.getUrl());
            music_play_end_time.setText(toTime((int) music.getTime()));
            intent = new Intent(MusicPlayActivity.this,
                    MusicService.class);
            intent.putExtra("play", "replaying");
            intent.putExtra("id", id);
            startService(intent);

            // For local playback the icon follows replaying; with a renderer it follows
            // MusicService.dlna_isplay, and isPlaying is left unchanged.
            if (UIHelper.mDevTmp == null) {
                if (replaying) {
                    music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                    isPlaying = false;
                } else {
                    music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
                    isPlaying = true;
                }
            } else {
                if (MusicService.dlna_isplay) {
                    music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
                } else {
                    music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                }
            }
        }
        // 无后台缓存继续播放
        else if (id > 0) {
            // Reached when id is above 0 but differs from currentId, for example an index left in
            // the static field from an earlier session with no service running; that song is
            // started with "play" and becomes currentId.
            Music music = null;
            if (MusicService.mList.size() > 0) {
                music = MusicService.mList.get(id);
            } else {
                music = mList.get(id);
            }
            Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);
            if (deshu != null) {
                music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                Bitmap bp = compressImage(deshu);
                @SuppressWarnings("deprecation")
                BitmapDrawable bd = new BitmapDrawable(bp);
                music_play_bg.setBackgroundDrawable(bd);
            } else {
                music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
            }

            music_play_song.setText(music.getTitle());
            if (music.getSinger().contains("未知艺术家")) {
                music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
            } else {
                music_play_singer.setText(music.getSinger());
            }

            music_play_album.setText(music.getAlbum());

            music_play_end_time.setText(toTime((int) music.getTime()));
            intent = new Intent(MusicPlayActivity.this,
                    MusicService.class);
            intent.putExtra("play", "play");
            intent.putExtra("id", id);
            startService(intent);
            isPlaying = true;
            replaying = true;
            currentId = id;

        } else {
            // No music was found on the device, so a fixed message replaces the song texts even
            // before the import dialog below.
            if (list_b.size() == 0) {
                music_play_song.setText(getText(R.string.music_play_no_local_music) + "");
                music_play_singer.setText("");
                music_play_album.setText("");
            }
            // Empty library: the transport controls are disabled, the labels and seek bar are
            // reset, and a dialog offers an import; its negative button, labelled with
            // dev7_dialog_yes, runs musicAsyc.
            if (mList.size() == 0) {
                music_play_img.setClickable(false);
                music_play_shang.setClickable(false);
                music_play_xia.setClickable(false);
                isPlaying = false;
                music_play_img.setImageResource(R.drawable.icon_music_play_zanting);

                replaying = false;
                music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                music_play_song.setText(getString(R.string.music_play_no_local_music));
                music_play_singer.setText("");
                music_play_album.setText("");
                music_play_start_time.setText("00:00");
                music_seekBar.setProgress(0);
                music_play_end_time.setText("00:00");

                new AlertDialog.Builder(this)
                        .setTitle(getText(R.string.music_dialog_title) + "")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(getText(R.string.dev7_dialog_no).toString(),
                                null)
                        .setNegativeButton(getText(R.string.dev7_dialog_yes).toString(),
                                (dialog, which) -> new musicAsyc().execute()).show();
            } else {
                // A library exists but nothing is queued in the service: the transport listeners
                // are attached and song id is shown without sending any command, so the first
                // press of play starts it.
                clickListener2();
                Music music = null;
                if (MusicService.mList.size() > 0) {
                    music = MusicService.mList.get(id);
                } else {
                    music = mList.get(id);
                }
                Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);
                if (deshu != null) {
                    music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                    Bitmap bp = compressImage(deshu);
                    @SuppressWarnings("deprecation")
                    BitmapDrawable bd = new BitmapDrawable(bp);
                    music_play_bg.setBackgroundDrawable(bd);
                } else {
                    music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                    music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
                }

                music_play_song.setText(music.getTitle());
                if (music.getSinger().contains("未知艺术家")) {
                    music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
                } else {
                    music_play_singer.setText(music.getSinger());
                }

                music_play_album.setText(music.getAlbum());
                music_play_end_time.setText(toTime((int) music.getTime()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes everything onCreate and initView set up: the device listener and both broadcast
        // receivers registered there.
        UMusicDlnaService.getInstance(this).removeDeviceChangeListener(this);
        unregisterReceiver(seekBarReceiver);
        unregisterReceiver(completionListner);
        if (completionListner != null) {
            completionListner = null;
        }
        if (seekBarReceiver != null) {
            seekBarReceiver = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // The progress receiver is registered before clickListener2 can run, because a seek-bar
        // drag unregisters it and registers it again; the action strings must match what
        // MusicService broadcasts.
        seekBarReceiver = new SeekBarProgressBroadCastReceiver();
        IntentFilter intentFilter2 = new IntentFilter(
                "com.bralalix.wifimusic.views.progress");
        registerReceiver(seekBarReceiver, intentFilter2);
        toolbar = (Toolbar) findViewById(R.id.toolbar_music_play);
        setStatusBarColor(toolbar);
        toolbar.inflateMenu(R.menu.music_list_menu);
        music_play_frist_rela = (RelativeLayout) findViewById(R.id.music_play_frist_rela);
        music_play_frist_image = (ImageView) findViewById(R.id.music_play_frist_image);
        music_play_bg = (RelativeLayout) findViewById(R.id.music_play_bg);
        music_play_song = (TextView) findViewById(R.id.music_play_song);
        music_play_singer = (TextView) findViewById(R.id.music_play_singer);
        music_play_album = (TextView) findViewById(R.id.music_play_album);
        music_play_songs_img = (ImageView) findViewById(R.id.music_play_songs_img);
        music_seekBar = (SeekBar) findViewById(R.id.music_seekBar);
        music_play_start_time = (TextView) findViewById(R.id.music_play_start_time);
        music_play_end_time = (TextView) findViewById(R.id.music_play_end_time);
        music_play_shang = (ImageView) findViewById(R.id.music_play_shang);
        music_play_img = (ImageView) findViewById(R.id.music_play_img);
        music_play_xia = (ImageView) findViewById(R.id.music_play_xia);
        music_play_xunhuang = (ImageView) findViewById(R.id.music_play_xunhuang);
        music_play_fav = (ImageView) findViewById(R.id.music_play_fav);
        music_play_dlna = (ImageView) findViewById(R.id.music_play_dlna);
        music_play_bluetooth = (ImageView) findViewById(R.id.music_play_bluetooth);
        update_tip_point = (TextView) findViewById(R.id.update_tip_point);
        netStateTip = (TextView) findViewById(R.id.check_net_state);
        // Only navigation, play mode, DLNA and Bluetooth buttons are wired here, so they work even
        // with an empty library; the transport controls come from clickListener2.
        clickListener1();

        // Completion broadcasts from the service make the screen follow automatic track changes.
        completionListner = new MyCompletionListner();
        IntentFilter intentFilter = new IntentFilter(
                "com.bralalix.wifimusic.views.completion");
        registerReceiver(completionListner, intentFilter);

    }

    private void clickListener1() {
        final MusicPlayActivity context = this;
        // 跳转到上一层
        toolbar.setNavigationOnClickListener(v -> {
            // The navigation arrow opens AddDeviceActivity and finishes this screen, with a
            // right-side transition.
            Intent it = new Intent(context, AddDeviceActivity.class);
            startActivity(it);
            finish();
            context.overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
        });
        // 跳转到歌曲列表
        toolbar.setOnMenuItemClickListener(item -> {
            Intent it = new Intent(context, MusicFlipperActivity.class);
            // The song list screen receives the current index so it can mark or scroll to the
            // playing song.
            it.putExtra("id", id);
            context.startActivity(it);
            context.overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
            return true;
        });
        // 播放方式
        music_play_xunhuang.setOnClickListener(v ->
                startActivity(new Intent(context, MusicPlaytypeActivity.class)));
        // 投屏
        music_play_dlna.setOnClickListener(v -> showDialog());
        // 点击跳转蓝牙页面
        music_play_bluetooth.setOnClickListener(v ->
                startActivity(new Intent(context, MusicBluetoothDialog.class)));
        
    }

    /**
     * Called only when the service is running or the library is non-empty, so with an empty
     * library the transport buttons have no listeners at all.
     */
    private void clickListener2() {
        final MusicPlayActivity context = this;

        // 上一曲
        music_play_shang.setOnClickListener(v -> music_play_shang());
        // 播放
        music_play_img.setOnClickListener(v -> music_play_img());
        // 下一曲
        music_play_xia.setOnClickListener(v -> music_play_xia());
        
        // 添加收藏
        music_play_fav.setOnClickListener(v -> {
            // The favourite toggle reads the same list that id indexes, the service list when it
            // has entries.
            Music music = null;
            if (MusicService.mList.size() > 0) {
                music = MusicService.mList.get(id);
            } else {
                music = mList.get(id);
            }
            // An existing favourite is deleted and re-queried so the icon shows the stored state;
            // adding instead opens MusicAddFavActivity with the song and add_type 0, and the icon
            // is refreshed on the next onResume.
            if (isFav) {
                sMusic.deleteMusicFav(music.getTitle());
                isFav = sMusic.isMusicFav(music.getTitle());
                if (isFav) {
                    music_play_fav.setImageResource(R.drawable.icon_music_play_favs);

                } else {
                    music_play_fav.setImageResource(R.drawable.icon_music_play_fav);

                }
                return;
            }
            Intent intent = new Intent(context, MusicAddFavActivity.class);
            intent.putExtra("music", music);
            intent.putExtra("add_type", 0);
            context.startActivity(intent);
        });
        // 听歌拖动曲
        music_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress on this bar is a percentage from 0 to 100, the same scale the progress
                // receiver computes.
                music_seekBar.setProgress(seekBar.getProgress());
                UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(null);

                if (UIHelper.mDevTmp != null) {
                    UIHelper.setMediaRenderer(
                            MusicPlayActivity.this.getApplicationContext(), UIHelper.mDevTmp);
                    // With a renderer, the percentage is turned into a position in the song's
                    // length: progress 30 on a song whose getTime is 200000 gives 30 * 200000 /
                    // 100 = 60000, which toTimes formats and the controller seeks to with a "0:"
                    // prefix.
                    Music cc = mList.get(id);
                    long currentSecond = (long) seekBar.getProgress() * cc.getTime() / 100;
                    String currentTime = toTimes((int) currentSecond);
                    Logs.println(currentTime);
                    dlnaService.getMediaController().seek("0:" + currentTime);
                } else {
                    // Local playback re-registers the receiver removed in onStartTrackingTouch,
                    // under the same conditions; the two calls must stay paired, because
                    // unregistering a receiver that is not registered throws
                    // IllegalArgumentException.
                    if (mList.size() > 0) {
                        IntentFilter intentFilter2 = new IntentFilter(
                                "com.bralalix.wifimusic.views.progress");
                        registerReceiver(seekBarReceiver, intentFilter2);
                        Intent seekIntent = new Intent(
                                "com.bralalix.wifimusic.views.seekBar");
                        // The service receives the raw percentage under "seekBarPosition" and
                        // works out the actual position itself.
                        seekIntent.putExtra("seekBarPosition", seekBar.getProgress());
                        sendBroadcast(seekIntent);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress broadcasts are muted during a drag so they do not move the thumb out
                // from under the finger; renderer mode does not register anything here, so it
                // skips this step.
                if (UIHelper.mDevTmp == null) {

                    if (mList.size() > 0) {
                        unregisterReceiver(seekBarReceiver);
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }
    
    
    /**
     * Wires the guide overlay: tapping the backdrop just dismisses it, while tapping the guide
     * image also opens the renderer picker through showDialog.
     */
    private void clickListener3(){
        //跳过
        final MusicPlayActivity context = this;
        music_play_frist_rela.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                context.music_play_frist_rela.setVisibility(View.GONE);
                context.music_play_frist_image.setVisibility(View.GONE);
                context.music_play_dlna.setVisibility(View.VISIBLE);
                                
            }
        });
        //第一次引导图片
        music_play_frist_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.music_play_frist_rela.setVisibility(View.GONE);
                context.music_play_frist_image.setVisibility(View.GONE);
                context.music_play_dlna.setVisibility(View.VISIBLE);
                context.showDialog();
            }
        });
        
    }
    
    

    /**
     * 播放上一首
     */
    private void music_play_shang() {
        music_play_shang(0);
    }

    /**
     * Steps back from MusicService._id rather than from id, so the screen follows the service's
     * real position. Example: with 5 songs and _id 3, pos is 2; with _id 0, pos is -1 and wraps to
     * 4. The skipped count limits how many missing files are passed over.
     */
    private void music_play_shang(int skipped) {
		int pos = MusicService._id -1;
		List<Music> queue = MusicService.mList.size() > 0 ? MusicService.mList : mList;

		// An index at or beyond the last slot is pinned to the last one, and a negative one wraps
		// to the last one, so an empty queue gives -1 here.
		if (pos >=queue.size() - 1) {
		    pos = queue.size() - 1;
		}else if (pos < 0) {
		    pos = queue.size() - 1;
		}
		
		// Play mode overrides the step: mode 2 keeps the current song and mode 3 draws a random
		// index from the list actually in use.
		playType = SPUtils.getInt("play_type", 1);
		if (playType == 2) {
		    pos = MusicService._id;
		} else if (playType == 3) {
		    if (MusicService.mList.size() > 0) {
		        pos = new Random().nextInt(MusicService.mList.size());
		    } else {
		        pos = new Random().nextInt(mList.size());
		    }
		}
		
		
		id = pos;
		Music music = null;
		if (MusicService.mList.size() > 0) {
		    music = MusicService.mList.get(pos);
		} else {
		    music = mList.get(pos);
		
		}
		// When the file is gone, the service index is moved to it and the method calls itself, so
		// the next call steps one further back; after queue.size() skips it stops and shows the
		// missing song anyway.
		if (!UIHelper.fileIsExists(music.getUrl()) && skipped < queue.size()) {
		    // 文件不存在时跳到上一首
		    MusicService._id = pos;
		    music_play_shang(skipped + 1);
		    return;
		}
		isFav = sMusic.isMusicFav(music.getTitle());
		if (isFav) {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_favs);
		
		} else {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_fav);
		
		}
		music_play_song.setText(music.getTitle());
		if (music.getSinger().contains("未知艺术家")) {
		    music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
		} else {
		    music_play_singer.setText(music.getSinger());
		}
		music_play_album.setText(music.getAlbum());
		music_play_end_time.setText(toTime((int) music.getTime()));
		music_play_img.setImageResource(R.drawable.icon_music_play_bofang);

		Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(),
		        1);
		if (deshu != null) {
		    music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
		    Bitmap bp = compressImage(deshu);
		    @SuppressWarnings("deprecation")
		    BitmapDrawable bd = new BitmapDrawable(bp);
		    music_play_bg.setBackgroundDrawable(bd);
		} else {
		    music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
		    music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
		}
		intent = new Intent(MusicPlayActivity.this,
		        MusicService.class);
		// "rewind" tells the service to play the given index; the UI already shows it as playing.
		intent.putExtra("play", "rewind");
		intent.putExtra("id", pos);
		startService(intent);
		isPlaying = true;
		// Both skip buttons stay disabled until onclikThread's message re-enables them about 100
		// ms later, which damps rapid repeated taps.
		music_play_shang.setClickable(false);
		music_play_xia.setClickable(false);
	
		new onclikThread().start();
    }
    
    
    /**
     * 上一首DLNA
     */
    private void music_play_shang_dlna(UMusicDlnaService dlnaService) {
		// Works on id and mList only. Example with 5 songs: id 0 becomes -1 and wraps to 4; id 2
		// becomes 1.
		id--;
		if (id >= mList.size() - 1) {
		    id = mList.size() - 1;
		} else if (id < 0) {
		    id = mList.size() - 1;
		}
		
		playType = SPUtils.getInt("play_type", 1);
		// Random mode sizes the draw from the service list when it has entries, while the song
		// itself is read from mList.
		if (playType == 3) {
		    if (MusicService.mList.size() > 0) {
		        id = new Random().nextInt(MusicService.mList.size());
		    } else {
		        id = new Random().nextInt(mList.size());
		    }
		}
		Music cc = mList.get(id);
		isFav = sMusic.isMusicFav(cc.getTitle());
		if (isFav) {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_favs);
		} else {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_fav);
		}
		music_play_song.setText(cc.getTitle());
		if (cc.getSinger().contains("未知艺术家")) {
		    music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
		} else {
		    music_play_singer.setText(cc.getSinger());
		}
		music_play_album.setText(cc.getAlbum());
		music_play_end_time.setText(toTime((int) cc.getTime()));
		music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
		Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, cc.getUrl(),
		        1);
		
		if (deshu != null) {
		    music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
		    Bitmap bp = compressImage(deshu);
		    @SuppressWarnings("deprecation")
		    BitmapDrawable bd = new BitmapDrawable(bp);
		    music_play_bg.setBackgroundDrawable(bd);
		} else {
		    music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
		    music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
		}
		isPlaying = true;
		
		// The chosen renderer is re-applied before the next UI step, so the controller targets it.
		if (UIHelper.mDevTmp != null) {
		    UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
		}
		
		try {
		    URLEncoder.encode(cc.getUrl(),
		            "utf-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		
		music_play_shang.setClickable(false);
		music_play_xia.setClickable(false);
		
		new onclikThread().start();
    }
    
    /**
     * 播放或暂停
     */
    private void music_play_img() {
        if (!isPlaying && !MusicService.dlna_isplay) {
            intent = new Intent(MusicPlayActivity.this,
                    MusicService.class);
            intent.putExtra("play", "playing");
            intent.putExtra("id", id);

            startService(intent);
            isPlaying = true;
            music_play_img.setImageResource(R.drawable.icon_music_play_bofang);

            replaying = true;

        } else {
            intent = new Intent(MusicPlayActivity.this,
                    MusicService.class);
            intent.putExtra("play", "pause");
            startService(intent);
            if (MusicService.dlna_isplay) {
                UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
            }
            isPlaying = false;
            music_play_img.setImageResource(R.drawable.icon_music_play_zanting);

            replaying = false;

            JLog.i("sssssss" + MusicService.dlna_isplay);
        }
        // Same debounce as the skip buttons: both stay disabled until the handler message arrives.
        music_play_shang.setClickable(false);
        music_play_xia.setClickable(false);
        new onclikThread().start();
    }

    /**
     * 播放或暂停DLNA
     */
    private void music_play_img_dlna(UMusicDlnaService dlnaService) {
        if (isPlaying) {
            dlnaService.getMediaController().pause();
            isPlaying = false;
            music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
            replaying = false;
        } else {
            Music cc = mList.get(id);
            if (UIHelper.mDevTmp != null) {
                UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
            }
            try {
                URLEncoder.encode(cc.getUrl(),
                        "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            isPlaying = true;
            music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
            replaying = true;
        }
        music_play_shang.setClickable(false);
        music_play_xia.setClickable(false);
        new onclikThread().start();
    }


    /**
     * 播放下一首
     */
    private void music_play_xia() {
        music_play_xia(0);
    }

    /**
     * Steps forward from MusicService._id. Example: with 5 songs and _id 4, pos 5 passes the last
     * index and wraps to 0; with _id 1, pos is 2. Play mode 2 or 3 then overrides the step, as in
     * the previous-song method.
     */
    private void music_play_xia(int skipped) {
		int pos = MusicService._id + 1;
		List<Music> queue = MusicService.mList.size() > 0 ? MusicService.mList : mList;
		
		// Any index past the end wraps to 0, and the lower check only catches 0 or below, which is
		// also set to 0.
		if (pos > queue.size() - 1) {
		    pos = 0;
		}else if (pos <= 0) {
		    pos = 0;
		}
		playType = SPUtils.getInt("play_type", 1);
		if (playType == 2) {
		    pos = MusicService._id;
		     
		} else if (playType == 3) {
		    if (MusicService.mList.size() > 0) {
		        pos = new Random().nextInt(MusicService.mList.size());
		    } else {
		        pos = new Random().nextInt(mList.size());
		    }
		}
		
		
		
		id = pos;
		Music music = null;
		if (MusicService.mList.size() > 0) {
		    music = MusicService.mList.get(pos);
		} else {
		    music = mList.get(pos);
		
		}
		isFav = sMusic.isMusicFav(music.getTitle());
		if (isFav) {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_favs);
		
		} else {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_fav);
		
		}
		music_play_song.setText(music.getTitle());
		if (music.getSinger().contains("未知艺术家")) {
		    music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
		} else {
		    music_play_singer.setText(music.getSinger());
		}
		music_play_album.setText(music.getAlbum());
		music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
		music_play_end_time.setText(toTime((int) music.getTime()));
		// The song's text and icons are shown before the file check; only an existing file gets
		// cover art and the "forward" command.
		if (UIHelper.fileIsExists(music.getUrl())) {
		    Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(),
		            1);
		
		    if (deshu != null) {
		        music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
		        Bitmap bp = compressImage(deshu);
		        @SuppressWarnings("deprecation")
		        BitmapDrawable bd = new BitmapDrawable(bp);
		        music_play_bg.setBackgroundDrawable(bd);
		    } else {
		        music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
		        music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
		    }
		
		    intent = new Intent(MusicPlayActivity.this,
		            MusicService.class);
		    intent.putExtra("play", "forward");
		    intent.putExtra("id", pos);
		    startService(intent);
		    isPlaying = true;
		} else {
		    // 文件不存在时跳到下一首 (once round the list at most)
		    music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
		    music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
		    music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
		    MusicService._id = pos;
		    if (skipped < queue.size()) music_play_xia(skipped + 1);
		}
		music_play_shang.setClickable(false);
		music_play_xia.setClickable(false);
		new onclikThread().start();
    }
    
    /**
     * 下一首DLNA
     */
    private void music_play_xia_dlna(UMusicDlnaService dlnaService) {
		// Example with 5 songs: id 2 becomes 3; id 3 becomes 4; id 4 becomes 5 and is held at 4,
		// because anything at or beyond the last index is pinned there.
		id++;
		if (id >= mList.size() - 1) {
		    id = mList.size() - 1;
		} else if (id < 0) {
		    id = mList.size() - 1;
		}
		
		playType = SPUtils.getInt("play_type", 1);
		if (playType == 3) {
		    if (MusicService.mList.size() > 0) {
		        id = new Random().nextInt(MusicService.mList.size());
		    } else {
		        id = new Random().nextInt(mList.size());
		    }
		}
		Music cc = mList.get(id);
		isFav = sMusic.isMusicFav(cc.getTitle());
		if (isFav) {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_favs);
		} else {
		    music_play_fav
		            .setImageResource(R.drawable.icon_music_play_fav);
		}
		music_play_song.setText(cc.getTitle());
		if (cc.getSinger().contains("未知艺术家")) {
		    music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
		} else {
		    music_play_singer.setText(cc.getSinger());
		}
		music_play_album.setText(cc.getAlbum());
		music_play_end_time.setText(toTime((int) cc.getTime()));
		music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
		Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, cc.getUrl(),
		        1);
		
		if (deshu != null) {
		    music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
		    Bitmap bp = compressImage(deshu);
		    @SuppressWarnings("deprecation")
		    BitmapDrawable bd = new BitmapDrawable(bp);
		    music_play_bg.setBackgroundDrawable(bd);
		} else {
		    music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
		    music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
		}
		isPlaying = true;
		
		if (UIHelper.mDevTmp != null) {
		    UIHelper.setMediaRenderer(mContext, UIHelper.mDevTmp);
		}
		
		try {
		    URLEncoder.encode(cc.getUrl(),
		            "utf-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		music_play_shang.setClickable(false);
		music_play_xia.setClickable(false);
		new onclikThread().start();
    }

    @SuppressLint("CheckResult")
    private void showDialog() {
        try {
            final UMusicDlnaService dlnaService = UMusicDlnaService
                    .getInstance(mContext);

            // Starting the service is asynchronous, so the device list read just below may not yet
            // contain devices found later; the refresh button covers this by rebuilding the
            // dialog.
            mDisposable.add(Observable.just("start DLNA service").observeOn(Schedulers.io())
                    .subscribe(s -> {
                        dlnaService.startService();
                    }, throwable -> JLog.e(throwable.getMessage())));

            // The shared device list is replaced by a copy and cleaned in place, so the dialog
            // rows and UIHelper.mDevDatas hold the same entries at this point.
            UIHelper.mDevDatas = new ArrayList<>(dlnaService.getDevicesList());
            removeDuplicate(UIHelper.mDevDatas);
            UIHelper.mDevTmp = dlnaService.getMediaRenderer();
            final List<Device> rows = UIHelper.mDevDatas;
            String[] mDevicesArray;
            // One slot more than the device count holds the local entry. Example: 2 devices give
            // an array of 3, with index 2 meaning local playback.
            mDevicesArray = new String[UIHelper.mDevDatas.size() + 1];

            for (int i = 0; i < UIHelper.mDevDatas.size(); i++) {
                mDevicesArray[i] = UIHelper.mDevDatas.get(i).getFriendlyName();
            }
            mDevicesArray[mDevicesArray.length - 1] = getString(R.string.music_flipper_local_paly);

            // Preselects local playback when no renderer is set; a renderer missing from the
            // de-duplicated list gives indexOf -1, which leaves nothing checked.
            int index = UIHelper.mDevTmp == null ?
                    mDevicesArray.length - 1 : UIHelper.mDevDatas.indexOf(UIHelper.mDevTmp);

            final MusicPlayActivity context = this;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.music_play_dlna_choice)
                    .setSingleChoiceItems(mDevicesArray, index, (dialog, which) -> {
                        // The last row clears the renderer; any other row picks that device,
                        // guarded against an empty list.
                        if (which == mDevicesArray.length - 1) {
                            UIHelper.mDevTmp = null;
                        } else {
                            if (rows.size() > 0) {
                                UIHelper.mDevTmp = rows.get(which);
                            }
                        }
                    })
                    .setPositiveButton(R.string.app_exit_positive, (dialog, which) -> {
                        // Confirming first marks local playback as not playing, whichever target
                        // was chosen.
                        isPlaying = false;
                        JLog.i("mDevTmp: " + UIHelper.mDevTmp);
                        JLog.i("getMediaController: " + dlnaService.getMediaController());
                        // Switching back to local: the DLNA icon resets, the notification with id
                        // 123 is cancelled, and the renderer is paused. Without a controller, a
                        // toast is shown and the rest of this handler, including stopping the
                        // local service, is skipped.
                        if (UIHelper.mDevTmp == null) {
                            context.music_play_dlna.setImageResource(R.drawable.dlna_selector);
                            NotificationManager mManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mManager.cancel(123);

                            music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                            if (dlnaService.getMediaController() == null) {
                                JToast.showShort(context.mContext, context.getText(R.string.app_isnetwork));
                                return;
                            } else {
                                dlnaService.getMediaController().pause();
                                UIHelper.mDevDatas = null;
                                MusicService.dlna_playing = true;
                                MusicService.dlna_isplay = false;
                                // After 200 ms the DLNA service's renderer is set to
                                // UIHelper.mDevTmp, which is null on this path.
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(() -> {
                                    try {
                                        Thread.sleep(200);
                                        UMusicDlnaService.getInstance(context.mContext).setMediaRenderer(UIHelper.mDevTmp);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                });
                                executorService.shutdown();
                            }
                        } else {
                            // Switching to a renderer: the icon changes and the service flags are
                            // set so the renderer is seen as chosen but not yet playing.
                            context.music_play_dlna.setImageResource(R.drawable.icon_music_play_dlnas);
                            // The renderer playing so far is paused, as for local playback above.
                            if (dlnaService.getMediaRenderer() != null)
                                dlnaService.getMediaController().pause();
                            MusicService.dlna_playing = true;
                            MusicService.dlna_isplay = false;
                        }

                        // If the local service is playing, it is stopped and its notification
                        // cancelled, and 300 ms later dlnaHandler resets the time label and seek
                        // bar to zero.
                        if (MusicService.playing) {
                            music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(() -> {
                                try {
                                    Thread.sleep(300);
                                    context.dlnaHandler.sendEmptyMessage(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            });
                            executorService.shutdown();

                            intent = new Intent(context,
                                    MusicService.class);
                            intent.putExtra("play", "stop");
                            startService(intent);
                            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mManager.cancel(123);

                        }
                        // After 300 ms, when a renderer is chosen, it is applied, and the current
                        // song is sent to the service with "play" on the main thread; nothing is
                        // sent for local playback or an empty queue.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(() -> {
                            try {
                                Thread.sleep(300);
                                if (UIHelper.mDevTmp != null) {
                                    UIHelper.setMediaRenderer(context.mContext, UIHelper.mDevTmp);
                                    // The current song goes to the chosen renderer.
                                    if (mList.size() > 0)
                                        context.runOnUiThread(() -> {
                                            startService(new Intent(context, MusicService.class).putExtra("play", "play").putExtra("id", id));
                                            music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
                                        });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                        executorService.shutdown();
                    })
                    .setNeutralButton(R.string.music_play_dlna_refresh,
                            (dialog, which) -> showDialog()
                    )
                    .setNegativeButton(R.string.app_exit_negative, null)
                    .create().show();
        } catch (Exception e) {
            JLog.e(e.getMessage());
        }
    }

    /**
     * Receives message 1 from the renderer picker to clear the elapsed time and seek bar after
     * local playback stops.
     */
    @SuppressLint("HandlerLeak")
    Handler dlnaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                music_play_start_time.setText("00:00");
                music_seekBar.setProgress(0);
            }
        }
    };

    /**
     * Keeps the first device for each friendly name. Example: names [A, B, A, C, B]; i = 0 removes
     * the A at index 2 giving [A, B, C, B], i = 1 removes the last B giving [A, B, C], and the
     * loop ends.
     */
    private void removeDuplicate(ArrayList<Device> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getFriendlyName().equals(list.get(i).getFriendlyName())) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * Formats a length as mm:ss. Values below 1000 are taken as seconds and scaled up, others as
     * milliseconds. Examples: 245000 and 245 both give "04:05"; 3725000 gives 3725 s, 62 minutes,
     * shown as "02:05" because minutes wrap at 60.
     */
    @SuppressLint("DefaultLocale")
    public String toTime(int time) {

        int msecondTime = time;
        if (time < 1000) {
            msecondTime = time * 1000;
        }
        msecondTime = msecondTime / 1000;
        int minute = msecondTime / 60;
        int second = msecondTime % 60;

        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Formats positions for the seek bar labels and renderer seeks, using Utils' own format.
     */
    public String toTimes(int time) {
        return Utils.toTimes(time);
    }

    /**
     * Re-encodes the cover as JPEG at quality 100 and decodes it with inSampleSize 150, which
     * BitmapFactory rounds down to 128; a 512 x 512 cover becomes about 4 x 4 pixels, and that
     * tiny bitmap is then stretched as the screen background.
     */
    public Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = 150;// 设置缩放比例
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     * 
     * @param oldBitmap 要转换的图片
     * @return 高斯模糊后的图片
     */
    private Bitmap blurImageAmeliorate1(Bitmap oldBitmap) {
        long start = System.currentTimeMillis();
        // 高斯矩阵
        int[] gauss = new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1};

        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        Bitmap newBitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.RGB_565);

        int pixR;
        int pixG;
        int pixB;

        int pixColor;

        int newR;
        int newG;
        int newB;

        int delta = 10; // 值越小图片会越亮，越大则越暗

        int idx;
        int[] pixels = new int[width * height];

        oldBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 1, length = height - 1; i < length; i++) {
            for (int k = 1, len = width - 1; k < len; k++) {
                idx = 0;
                newR = 0;
                newG = 0;
                newB = 0;
                for (int m = -1; m <= 1; m++) {
                    for (int n = -1; n <= 1; n++) {
                        pixColor = pixels[(i + m) * width + k + n];
                        pixR = Color.red(pixColor);
                        pixG = Color.green(pixColor);
                        pixB = Color.blue(pixColor);

                        newR = newR + pixR * gauss[idx];
                        newG = newG + pixG * gauss[idx];
                        newB = newB + pixB * gauss[idx];
                        idx++;
                    }
                }

                newR /= delta;
                newG /= delta;
                newB /= delta;

                newR = Math.min(255, Math.max(0, newR));
                newG = Math.min(255, Math.max(0, newG));
                newB = Math.min(255, Math.max(0, newB));

                pixels[i * width + k] = Color.argb(255, newR, newG, newB);

                newR = 0;
                newG = 0;
                newB = 0;
            }
        }

        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        long end = System.currentTimeMillis();
        return newBitmap;
    }


    /**
     * Tags each song with the upper-case first pinyin letter of its title, or "#" when that is not
     * A to Z, and returns them in a new list in the same order for sorting. The Music objects
     * themselves are changed, not copied. Example: a title whose pinyin starts with "z" gets "Z";
     * a title starting with a digit gets "#".
     */
    @SuppressLint("DefaultLocale")
    private List<Music> filledData(List<Music> date) {
        List<Music> mSortList = new ArrayList<Music>();

        for (int i = 0; i < date.size(); i++) {
            Music music = date.get(i);
            String pinyin = characterParser.getSelling(music.getTitle());
            // An empty pinyin string yields an empty sort string, which fails the letter test and
            // so becomes "#".
            String sortString = pinyin.equals("") ? "" : pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                music.setSortLetters(sortString.toUpperCase());
            } else {
                music.setSortLetters("#");
            }
            mSortList.add(music);
        }
        return mSortList;
    }

    /**
     * Recursively scans a directory and appends every readable .mp3 or .MP3 file with an ID3v2 tag
     * to list_b; it runs on musicAsyc's background thread. A file with a .mp3 name that fails to
     * read is only logged and skipped.
     */
    public void getFiles(File file) {
        @SuppressLint("SdCardPath")
        File[] fileArray = file.listFiles();
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++) {
                File f = fileArray[i];
                // Hidden or unreadable directories are not descended into; they fall to the file
                // branch, where the name test decides whether they are read.
                if (f.isDirectory() && !f.isHidden() && f.canRead()) {
                    getFiles(f);
                } else {
                    String fileName = fileArray[i].getName();
                    if (fileName.endsWith(".mp3") || fileName.endsWith(".MP3")) {
                        String[] fileNames = fileName.split("\\.");
                        String path = fileArray[i].getParentFile().toString();

                        @SuppressWarnings("resource")
                        File fs = new File(fileArray[i].toString());
                        try {
                            MP3File mp3File = (MP3File) AudioFileIO.read(fs);  //创建MP3File对象
                            MP3AudioHeader header = mp3File.getMP3AudioHeader();
                            JLog.i(header.toString());
                            // Files with only an older tag, or none at all, are skipped entirely.
                            if (mp3File.hasID3v2Tag()) {
                                Tag tag = mp3File.getTag();
                                Music music = new Music();

                                // Empty tag fields fall back to localized resource strings; the
                                // artist also falls back when it equals the literal placeholder
                                // artist text.
                                String name = !(tag.getFirst(FieldKey.TITLE)).equals("") ? (tag.getFirst(FieldKey.TITLE)) : (getText(R.string.music_play_weizhigequ) + "");
                                music.setTitle(name);
                                String sing = (!(tag.getFirst(FieldKey.ARTIST)).equals("") && !(tag.getFirst(FieldKey.ARTIST)).equals("未知艺术家")) ? (tag.getFirst(FieldKey.ARTIST)) : (getText(R.string.music_play_weizhigeshou) + "");
                                music.setSinger(sing);
                                String album = !(tag.getFirst(FieldKey.ALBUM)).equals("") ? (tag.getFirst(FieldKey.ALBUM)) : (getText(R.string.music_play_weizhizhuanji) + "");
                                music.setAlbum(album);
                                // A track length below 1000 is taken as seconds and scaled by
                                // 1000, which matches the rule toTime uses when it formats the
                                // value.
                                long time = Long.parseLong(header.getTrackLength() + "");
                                if (time < 1000) {
                                    time = time * 1000;
                                }
                                music.setTime(time);
                                music.setUrl(fileArray[i].toString());
                                music.setSize(0);
                                music.setName(tag.getFirst(FieldKey.TITLE));
                                list_b.add(music);
                                JLog.i(list_b + "123");
                            }
                        } catch (CannotReadException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (TagException e) {
                            e.printStackTrace();
                        } catch (ReadOnlyFileException e) {
                            e.printStackTrace();
                        } catch (InvalidAudioFrameException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows automatic track changes: on each completion broadcast it adopts MusicService._id as
     * id and redraws the song details and art. It does nothing while the service list is empty.
     */
    private class MyCompletionListner extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicService.mList.size() == 0) {
                return;
            }
            Music music = MusicService.mList.get(MusicService._id);
            id = MusicService._id;
            music_play_song.setText(music.getTitle());
            if (music.getSinger().contains("未知艺术家")) {
                music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
            } else {
                music_play_singer.setText(music.getSinger());
            }
            music_play_album.setText(music.getAlbum());
            music_play_end_time.setText(toTime((int) music.getTime()));
            Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);

            if (deshu != null) {
                music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                Bitmap bp = compressImage(deshu);
                @SuppressWarnings("deprecation")
                BitmapDrawable bd = new BitmapDrawable(bp);
                music_play_bg.setBackgroundDrawable(bd);
            } else {
                music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
            }


        }
    }

    /**
     * Waits 100 ms off the main thread and then posts message 2, which makes the handler re-enable
     * the transport buttons.
     */
    public class onclikThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(100);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Turns progress broadcasts into the elapsed-time label and a 0 to 100 seek bar value; nothing
     * happens while the local queue is empty.
     */
    public class SeekBarProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mList.size() > 0) {

                UMusicDlnaService dlnaService = UMusicDlnaService
                        .getInstance(getApplicationContext());

                // With a renderer, the length comes from the service's current song and the
                // position from the intent. Example: position 60000 of a 240000 length gives 25; a
                // zero length gives 0 instead of dividing.
                if (dlnaService.getMediaRenderer() != null) {

                    int total = (int) MusicService.mList.get(MusicService._id).getTime();
                    int position = intent.getIntExtra("position", 0);
                    int number = total == 0 ? 0 : (position * 100) / total;

                    music_play_start_time.setText(toTimes(position));

                    music_seekBar.setProgress(number);
                    music_seekBar.invalidate();
                } else {

                    // For local playback both values come from the intent. Example: position 30000
                    // of total 120000 gives 25; a total of 0 leaves the label and the bar
                    // untouched.
                    int position = intent.getIntExtra("position", 0);
                    int total = intent.getIntExtra("total", 0);
                    int number = 0;
                    if (total != 0) {
                        number = (position * 100) / total;

                        music_play_start_time.setText(toTimes(position));

                        music_seekBar.setProgress(number);
                        music_seekBar.invalidate();
                    }

                    // A total below 2 makes the receiver redraw the song details from the
                    // service's current index on every such broadcast, keeping id in step with the
                    // service.
                    if (total < 2) {
                        Music music = MusicService.mList.get(MusicService._id);
                        id = MusicService._id;
                        music_play_song.setText(music.getTitle());
                        if (music.getSinger().contains("未知艺术家")) {
                            music_play_singer.setText(getString(R.string.music_play_weizhigeshou));
                        } else {
                            music_play_singer.setText(music.getSinger());
                        }
                        music_play_album.setText(music.getAlbum());
                        music_play_end_time.setText(toTime((int) music.getTime()));
                        Bitmap deshu = MusicList.getAlbumBitmap(MusicPlayActivity.this, music.getUrl(), 1);

                        if (deshu != null) {
                            music_play_songs_img.setImageBitmap(RoundImage.toRoundBitmap(deshu));
                            Bitmap bp = compressImage(deshu);
                            @SuppressWarnings("deprecation")
                            BitmapDrawable bd = new BitmapDrawable(bp);
                            music_play_bg.setBackgroundDrawable(bd);
                        } else {
                            music_play_songs_img.setImageResource(R.drawable.icon_music_img_default);
                            music_play_bg.setBackgroundResource(R.drawable.icon_music_bg);
                        }

                    }

                }

            }
        }
    }

    /**
     * Each renderer callback replaces the shared device list with the service's current one.
     */
    @Override
    public void deviceAdded(Device s_device) {
        updateDeviceList();
    }

    @Override
    public void deviceRemoved(Device s_device) {
        updateDeviceList();
    }

    @Override
    public void deviceUpdated(Device s_device) {
        updateDeviceList();
    }

    /**
     * The list is stored as returned, without de-duplication; showDialog cleans it each time the
     * picker opens.
     */
    public void updateDeviceList() {
        UIHelper.mDevDatas = UMusicDlnaService.getInstance(mContext)
                .getDevicesList();
    }

    /**
     * Imports songs into the database behind a progress dialog: it uses list_b when MusicList
     * found songs, and otherwise scans external storage with getFiles first. On success it
     * rebuilds and re-sorts the queue and redraws through initSongs.
     */
    private class musicAsyc extends AsyncTask<Object, Object, Object> {
        int count = 0;

        @Override
        protected Object doInBackground(Object... params) {

            if (list_b.size() > 0) {
                count = sMusic.insertMusic(list_b);

            } else {
                list_b.clear();
                File fileP = Environment.getExternalStorageDirectory();
                MusicPlayActivity.this.getFiles(fileP);

                count = sMusic.insertMusic(list_b);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            dialog.dismiss();

            // Only a return value of 1 from insertMusic counts as success; any other value
            // dismisses the dialog with no toast and no reload.
            if (count == 1) {
                JToast.showShort(getApplicationContext(), getText(R.string.music_dialog_success) + "");
                mList.clear();
                mList = filledData(sMusic.queryMusics());
                Collections.sort(mList, pinyinComparator);
                if (mList.size() > 0) {
                    // initSongs disabled the transport buttons when the library was empty; this
                    // thread's message re-enables them about 100 ms after initSongs attaches its
                    // listeners.
                    new MusicPlayActivity.onclikThread().start();
                }
                initSongs();
            }
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is made non-cancelable, so it stays until onPostExecute
            // dismisses it.
            dialog = ProgressDialog
                    .show(MusicPlayActivity.this, null, getText(R.string.app_check) + "", true, true);
            dialog.setCancelable(false);
            super.onPreExecute();

        }
    }

    /**
     * Shared by musicAsyc's onPreExecute and onPostExecute, so the dialog shown before the import
     * is the one dismissed after it.
     */
    ProgressDialog dialog = null;


    /**
     * Runs internetAvailable on a background thread. On success it hides the offline notice and
     * re-checks the update tip; on failure it shows the notice and hides the update dot.
     */
    class AsyncNetCheck extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return internetAvailable();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                netStateTip.setVisibility(View.GONE);
                setUpdateTip();
            } else {
                netStateTip.setVisibility(View.VISIBLE);
                update_tip_point.setVisibility(View.GONE);
            }
        }
    }
}
