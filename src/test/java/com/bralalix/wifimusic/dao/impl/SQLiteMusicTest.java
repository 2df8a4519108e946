/*
 * Robolectric tests of SQLiteMusic on the test application's database. The first test covers
 * inserting songs with one row per URL, grouping by singer and album, and deleting by URL. The
 * second covers favourite folders: per-folder de-duplication, deleting by title, by title within a
 * folder or by whole folder, and removing a folder.
 */
package com.bralalix.wifimusic.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.entity.MusicType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteMusicTest {
	/**
	 * JUnit makes a new test instance per method, and Robolectric gives each a fresh application,
	 * so each test starts with an empty database.
	 */
	private final SQLiteMusic db = new SQLiteMusic(RuntimeEnvironment.getApplication());

	private static Music song(String title, String singer, String album, String url) {
		Music m = new Music();
		m.setTitle(title);
		m.setSinger(singer);
		m.setAlbum(album);
		m.setUrl(url);
		// A fixed duration lets the read-back check show that the time column round-trips.
		m.setTime(185000);
		return m;
	}

	@Test
	public void songsAreStoredOncePerUrlAndGrouped() {
		Music a = song("A", "S1", "X", "/a.mp3");
		// insertMusic reports whether anything new was stored, not how many: three new songs give
		// 1, one known song gives 0, and one known plus one new gives 1.
		assertEquals(1, db.insertMusic(Arrays.asList(a, song("B", "S1", "Y", "/b.mp3"), song("C", "S2", "X", "/c.mp3"))));
		assertEquals(0, db.insertMusic(Arrays.asList(a)));
		assertEquals(1, db.insertMusic(Arrays.asList(a, song("D", "S2", "Y", "/d.mp3"))));
		List<Music> all = db.queryMusics();
		assertEquals(4, all.size());
		assertEquals(185000, all.get(0).getTime());
		all.clear();

		// Two singers (S1, S2) and two albums (X, Y) give two groups each. Album Y holds B and D.
		assertEquals(2, db.queryMusicsSinger().size());
		assertEquals(2, db.queryMusicsAlbum().size());
		assertEquals("/c.mp3", db.queryMusicsSinger("S2").get(0).getUrl());
		assertEquals(2, db.queryMusicsAlbum("Y").size());

		db.deleteMusicAllUrl("/a.mp3");
		assertEquals(3, db.queryMusics().size());
		// After deleting /a.mp3, singer S1 keeps only B.
		assertEquals(1, db.queryMusicsSinger("S1").size());
	}

	@Test
	public void favouritesLiveInFolders() {
		db.insetMusicType("one");
		db.insetMusicType("two");
		List<MusicType> types = db.queryMusicType();
		// The folders come back in insertion order here, so "two" is at index 1.
		assertEquals("two", types.get(1).getName());
		int one = types.get(0).getId(), two = types.get(1).getId();
		Music a = song("A", "S", "X", "/a.mp3"), b = song("B", "S", "X", "/b.mp3");
		db.insetMusicFav(a, one);
		db.insetMusicFav(a, one);
		db.insetMusicFav(b, one);
		db.insetMusicFav(a, two);
		db.insetMusicFav(b, two);
		// Folder one holds 2 entries, because the repeated insert of A into it was not stored
		// again.
		assertEquals(2, db.queryMusicFav(one).size());
		assertEquals(two, db.queryMusicFav(two).get(0).getType_id());
		// isMusicFav looks a song up by title, not by URL.
		assertTrue(db.isMusicFav("A"));

		db.deleteMusicFav("B", one);
		assertEquals(1, db.queryMusicFav(one).size());
		// The two-argument delete removes B only from folder one, so B is still a favourite
		// through folder two.
		assertTrue(db.isMusicFav("B"));
		// The title-only delete removes A from every folder, leaving B alone in folder two.
		db.deleteMusicFav("A");
		assertFalse(db.isMusicFav("A"));
		assertEquals(1, db.queryMusicFav(two).size());
		// The int overload empties a whole folder, while the folder record itself is removed only
		// by deleteMusicType, which takes the name.
		db.deleteMusicFav(two);
		assertEquals(0, db.queryMusicFav(two).size());

		db.deleteMusicType("two");
		assertEquals(1, db.queryMusicType().size());
	}
}
