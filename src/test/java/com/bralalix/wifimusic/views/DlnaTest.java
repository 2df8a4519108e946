/*
 * Drives the player screen against two renderers on the local network and checks where each
 * command ends up. Robolectric only records started services, so run() hands every recorded intent
 * to one MusicService that it creates on first use. MusicService, UIHelper and UMusicDlnaService
 * keep static state, so reset() clears it before and after each test. A typical test calls open()
 * to seed the library and open the player, then picker()/choose() to pick a speaker, then await()
 * to poll the renderer until it reports the expected state.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.HostSetup;
import standin.Renderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing on a speaker over DLNA, through the player, MusicService, UMusicDlnaService and the delegate. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer Robolectric creates is added here by the create listener, so a test can
     * count local players and check that they are paused.
     */
    private final List<MediaPlayer> phone = new ArrayList<>();
    /**
     * URL-encoded paths of Alpha, Beta and Gamma in library order. Assertions compare them with
     * the end of the renderer's current uri.
     */
    private final List<String> songs = new ArrayList<>();
    private Renderer kitchen, bedroom;
    private MusicService service;
    private MusicPlayActivity player;

    @Before
    public void start() throws Exception {
        // Runs first as well as in stop(), so static state left by another test class cannot leak
        // into this one.
        reset();
        HostSetup.wifi("HomeNet");
        kitchen = new Renderer("127.0.6.1", "Kitchen").start();
        bedroom = new Renderer("127.0.6.2", "Bedroom").start();
        // Every local media reports 200000 ms, which matches the length stored for Beta and Gamma
        // in the library.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> phone.add(mp));
        // AsyncTasks (every DLNA command) run one at a time as on a phone, but not behind a task an
        // earlier test's screen left running (Dev921Activity's scan poll never ends without its speaker).
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void stop() throws Exception {
        kitchen.stop();
        bedroom.stop();
        // The flag is cleared while 700 ms is pumped, then set back, so the next test starts with
        // it true.
        MusicService.isRun = false;
        run(700);
        MusicService.isRun = true;
        if (service != null)
            service.onDestroy(); // its DLNA watcher ends too, before the next test's speakers come
        reset();
    }

    /**
     * Puts the static DLNA flags back to their starting values. dlna_playing starts true, while
     * playing starts false.
     */
    private void reset() {
        UIHelper.mDevTmp = null;
        UMusicDlnaService.getInstance(app).setMediaRenderer(null);
        MusicService.dlna_isplay = false;
        MusicService.dlna_playing = true;
        MusicService.playing = false;
    }

    /** Alpha (of the length given, in ms), Beta and Gamma in the library; the player open on Alpha. */
    private void open(long alpha) throws Exception {
        List<Music> list = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            // Real files are needed so each path exists. The 8192 zero bytes are never decoded,
            // because the media info provider supplies the duration.
            File f = File.createTempFile(title + " song", ".mp3");
            f.deleteOnExit();
            Files.write(f.toPath(), new byte[8192]);
            Music m = new Music();
            m.setTitle(title);
            m.setSinger("Singer");
            m.setAlbum("Album");
            m.setUrl(f.getPath());
            // Only Alpha gets the given length. For example, open(4000) makes Alpha end after 4 s,
            // which the end-of-track test relies on.
            m.setTime(list.isEmpty() ? alpha : 200000);
            list.add(m);
            songs.add(URLEncoder.encode(f.getPath(), "utf-8"));
        }
        // The songs are stored before the activity is built, so the player finds them when it
        // loads during setup().
        SQLiteMusic db = new SQLiteMusic(app);
        db.insertMusic(list);
        db.close();
        player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
    }

    /** Lets time pass; the service commands the app sends reach MusicService, as the system hands them on. */
    private void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while pumps at least once, even for a zero duration.
        do {
            HostSetup.pump(20);
            // Drains every recorded startService intent in order. The service is built lazily, so
            // all commands in a test reach the same instance, and stop() can destroy it.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null)
                    service = Robolectric.buildService(MusicService.class).create().get();
                service.onStartCommand(i, 0, 1);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms of pumping each, then asserts, so a timeout fails
        // with the condition still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            run(50);
        assertTrue(done.getAsBoolean());
    }

    /** Opens the DLNA picker and refreshes it once the speakers have answered. */
    private AlertDialog picker() throws Exception {
        player.findViewById(R.id.music_play_dlna).performClick();
        // The dialog opens before discovery finishes. Waiting for both renderers and then pressing
        // the neutral button rebuilds the dialog, so the latest dialog holds the rows.
        await(() -> UMusicDlnaService.getInstance(app).getDevicesList().size() >= 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        run(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<CharSequence> choose(String name) throws Exception {
        return choose(picker(), name);
    }

    /** Chooses the row named in the picker. */
    private List<CharSequence> choose(AlertDialog picker, String name) throws Exception {
        List<CharSequence> rows = Arrays.asList(shadowOf(picker).getItems());
        // indexOf gives -1 for a name that is not listed.
        shadowOf(picker).clickOnItem(rows.indexOf(name));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 500 ms lets the AsyncTasks started by the confirmation send their commands.
        run(500);
        return rows;
    }

    private void playOnKitchen(long alpha) throws Exception {
        open(alpha);
        choose("Kitchen");
        await(() -> kitchen.state().equals("PLAYING"));
    }

    @Test
    public void thePickerListsTheSpeakersAndChoosingOneSendsTheSongThere() throws Exception {
        open(200000);
        // Local playback is started first, so switching to a speaker has a phone player to pause.
        player.findViewById(R.id.music_play_img).performClick();
        await(() -> phone.size() == 1 && MusicService.playing);
        String local = player.getString(R.string.music_flipper_local_paly);
        // The rows are compared as a set because their order is not fixed. The local-playback row
        // is listed alongside the two speakers.
        assertEquals(new HashSet<>(Arrays.asList("Kitchen", "Bedroom", local)), new HashSet<>(choose("Kitchen")));
        await(() -> kitchen.state().equals("PLAYING"));
        assertTrue(kitchen.uri.endsWith(songs.get(0)));
        assertEquals(200000, kitchen.duration);
        assertFalse(phone.get(0).isPlaying());
        choose("Bedroom");
        await(() -> bedroom.state().equals("PLAYING"));
        assertEquals(kitchen.uri, bedroom.uri);
        // Moving to the second speaker sends it the same song and pauses the first speaker rather
        // than stopping it.
        assertEquals("PAUSED_PLAYBACK", kitchen.state());
    }

    @Test
    public void theRowTappedIsTheSpeakerUsedWhenAnotherGoesAwayMeanwhile() throws Exception {
        open(200000);
        AlertDialog picker = picker();
        // The test stops whichever speaker is listed first while the dialog stays open. The row it
        // then taps can sit at a different index in the shrunken device list, and the test checks
        // that the speaker named by that row is the one used.
        boolean kitchenFirst = shadowOf(picker).getItems()[0].equals("Kitchen");
        Renderer gone = kitchenFirst ? kitchen : bedroom, tapped = kitchenFirst ? bedroom : kitchen;
        gone.stop();
        await(() -> UMusicDlnaService.getInstance(app).getDevicesList().size() == 1);
        choose(picker, tapped.name);
        await(() -> tapped.state().equals("PLAYING"));
    }

    @Test
    public void playPauseNextPreviousAndSeekActOnTheSpeaker() throws Exception {
        playOnKitchen(200000);
        player.findViewById(R.id.music_play_img).performClick();
        await(() -> kitchen.state().equals("PAUSED_PLAYBACK"));
        player.findViewById(R.id.music_play_img).performClick();
        await(() -> kitchen.state().equals("PLAYING"));
        assertTrue(kitchen.uri.endsWith(songs.get(0)));
        player.findViewById(R.id.music_play_xia).performClick();
        await(() -> kitchen.uri.endsWith(songs.get(1)));
        player.findViewById(R.id.music_play_shang).performClick();
        await(() -> kitchen.uri.endsWith(songs.get(0)));
        SeekBar bar = player.findViewById(R.id.music_seekBar);
        // The test expects 50 to land at half of the 200000 ms song, 100000 ms, which reads 01:40.
        // Playback keeps counting up, hence the prefix match on 01:4.
        bar.setProgress(50);
        // setProgress does not fire onStopTrackingTouch, so the test calls it the way lifting a
        // finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TextView elapsed = player.findViewById(R.id.music_play_start_time);
        await(() -> elapsed.getText().toString().startsWith("01:4"));
        assertTrue(kitchen.position() >= 100000);
    }

    @Test
    public void atTheEndOfATrackTheNextOneIsSent() throws Exception {
        // Alpha lasts 4000 ms, so the speaker reaches its end while the test waits for Beta to be
        // sent.
        playOnKitchen(4000);
        await(() -> kitchen.uri.endsWith(songs.get(1)));
        TextView title = player.findViewById(R.id.music_play_song);
        await(() -> title.getText().toString().equals("Beta"));
    }

    @Test
    public void volumeKeysStepTheSpeakersVolume() throws Exception {
        playOnKitchen(200000);
        // Expected steps: 73 goes up to 75 and 75 down to 70, 2 goes down to 0 and no lower, and
        // an unreadable -1 goes up to 1.
        kitchen.volume = 73;
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await(() -> kitchen.volume == 75);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> kitchen.volume == 70);
        kitchen.volume = 2;
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> kitchen.volume == 0);
        kitchen.volume = -1; // the speaker answers no usable level
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await(() -> kitchen.volume == 1);
    }

    @Test
    public void choosingLocalPlaybackPausesTheSpeakerAndPlaysOnThePhone() throws Exception {
        playOnKitchen(200000);
        choose(player.getString(R.string.music_flipper_local_paly));
        // Choosing local playback also clears the selected renderer, so later play presses go to
        // the phone.
        await(() -> kitchen.state().equals("PAUSED_PLAYBACK") && UMusicDlnaService.getInstance(app).getMediaRenderer() == null);
        player.findViewById(R.id.music_play_img).performClick();
        // Size 1 means the single play press created exactly one local player, while the speaker
        // stays paused.
        await(() -> phone.size() == 1 && phone.get(0).isPlaying());
        assertEquals("PAUSED_PLAYBACK", kitchen.state());
    }

    @Test
    public void theNotificationsButtonsActOnTheSpeaker() throws Exception {
        playOnKitchen(200000);
        press("notificationplay");
        await(() -> kitchen.state().equals("PAUSED_PLAYBACK"));
        press("notificationplay");
        await(() -> kitchen.state().equals("PLAYING"));
        press("notificationnext");
        await(() -> kitchen.uri.endsWith(songs.get(1)));
        press("notificationclose");
        await(() -> kitchen.state().equals("PAUSED_PLAYBACK"));
        // Closing from the notification cancels notification 123 as well as pausing the speaker.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123));
    }

    @Test
    public void withThePlayScreenClosedTheNotificationAndServiceStillActOnTheSpeaker() throws Exception {
        playOnKitchen(200000);
        // The static view is cleared, so only the notification and service paths are left to drive
        // the speaker.
        MusicPlayActivity.music_play_img = null; // no play screen in this process
        press("notificationplay");
        await(() -> kitchen.state().equals("PAUSED_PLAYBACK"));
        press("notificationplay");
        await(() -> kitchen.state().equals("PLAYING"));
        // The library holds ids 0 to 2, so "forward" with id 3 is expected to wrap to Alpha and
        // keep playing.
        service.onStartCommand(new Intent().putExtra("play", "forward").putExtra("id", 3), 0, 1); // one past the end
        await(() -> kitchen.uri.endsWith(songs.get(0)) && kitchen.state().equals("PLAYING"));
    }

    @Test
    public void aLaterNextIsNotUndoneByTheEarlierOnesWatcher() throws Exception {
        playOnKitchen(200000);
        UMusicDlnaService dlna = UMusicDlnaService.getInstance(app);
        // Each next is followed by a stop from the speaker's side, which leaves a watcher behind
        // for each of Beta and Gamma.
        for (int song = 1; song <= 2; song++) {
            int s = song;
            press("notificationnext");
            await(() -> kitchen.uri.endsWith(songs.get(s)) && kitchen.state().equals("PLAYING"));
            dlna.stop(); // the speaker's own stop
            await(() -> kitchen.state().equals("STOPPED"));
        }
        // Waits up to 80 × 100 ms, longer than one 6 s watcher period, and checks at every step
        // that Beta's watcher never resends Beta over the later Gamma.
        for (int i = 0; i < 80 && !kitchen.state().equals("PLAYING"); i++) { // the watchers look every 6 s
            run(100);
            assertFalse(kitchen.uri.endsWith(songs.get(1)));
        }
        assertTrue(kitchen.uri.endsWith(songs.get(2)));
    }

    /** Sends the notification button's own PendingIntent. */
    private void press(String button) throws Exception {
        // FLAG_NO_CREATE returns only a PendingIntent that already exists. If the notification
        // never registered this button, the result is null and send() fails the test.
        PendingIntent.getBroadcast(app, 0, new Intent("com.bralalix.wifimusic.views." + button), PendingIntent.FLAG_NO_CREATE).send();
    }
}
