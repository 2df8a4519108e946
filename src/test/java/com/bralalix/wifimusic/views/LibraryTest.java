/*
 * Exercises the music library screens from the player's toolbar through the songs, singers, albums
 * and favourites tabs, against four songs stored in SQLite before each test. Those screens load
 * their lists in AsyncTasks on a real executor, so until() pumps until a condition holds and
 * settle() then idles the main looper so rows are laid out. Most tests move between screens by
 * reading the next started activity and building it with open(). Static hand-overs such as
 * MusicPlayActivity.play_id and mList are reset afterwards and are also how tests check which song
 * was chosen.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.entity.MusicType;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.HostSetup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The music library as a user goes through it, from the player's toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application as the screens, so rows written here are the ones the screens
     * read, and the reverse.
     */
    private final SQLiteMusic db = new SQLiteMusic(app);

    private static Music song(String title, String singer, String album, String url) {
        Music m = new Music();
        m.setTitle(title);
        m.setSinger(singer);
        m.setAlbum(album);
        m.setUrl(url);
        // Every song gets the same length, so nothing depends on duration.
        m.setTime(200000);
        return m;
    }

    @Before
    public void library() {
        // Its own serial executor: a screen of an earlier test may leave a task that never ends on the shared one.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        SPUtils.putInt("play_type", 1);
        // Two singers with two songs each, and one album per singer. Latin and Chinese titles
        // mixed together let the songs tab show its pinyin order.
        db.insertMusic(Arrays.asList(song("Zebra", "Adele", "Hello", "/m/z.mp3"), song("晴天", "周杰伦", "叶惠美", "/m/q.mp3"),
                song("apple", "Adele", "Hello", "/m/a.mp3"), song("Moon", "周杰伦", "叶惠美", "/m/m.mp3")));
    }

    /** Static hand-overs a player would have consumed; the next test class must not get them. */
    @After
    public void handOvers() {
        AppStatus.getInstance().setSongType(0);
        MusicPlayActivity.play_id = -1;
    }

    /** Pumps until the condition holds (AsyncTasks run on real threads), then lays the screens out. */
    private static void until(BooleanSupplier c) throws InterruptedException {
        // Gives up after 400 rounds of 50 ms and asserts, then settles so row() finds laid-out
        // children.
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) HostSetup.pump(50);
        assertTrue(c.getAsBoolean());
        settle();
    }

    private static void settle() {
        // Running the main looper for 200 ms of virtual time carries out posted work, including
        // layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A list once its rows are loaded. */
    private static ListView list(Activity a, int id) throws InterruptedException {
        ListView lv = a.findViewById(id);
        until(() -> lv.getAdapter() != null);
        return lv;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) throws Exception {
        assertNotNull(i);
        // The activity class is looked up by the name in the intent's component, so any started
        // page can be built with its own extras.
        return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<MusicPlayActivity> player;

    /** The player, and the library opened from its toolbar menu. */
    private MusicFlipperActivity openLibrary() throws Exception {
        player = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        Toolbar toolbar = player.get().findViewById(R.id.toolbar_music_play);
        // The menu action starts the library as an activity intent, which next() picks up.
        toolbar.getMenu().performIdentifierAction(R.id.music_menu_library, 0);
        return open(next());
    }

    private static Activity tab(MusicFlipperActivity f, int tab) {
        if (tab != 0) f.findViewById(tab).performClick();
        // Tabs are hosted through the LocalActivityManager, so the current activity is the tab's
        // own screen. A tab id of 0 means the tab already showing.
        return f.getLocalActivityManager().getCurrentActivity();
    }

    private static View row(ListView lv, int pos) {
        // getChildAt counts only visible children, so the list position is shifted by the first
        // visible one. A row off screen gives null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static void click(ListView lv, int pos) {
        lv.performItemClick(row(lv, pos), pos, pos);
    }

    private static List<String> titles(List<Music> list) {
        List<String> t = new ArrayList<>();
        for (Music m : list) t.add(m.getTitle());
        return t;
    }

    /** Long-presses a row and picks the first entry of its context menu. */
    private static void menu(ListView lv, int pos) {
        row(lv, pos).showContextMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
    }

    /** A finger on the screen, as opposed to performClick. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The centre of the view in window coordinates. A real down and up, 50 ms apart, goes
        // through the view's touch handling, which performClick skips.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The box a rebound row shows, as after scrolling it back into view. */
    private static boolean shown(ListView lv, int pos, int box) {
        // Passing null as the recycled view builds a new row, so the box shows what the adapter's
        // data holds, not what the clicked view happens to show.
        return ((CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(box)).isChecked();
    }

    /** Types a folder name and presses the button labelled OK. */
    private static void name(String folder) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText(folder);
        String ok = d.getContext().getString(R.string.app_exit_positive);
        // The OK label may sit on either button, so the test presses whichever button carries it.
        boolean positive = d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(ok);
        d.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
    }

    @Test
    public void songsTabSortsByPinyinJumpsAndPlays() throws Exception {
        MusicAllActivity all = (MusicAllActivity) tab(openLibrary(), 0);
        ListView lv = list(all, R.id.music_all_country_lvcountry);
        // Sorted by pinyin initial with case ignored: a, m, q (晴天) and z.
        assertEquals(Arrays.asList("apple", "Moon", "晴天", "Zebra"), titles(MusicAllActivity.SourceDateList));

        View bar = all.findViewById(R.id.music_all_sidrbar);
        // 16.5/27 of the bar's height is the middle of the seventeenth of 27 equal slots. The list
        // is expected to jump so that row 2, 晴天, is first.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 16.5f / 27, 0));
        settle();
        assertEquals(2, lv.getFirstVisiblePosition());

        // Row 3 is Zebra. The context menu's first entry closes the tab and hands Zebra to the
        // player, which sends a play intent with id 3.
        menu(lv, 3);
        assertTrue(all.isFinishing());
        // Pausing and resuming makes the player read the hand-over and show the title.
        player.pause().resume();
        assertEquals("Zebra", ((TextView) player.get().findViewById(R.id.music_play_song)).getText().toString());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("play", play.getStringExtra("play"));
        assertEquals(3, play.getIntExtra("id", -1));
    }

    /** A letter touched while a tab's list is still loading is let go; the list then loads. */
    @Test
    public void sideBarsTouchedBeforeTheListsLoad() throws Exception {
        MusicFlipperActivity f = openLibrary();
        // Each entry holds the tab button (0 for the first tab), its side bar, its list and the
        // rows expected: 4 songs, 2 singers, 2 albums.
        int[][] tabs = {{0, R.id.music_all_sidrbar, R.id.music_all_country_lvcountry, 4},
                {R.id.music_flipper_geshou, R.id.music_singer_sidrbar, R.id.music_singer_country_lvcountry, 2},
                {R.id.music_flipper_zhuanji, R.id.music_album_sidrbar, R.id.music_album_country_lvcountry, 2}};
        for (int[] t : tabs) {
            Activity a = tab(f, t[0]);
            // The adapter is still null here, so the touch really comes before loading.
            assertNull(((ListView) a.findViewById(t[2])).getAdapter());
            a.findViewById(t[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals(t[3], list(a, t[2]).getCount());
        }
    }

    @Test
    public void scanImportsNewSongs() throws Exception {
        // The file is written before the library opens, so only the scan can add it. The count
        // going from 4 to 5 shows it was imported.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        mp3(new File(dir, "new.mp3"), "Yellow", "Coldplay", "Parachutes");
        MusicAllActivity all = (MusicAllActivity) tab(openLibrary(), 0);
        ListView lv = list(all, R.id.music_all_country_lvcountry);
        all.findViewById(R.id.music_all_saomiao).performClick();
        until(() -> lv.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("apple", "Moon", "晴天", "Yellow", "Zebra"), titles(MusicAllActivity.SourceDateList));
        // The album comes from the file's tag and is stored for that artist.
        assertEquals("Parachutes", db.queryMusicsSinger("Coldplay").get(0).getAlbum());
    }

    /** An ID3v2.3 tag with title, artist and album, then silent MPEG-1 layer III frames. */
    private static void mp3(File file, String... tags) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Each frame holds a 4-byte id, a 4-byte big-endian size with only the low byte set, 2
        // flag bytes, an encoding byte of 0 and the text. The size is text.length + 1 to count the
        // encoding byte, so each text can be at most 254 bytes.
        String[] ids = {"TIT2", "TPE1", "TALB"};
        for (int i = 0; i < 3; i++) {
            byte[] text = tags[i].getBytes("ISO-8859-1");
            frames.write(ids[i].getBytes("ISO-8859-1"));
            frames.write(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, 0});
            frames.write(text);
        }
        int size = frames.size();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Tag header with version 3.0 and no flags, then a syncsafe size of 7 bits per byte.
            // Only the two low bytes are filled, which holds frames up to 16383 bytes.
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)});
            frames.writeTo(out);
            // Forty copies of one frame whose body is all zero bytes follow the tag.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            for (int i = 0; i < 40; i++) out.write(frame);
        }
    }

    @Test
    public void singersAndAlbumsOpenTheirSongsWhichPlay() throws Exception {
        MusicFlipperActivity f = openLibrary();
        ListView singers = list(tab(f, R.id.music_flipper_geshou), R.id.music_singer_country_lvcountry);
        // Row 1 is the second singer. That singer's page lists songs in stored order, not pinyin
        // order, and its count reads "2" plus the label.
        assertEquals(2, singers.getCount());
        click(singers, 1);
        Intent i = next();
        assertEquals("周杰伦", i.getStringExtra("singer"));
        MusicSingersActivity songs = open(i);
        assertEquals(Arrays.asList("晴天", "Moon"), titles(MusicSingersActivity.list));
        assertEquals("2" + songs.getString(R.string.music_flipper_songsss),
                ((TextView) songs.findViewById(R.id.music_singers_count)).getText().toString());
        // Choosing Moon finishes both the singer page and the library, and leaves Moon as the
        // player's current song.
        click(list(songs, R.id.music_singers_list), 1);
        assertTrue(songs.isFinishing());
        assertTrue(f.isFinishing());
        assertEquals("Moon", MusicPlayActivity.mList.get(MusicPlayActivity.play_id).getTitle());

        // The earlier library finished, so a new one is opened directly. Album row 0 is Hello, and
        // its menu on row 1 plays apple.
        f = open(new Intent(app, MusicFlipperActivity.class));
        ListView albums = list(tab(f, R.id.music_flipper_zhuanji), R.id.music_album_country_lvcountry);
        assertEquals(2, albums.getCount());
        click(albums, 0);
        MusicAlbumsActivity album = open(next());
        assertEquals("Hello", ((TextView) album.findViewById(R.id.music_albums_title)).getText().toString());
        menu(list(album, R.id.music_albums_list), 1);
        assertTrue(f.isFinishing());
        assertEquals("apple", MusicPlayActivity.mList.get(MusicPlayActivity.play_id).getTitle());
    }

    @Test
    public void manageModeDeletesAndAddsWhatTheBoxesShow() throws Exception {
        MusicFlipperActivity f = openLibrary();
        MusicAllActivity all = (MusicAllActivity) tab(f, 0);
        ListView lv = list(all, R.id.music_all_country_lvcountry);
        // In manage mode, the box on row 0 (apple) is ticked and deleted from the database, which
        // leaves 3 songs and only Zebra for that singer.
        all.findViewById(R.id.music_all_guanli).performClick();
        settle();
        row(lv, 0).findViewById(R.id.sort_music_all_item_box).performClick();
        assertTrue(shown(lv, 0, R.id.sort_music_all_item_box));
        all.findViewById(R.id.music_all_linea_delete).performClick();
        until(() -> db.queryMusics().size() == 3);
        assertEquals(Arrays.asList("Zebra"), titles(db.queryMusicsSinger("Adele")));

        click(list(tab(f, R.id.music_flipper_geshou), R.id.music_singer_country_lvcountry), 1);
        MusicSingersActivity jay = open(next());
        lv = list(jay, R.id.music_singers_list);
        jay.findViewById(R.id.music_singers_guanli).performClick();
        // Select-all, then unticking row 0, must leave only row 1 (Moon) ticked, as rebound rows
        // show. Adding from this page starts the folder picker with add_type 1.
        jay.findViewById(R.id.music_singers_quanxuan).performClick();
        settle();
        row(lv, 0).findViewById(R.id.music_singers_item_box).performClick();
        assertFalse(shown(lv, 0, R.id.music_singers_item_box));
        assertTrue(shown(lv, 1, R.id.music_singers_item_box));
        jay.findViewById(R.id.music_singers_linea_addto).performClick();
        Intent i = next();
        assertEquals(1, i.getIntExtra("add_type", 0));
        Activity add = open(i);
        // The empty name creates no folder, so only Road and Car are listed. Row 1 is Car, which
        // receives Moon.
        for (String folder : new String[] {"", "Road", "Car"}) {
            add.findViewById(R.id.music_add_fav_add).performClick();
            name(folder);
        }
        ListView folders = add.findViewById(R.id.music_add_fav_list);
        assertEquals(2, folders.getCount());
        click(folders, 1);
        until(add::isFinishing);
        MusicType car = db.queryMusicType().get(1);
        assertEquals("Car", car.getName());
        assertEquals(Arrays.asList("Moon"), titles(db.queryMusicFav(car.getId())));
    }

    @Test
    public void favouriteFoldersAreMadeOpenedAndDeleted() throws Exception {
        MusicFavActivity fav = (MusicFavActivity) tab(openLibrary(), R.id.music_flipper_xihuan);
        // Same three names as above. The empty one is skipped, so Road and Car are stored in that
        // order.
        for (String folder : new String[] {"", "Road", "Car"}) {
            fav.findViewById(R.id.music_fav_add).performClick();
            name(folder);
        }
        ListView lv = fav.findViewById(R.id.music_fav_list);
        assertEquals(2, lv.getCount());
        int road = db.queryMusicType().get(0).getId();
        // Road gets two songs so the test can check that deleting the folder also removes its
        // entries.
        db.insetMusicFav(db.queryMusics().get(0), road);
        db.insetMusicFav(db.queryMusics().get(1), road);
        click(lv, 1);
        assertEquals(db.queryMusicType().get(1).getId(), next().getIntExtra("type_id", -1));
        // The first context-menu entry on row 0 deletes Road and its entries, and refreshes the
        // list to one row.
        menu(lv, 0);
        assertEquals(1, db.queryMusicType().size());
        assertEquals("Car", db.queryMusicType().get(0).getName());
        assertEquals(0, db.queryMusicFav(road).size());
        assertEquals(1, lv.getCount());
    }

    @Test
    public void inAFolderSongsAreAddedDeletedAndPlayed() throws Exception {
        // The folder exists before the library opens, so it is row 0 of the favourites tab.
        db.insetMusicType("Road");
        int road = db.queryMusicType().get(0).getId();
        click((ListView) tab(openLibrary(), R.id.music_flipper_xihuan).findViewById(R.id.music_fav_list), 0);
        // The controller is kept so the folder page can be paused and resumed to reload after
        // songs are added.
        ActivityController<MusicFavsActivity> c = Robolectric.buildActivity(MusicFavsActivity.class, next()).setup();
        MusicFavsActivity favs = c.get();
        favs.findViewById(R.id.music_favs_linea_add).performClick();
        MusicFavsAddActivity add = open(next());
        ListView all = list(add, R.id.music_favs_add_list);
        // Real taps on the first three rows tick their boxes. The folder ends up with apple, 晴天
        // and Zebra, and the fourth row stays unticked.
        tap(row(all, 0));
        tap(row(all, 1));
        tap(row(all, 2));
        assertTrue(shown(all, 2, R.id.music_favs_add_item_box));
        assertFalse(shown(all, 3, R.id.music_favs_add_item_box));
        add.findViewById(R.id.music_favs_add_add).performClick();
        until(add::isFinishing);
        c.pause().resume();
        ListView lv = list(favs, R.id.music_favs_list);
        assertEquals(Arrays.asList("apple", "晴天", "Zebra"), titles(db.queryMusicFav(road)));

        favs.findViewById(R.id.music_favs_guanli).performClick();
        settle();
        // Ticking row 1 (晴天) and deleting it leaves apple and Zebra. The image on music_favs_suiji
        // is expected to stay the one made from icon_music_play_allxun.
        tap(row(lv, 1));
        assertTrue(shown(lv, 1, R.id.music_favs_item_box));
        favs.findViewById(R.id.music_favs_linea_delete).performClick();
        until(() -> db.queryMusicFav(road).size() == 2);
        assertEquals(Arrays.asList("apple", "Zebra"), titles(db.queryMusicFav(road)));
        assertEquals(R.drawable.icon_music_play_allxun,
                shadowOf(((ImageView) favs.findViewById(R.id.music_favs_suiji)).getDrawable()).getCreatedFromResId());

        // A row ticked before cancelling must not be deleted on re-entering manage mode. The test
        // waits for the list to be rebuilt, then checks that both songs remain.
        tap(row(lv, 0));
        favs.findViewById(R.id.music_favs_quxiao).performClick();
        settle();
        favs.findViewById(R.id.music_favs_guanli).performClick();
        Object shownList = lv.getAdapter();
        favs.findViewById(R.id.music_favs_linea_delete).performClick();
        until(() -> lv.getAdapter() != shownList);
        assertEquals(2, db.queryMusicFav(road).size());
        favs.findViewById(R.id.music_favs_quxiao).performClick();
        settle();
        // Outside manage mode, tapping row 1 plays Zebra and closes the folder page.
        tap(row(lv, 1));
        assertTrue(favs.isFinishing());
        assertEquals("Zebra", MusicPlayActivity.mList.get(MusicPlayActivity.play_id).getTitle());
    }

    @Test
    public void theLastTabOpensAgain() throws Exception {
        MusicFlipperActivity f = openLibrary();
        // The tab last shown is remembered: reopening shows the album tab, with its label turned
        // to opaque black.
        tab(f, R.id.music_flipper_zhuanji);
        f.finish();
        f = open(new Intent(app, MusicFlipperActivity.class));
        assertTrue(tab(f, 0) instanceof MusicAlbumActivity);
        assertEquals(0xff000000, ((TextView) f.findViewById(R.id.music_flipper_zhuanji)).getCurrentTextColor());
    }
}
