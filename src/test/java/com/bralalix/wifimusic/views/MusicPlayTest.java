/*
 * Robolectric tests that drive MusicPlayActivity, MusicService and their dialogs together. Each
 * test seeds songs through SQLiteMusic or writes real mp3 files, opens the player screen and
 * clicks its views. serve() passes every queued startService intent to one ServiceController, so
 * the service handles each command the way it would on a device. The screen and service share
 * their queue and play state through static fields, so reset() clears those fields before each
 * test. Every MediaPlayer the shadows create is recorded, and the newest one counts as the current
 * song.
 */
package com.bralalix.wifimusic.views;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.android.unc.UMusicNativeControllerDelegate;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dialog.MusicAddFavActivity;
import com.bralalix.wifimusic.dialog.MusicBluetoothDialog;
import com.bralalix.wifimusic.dialog.MusicPlaytypeActivity;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.SPUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import standin.HostSetup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player, MusicService and their dialogs on the phone's own output. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every player ShadowMediaPlayer creates, in creation order. Tests compare its size before and
     * after a step to tell whether a song was restarted or moved on, since either one makes a new
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Stays null until serve() sees the first intent. After that the same instance gets every
     * later command, and stop() uses it to join the poll thread.
     */
    private ServiceController<MusicService> service;
    private ActivityController<MusicPlayActivity> screen;

    @Before
    public void reset() {
        // These statics outlive a test in the same JVM, so a queue or play flag left over would
        // leak into the next test.
        MusicPlayActivity.mList = new ArrayList<>();
        MusicPlayActivity.play_id = -1;
        MusicPlayActivity.isPlaying = false;
        MusicService.mList = new ArrayList<>();
        MusicService._id = 0;
        MusicService.playing = false;
        // Every data source reports 3000 ms. This matches the setTime(3000) in library() and the
        // "00:03" end time. Tests that need errors install their own provider.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each player as it is created, so current() and playing() can reach the player
        // the service is using.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // AsyncTask's one serial thread is shared by the JVM's tests; a task left looping by an
        // earlier test would hold this test's tasks back.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void stop() throws InterruptedException {
        // With no service started there is no poll thread to wait for.
        if (service == null) return;
        // isRun is cleared around the join and then set back, because it is static and the next
        // test's service reads the same flag.
        MusicService.isRun = false;
        service.get().thread.join();
        MusicService.isRun = true;
    }

    /**
     * Inserts one row per title, with singer "S" plus the title, album "A" plus the title and 3000
     * ms. It also creates an empty file of that name on external storage, so a test can delete one
     * to make its song's file gone.
     */
    private void library(String... titles) throws Exception {
        List<Music> songs = new ArrayList<>();
        for (String t : titles) {
            Music m = new Music();
            m.setTitle(t);
            m.setSinger("S" + t);
            m.setAlbum("A" + t);
            File f = new File(Environment.getExternalStorageDirectory(), t + ".mp3");
            f.createNewFile();
            m.setUrl(f.getPath());
            m.setTime(3000);
            songs.add(m);
        }
        // Rows go in the given order. The player screen orders its queue by title, so ("Banana",
        // "Apple", "Cherry") opens on Apple.
        new SQLiteMusic(app).insertMusic(songs);
    }

    /** Hands the screens' startService calls to the one MusicService, as Android does. */
    private void serve() {
        // Drains the whole queue of started services, because one click can start the service more
        // than once.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                // The first intent builds and creates the service. Later intents only reach
                // startCommand, so state such as the poll thread is never duplicated.
                service = Robolectric.buildService(MusicService.class, i).create();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, MusicService.class);
                // Listing MusicService as a running service lets code that asks ActivityManager
                // which services are running see it.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
            }
            // Every intent, including the first, reaches the service as a start command, with
            // flags 0 and start id 1.
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        // Serving after each click lets assertions see the service's reply to that click.
        serve();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private MediaPlayer current() {
        // Throws if no player has been created yet, so callers use it only after something has
        // started playing.
        return players.get(players.size() - 1);
    }

    private String playing() {
        // Reduces the current player's source to a file name, for example "Banana.mp3".
        return new File(shadowOf(current()).getSourceUri().getPath()).getName();
    }

    private int icon(int id) {
        // Compares the drawable resource an ImageView was created from, which is how play, pause
        // and mode icons are told apart.
        return shadowOf(((ImageView) screen.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** MusicService mirrors the player's state into "playing" every 500 ms. */
    private void awaitPlaying() throws InterruptedException {
        // Waits at most 50 pumps of 100 ms and returns quietly if the flag never turns true. Tests
        // that depend on the flag call this before the step that reads it.
        for (int i = 0; i < 50 && !MusicService.playing; i++) HostSetup.pump(100);
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the screen's first
        // startService is already queued.
        screen = Robolectric.buildActivity(MusicPlayActivity.class).setup();
    }

    @Test
    public void playPauseNextPreviousAndSeek() throws Exception {
        library("Banana", "Apple", "Cherry");
        open();
        // The screen opens on the first title in title order, even though Apple was inserted
        // second.
        assertEquals("Apple", text(R.id.music_play_song));
        click(R.id.music_play_xia);
        assertEquals("Banana.mp3", playing());
        assertEquals("Banana", text(R.id.music_play_song));
        assertEquals("SBanana", text(R.id.music_play_singer));
        assertEquals("ABanana", text(R.id.music_play_album));
        // The 3000 ms duration is shown as minutes and seconds.
        assertEquals("00:03", text(R.id.music_play_end_time));
        click(R.id.music_play_shang);
        assertEquals("Apple.mp3", playing());
        click(R.id.music_play_img);
        assertFalse(current().isPlaying());
        assertEquals(R.drawable.icon_music_play_zanting, icon(R.id.music_play_img));
        click(R.id.music_play_img);
        assertTrue(current().isPlaying());
        // Advancing the main looper by 1000 ms moves the shadow player's position to one third of
        // the song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar bar = screen.get().findViewById(R.id.music_seekBar);
        for (int i = 0; i < 50 && bar.getProgress() == 0; i++) HostSetup.pump(100); // MusicService's 500 ms poll
        assertEquals("00:01", text(R.id.music_play_start_time));
        // At 1000 of 3000 ms the bar reads 1000 * 100 / 3000 = 33. The tolerance of 1 allows for
        // rounding.
        assertEquals(33, bar.getProgress(), 1.0);
        awaitPlaying();

        UMusicDlnaService dlna = UMusicDlnaService.getInstance(app);
        // UMusicDlnaService is a singleton, so its control point is saved here and put back in the
        // finally block, so later tests see the same state.
        Object was = ReflectionHelpers.getField(dlna, "mControlPoint");
        ReflectionHelpers.setField(dlna, "mControlPoint", new UMusicNativeControllerDelegate()); // the stack is up, no renderer
        try {
            SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
            l.onStartTrackingTouch(bar);
            // Progress 50 of 100 on a 3000 ms song asks for a seek to 50 * 3000 / 100 = 1500 ms.
            bar.setProgress(50);
            l.onStopTrackingTouch(bar);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1500, current().getCurrentPosition(), 50.0);
            // After all the clicks and the seek, the activity holds exactly one receiver for the
            // progress action. Each extra registration would get every progress broadcast again.
            assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                    .filter(w -> w.getIntentFilter().hasAction("com.bralalix.wifimusic.views.progress")).count());
        } finally {
            ReflectionHelpers.setField(dlna, "mControlPoint", was);
        }
    }

    @Test
    public void previousAtTheStartOfAQueueStaysInTheQueue() throws Exception {
        library("Apple", "Banana", "Cherry");
        // The stored library is Apple, Banana and Cherry, and dropping the first leaves a two-song
        // queue, Banana then Cherry.
        List<Music> album = new SQLiteMusic(app).queryMusics();
        album.remove(0);
        open();
        MusicPlayActivity.mList = album; // as a singer's or album's list hands it over
        MusicPlayActivity.play_id = 0;
        // Pausing and resuming makes the screen read the new list and play_id and ask the service
        // to play them. serve() then delivers that request.
        screen.pause().resume();
        serve();
        assertEquals("Banana.mp3", playing());
        open(); // again, as from the notification
        // Going back from Banana, the first song of this queue, wraps to Cherry at its end rather
        // than to Apple from the full library.
        click(R.id.music_play_shang);
        assertEquals("Cherry.mp3", playing());
        assertEquals("Cherry", text(R.id.music_play_song));
    }

    @Test
    public void nextAndPreviousGoPastASongWhoseFileIsGone() throws Exception {
        library("Apple", "Banana", "Cherry");
        open();
        // Only the file goes. The database row and the queue entry for Banana stay.
        new File(Environment.getExternalStorageDirectory(), "Banana.mp3").delete();
        // Going forward from Apple skips Banana's missing file and lands on Cherry. Going back
        // from Cherry skips it again and lands on Apple.
        click(R.id.music_play_xia);
        assertEquals("Cherry.mp3", playing());
        assertEquals("Cherry", text(R.id.music_play_song));
        click(R.id.music_play_shang);
        assertEquals("Apple.mp3", playing());
        assertEquals("Apple", text(R.id.music_play_song));
        // Repeat-one on a gone file, then no file left at all: the buttons still return.
        new File(Environment.getExternalStorageDirectory(), "Apple.mp3").delete();
        SPUtils.putInt("play_type", 2);
        click(R.id.music_play_xia);
        click(R.id.music_play_shang);
        new File(Environment.getExternalStorageDirectory(), "Cherry.mp3").delete();
        SPUtils.putInt("play_type", 1);
        click(R.id.music_play_xia);
        click(R.id.music_play_shang);
    }

    @Test
    public void aSecondSongChosenFromTheQueueAlreadyPlayingIsPlayed() throws Exception {
        library("Apple", "Banana", "Cherry");
        open();
        MusicPlayActivity.play_id = 0;
        screen.pause().resume();
        serve();
        // play_id changes while mList is the same object.
        MusicPlayActivity.play_id = 2; // the same list object is handed over again
        screen.pause().resume();
        serve();
        assertEquals("Cherry.mp3", playing());
        // Handing the list over again must not add its entries to the service's queue a second
        // time.
        assertEquals(3, MusicService.mList.size());
    }

    @Test
    public void aSongThatFailsMovesOnOrShowsPaused() throws Exception {
        library("Apple", "Banana", "Cherry");
        File apple = new File(Environment.getExternalStorageDirectory(), "Apple.mp3");
        File cherry = new File(Environment.getExternalStorageDirectory(), "Cherry.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            // Only Apple gets an error, scheduled 500 ms into playback. Every other song plays
            // normally for 3000 ms.
            if (ds.equals(DataSource.toDataSource(apple.getPath()))) info.scheduleErrorAtOffset(500, 1, 0);
            return info;
        });
        // Setting Cherry as a data source throws, so Cherry can never start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cherry.getPath()), new IOException("bad file"));
        open();
        click(R.id.music_play_img);
        int before = players.size();
        // Once the error fires, the service moves on to Banana and creates exactly one new player
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Banana.mp3", playing());
        assertEquals(before + 1, players.size());
        // Moving to Cherry fails at once. The notification still names Cherry, shows the
        // icon_notifi_zanting1 drawable and does not move past it.
        click(R.id.music_play_xia);
        assertEquals("Cherry", ((TextView) notification().findViewById(R.id.notifi_title)).getText().toString());
        assertEquals(R.drawable.icon_notifi_zanting1, shadowOf(((ImageView) notification().findViewById(R.id.notifi_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void atTheEndTheNextSongStartsAndThePlayerFollows() throws Exception {
        library("Apple", "Banana");
        open();
        click(R.id.music_play_img);
        // 3100 ms is just past the 3000 ms duration, so the player completes and the next song
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Banana.mp3", playing());
        assertEquals("Banana", text(R.id.music_play_song));
        // With two songs, completing the last one wraps back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Apple.mp3", playing());
        assertEquals("Apple", text(R.id.music_play_song));
    }

    @Test
    public void repeatOneChosenInThePickerRepeatsTheSong() throws Exception {
        library("Apple", "Banana");
        open();
        click(R.id.music_play_xunhuang);
        Intent next = shadowOf(app).getNextStartedActivity();
        MusicPlaytypeActivity picker = Robolectric.buildActivity(MusicPlaytypeActivity.class, next).setup().get();
        // Picking music_dangqu stores the new mode and closes the picker.
        picker.findViewById(R.id.music_dangqu).performClick();
        assertTrue(picker.isFinishing());
        // The player screen reads the mode again when it resumes, which changes the xunhuang icon.
        screen.pause().resume();
        assertEquals(R.drawable.icon_music_play_danxun, icon(R.id.music_play_xunhuang));
        click(R.id.music_play_img);
        int before = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Completing the song creates exactly one new player, and it plays the same file again.
        assertEquals(before + 1, players.size());
        assertEquals("Apple.mp3", playing());
        // Under this mode, music_play_xia also stays on Apple.
        click(R.id.music_play_xia);
        assertEquals("Apple.mp3", playing());
    }

    @Test
    public void theHeartAddsTheSongToAFolderAndRemovesIt() throws Exception {
        library("Apple");
        SQLiteMusic db = new SQLiteMusic(app);
        // Creates the single folder that becomes row 0 of the add dialog's list.
        db.insetMusicType("Mine");
        open();
        assertEquals(R.drawable.icon_music_play_fav, icon(R.id.music_play_fav));
        click(R.id.music_play_fav);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The heart opens the add dialog with add_type 0.
        assertEquals(0, next.getIntExtra("add_type", -1));
        MusicAddFavActivity add = Robolectric.buildActivity(MusicAddFavActivity.class, next).setup().get();
        shadowOf((ListView) add.findViewById(R.id.music_add_fav_list)).performItemClick(0);
        // Adding is waited for by polling for the dialog to finish, for up to 50 pumps of 100 ms.
        for (int i = 0; i < 50 && !add.isFinishing(); i++) HostSetup.pump(100);
        assertTrue(db.isMusicFav("Apple"));
        // The heart's icon is only refreshed on resume.
        screen.pause().resume();
        assertEquals(R.drawable.icon_music_play_favs, icon(R.id.music_play_fav));
        // Once the song is already a favourite, the heart removes it directly, with no dialog, and
        // swaps its icon at once.
        click(R.id.music_play_fav);
        assertFalse(db.isMusicFav("Apple"));
        assertEquals(R.drawable.icon_music_play_fav, icon(R.id.music_play_fav));
    }

    private View notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 123 is the id the service posts its notification under. This returns null once that
        // notification is cancelled.
        Notification n = shadowOf(nm).getNotification(123);
        // Turns the notification's RemoteViews into real views so they can be read and clicked.
        return n == null ? null : n.contentView.apply(app, null);
    }

    /**
     * Inflates the notification afresh on every call, so each tap acts on the notification as it
     * stands now.
     */
    private void tap(int id) {
        notification().findViewById(id).performClick();
        // Runs the main looper so whatever the click sends is handled. serve() then delivers any
        // service start that follows.
        shadowOf(Looper.getMainLooper()).idle();
        serve();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsAct() throws Exception {
        library("Apple", "Banana");
        open();
        click(R.id.music_play_img);
        assertEquals("Apple", ((TextView) notification().findViewById(R.id.notifi_title)).getText().toString());
        assertEquals("SApple", ((TextView) notification().findViewById(R.id.notifi_text)).getText().toString());
        tap(R.id.notifi_next);
        assertEquals("Banana.mp3", playing());
        assertEquals("Banana", ((TextView) notification().findViewById(R.id.notifi_title)).getText().toString());
        awaitPlaying();
        // Pausing from the notification also changes the player screen's play icon.
        tap(R.id.notifi_play);
        assertFalse(current().isPlaying());
        assertEquals(R.drawable.icon_music_play_zanting, icon(R.id.music_play_img));
        tap(R.id.notifi_play);
        assertTrue(current().isPlaying());
        // The notifi_close button both stops playback and removes the notification.
        tap(R.id.notifi_close);
        assertFalse(current().isPlaying());
        assertNull(notification());
    }

    @Test
    public void afterALocalStopTheNotificationsPlayButtonActsAndTheServiceEndsItsPoll() throws Exception {
        library("Apple");
        open();
        click(R.id.music_play_img);
        awaitPlaying();
        // Inflated before the stop, so its play button is the one that was shown while the song
        // was playing.
        View shown = notification();
        app.startService(new Intent(app, MusicService.class).putExtra("play", "stop"));
        serve();
        shown.findViewById(R.id.notifi_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a stop, pressing that old play button leaves no notification posted.
        assertNull(notification());
        Thread poll = service.get().thread;
        service.destroy();
        // Clearing the field makes stop() skip the join for a service that is already destroyed.
        service = null;
        // Destroying the service must end its poll thread within two seconds.
        poll.join(2000);
        assertFalse(poll.isAlive());
    }

    @Test
    public void bluetoothDialogTurnsBluetoothOffOrOpensItsSettings() throws Exception {
        SPUtils.putInt("SAVE_NETWORK_TYPE", 33);
        SPUtils.putBoolean("STR_BLUETOOTH_LAST_NAME_STATE", true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        open();
        // With these stored settings and Bluetooth on, the screen hides the DLNA button.
        assertEquals(View.GONE, screen.get().findViewById(R.id.music_play_dlna).getVisibility());
        screen.get().findViewById(R.id.music_play_bluetooth).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        MusicBluetoothDialog d = Robolectric.buildActivity(MusicBluetoothDialog.class, next).setup().get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.music_bluetooth_img_lanya).getVisibility());
        // music_benji turns the adapter off, stores false for the saved Bluetooth state and closes
        // the dialog.
        d.findViewById(R.id.music_benji).performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(SPUtils.getBoolean("STR_BLUETOOTH_LAST_NAME_STATE", true));
        assertTrue(d.isFinishing());
        // A fresh dialog is built from the same intent, because the first one has finished.
        d = Robolectric.buildActivity(MusicBluetoothDialog.class, next).setup().get();
        d.findViewById(R.id.music_lanya).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(d.isFinishing());
    }

    private void call(int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the shadow's call state changes. The broadcast tells the app's listener to read it
        // again.
        shadowOf(tm).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The pause or resume that follows can start the service, so serve() delivers it.
        serve();
    }

    @Test
    public void aRingingCallPausesAndIdleResumes() throws Exception {
        library("Apple");
        open();
        click(R.id.music_play_img);
        awaitPlaying();
        // A ringing call pauses the current player. Going back to idle starts it again.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(current().isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(current().isPlaying());
    }

    private static File mp3(String name, String title) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz
        // Only the first three header bytes are set. The rest of each frame stays zero.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 77 frames of 417 bytes give a file that jaudiotagger reads as 2000 ms, the duration
            // the scan tests expect.
            for (int i = 0; i < 77; i++) out.write(frame); // 2 s
        }
        // A null title leaves the file untagged. The tests use this for a file the library scan
        // skips, or for one named only through MediaStore.
        if (title != null) {
            AudioFile a = AudioFileIO.read(f);
            a.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, title);
            // commit writes the tag back into the file on disk.
            a.commit();
        }
        return f;
    }

    private static List<String> titles(List<Music> songs) {
        return songs.stream().map(Music::getTitle).collect(Collectors.toList());
    }

    @Test
    public void anEmptyLibraryOffersAScanThatListsTheTaggedSongsByPinyin() throws Exception {
        mp3("one.mp3", "Zebra");
        mp3("two.mp3", "\u7231"); // ai
        mp3("three.mp3", null);
        open();
        // An empty library opens a dialog. Its negative button starts the scan of the mp3 files on
        // storage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits up to 100 pumps of 100 ms for the scan to fill the queue.
        for (int i = 0; i < 100 && MusicPlayActivity.mList.isEmpty(); i++) HostSetup.pump(100);
        // The untagged three.mp3 is left out. The two tagged titles come back ordered by pinyin,
        // so the Chinese title comes before "Zebra".
        assertEquals(Arrays.asList("\u7231", "Zebra"), titles(MusicPlayActivity.mList));
        assertEquals("\u7231", text(R.id.music_play_song));
        // The duration comes from the file itself, as 2000 ms.
        assertEquals(2000, MusicPlayActivity.mList.get(0).getTime());
    }

    /** MediaStore's audio rows, as the phone's media scanner would hold them. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. Its values must follow the order
         * and length of the projection the scan asks for, or MatrixCursor.addRow throws.
         */
        static Object[] row;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(row);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theLibraryScanStoresMillisecondsAndHandsOnASortedQueue() throws Exception {
        library("Kiwi");
        File moon = mp3("moon.mp3", null);
        mp3("apple.mp3", "Apple");
        // moon.mp3 has no tag, so its title and its 4000 ms come only from this row, not from the
        // file's own 2000 ms.
        MediaStoreRows.row = new Object[]{"Moon", "Singer", "Album", moon.getPath(), 4000L, moon.length(), "moon.mp3"};
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        MusicAllActivity all = Robolectric.buildActivity(MusicAllActivity.class).setup().get();
        // Waits for the loading layout to hide before pressing the scan button.
        for (int i = 0; i < 50 && all.findViewById(R.id.music_all_layout_load).isShown(); i++) HostSetup.pump(100);
        all.findViewById(R.id.music_all_saomiao).performClick();
        for (int i = 0; i < 100 && MusicPlayActivity.mList.size() < 3; i++) HostSetup.pump(100);
        List<Music> stored = new SQLiteMusic(app).queryMusics();
        // The database keeps insertion order: the existing Kiwi first, then the MediaStore song,
        // then the tagged file.
        assertEquals(Arrays.asList("Kiwi", "Moon", "Apple"), titles(stored));
        // The MediaStore row's 4000 is stored as it is, while the tagged file gets the 2000 ms
        // read from its frames.
        assertEquals(4000, stored.get(1).getTime());
        assertEquals(2000, stored.get(2).getTime());
        // The queue handed to the player is the same three songs sorted by title.
        assertEquals(Arrays.asList("Apple", "Kiwi", "Moon"), titles(MusicPlayActivity.mList));
    }
}
