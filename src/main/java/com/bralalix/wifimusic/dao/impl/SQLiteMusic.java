/*
 * Stores the song library and the favourite folders in one SQLite database and maps rows to Music
 * and MusicType objects. Every song query goes through songs, which reads columns by position, so
 * each SELECT must list COLUMNS first and may add type_id as a sixth column. Unique keys keep
 * duplicates out: a url appears once in the library and once per folder, and inserts ignore
 * conflicts. Folders and their songs are linked only by type_id.
 */
package com.bralalix.wifimusic.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.entity.MusicType;

import java.util.ArrayList;
import java.util.List;

/**
 * The song library (music), the favourite folders (music_type) and their songs (music_fav).
 * Every query returns a new list.
 */
public class SQLiteMusic extends SQLiteOpenHelper {
	/**
	 * Shared by the music and music_fav tables, so both hold the same song fields; COLUMNS must
	 * name them in the order songs reads them.
	 */
	private static final String SONG = "title TEXT, singer TEXT, album TEXT, url TEXT, time INTEGER";
	private static final String COLUMNS = "title, singer, album, url, time";

	public SQLiteMusic(Context context) {
		super(context, "music.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG + ", UNIQUE(url))");
		db.execSQL("CREATE TABLE music_type (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE music_fav (id INTEGER PRIMARY KEY AUTOINCREMENT, type_id INTEGER, "
				+ SONG + ", UNIQUE(type_id, url))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static ContentValues values(Music m) {
		ContentValues v = new ContentValues();
		v.put("title", m.getTitle());
		v.put("singer", m.getSinger());
		v.put("album", m.getAlbum());
		v.put("url", m.getUrl());
		v.put("time", m.getTime());
		return v;
	}

	private List<Music> songs(String sql, String... args) {
		List<Music> list = new ArrayList<Music>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			Music m = new Music();
			m.setTitle(c.getString(0));
			m.setSinger(c.getString(1));
			m.setAlbum(c.getString(2));
			m.setUrl(c.getString(3));
			m.setTime(c.getLong(4));
			// Only the favourite query selects a sixth column, so library songs keep the default
			// type_id of 0.
			if (c.getColumnCount() > 5) {
				m.setType_id(c.getInt(5));
			}
			list.add(m);
		}
		c.close();
		return list;
	}

	/** Adds the songs whose url is not stored yet; 1 when at least one was written, else 0. */
	public int insertMusic(List<Music> list) {
		SQLiteDatabase db = getWritableDatabase();
		int written = 0;
		// One transaction for the whole batch. If an insert throws, endTransaction runs without
		// setTransactionSuccessful, and every row of the batch is rolled back.
		db.beginTransaction();
		try {
			for (Music m : list) {
				// With CONFLICT_IGNORE, a url that is already stored returns -1 instead of
				// throwing, so rescanning the same files writes nothing and returns 0.
				if (db.insertWithOnConflict("music", null, values(m), SQLiteDatabase.CONFLICT_IGNORE) != -1) {
					written = 1;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return written;
	}

	public List<Music> queryMusics() {
		return songs("SELECT " + COLUMNS + " FROM music");
	}

	public void deleteMusicAllUrl(String url) {
		getWritableDatabase().delete("music", "url = ?", new String[] { url });
	}

	/** One song per album, carrying the album and a url for its cover. */
	public List<Music> queryMusicsAlbum() {
		// SQLite fills the other columns from one row of each album group, so which song's url
		// comes back for an album is not fixed.
		return songs("SELECT " + COLUMNS + " FROM music GROUP BY album");
	}

	public List<Music> queryMusicsAlbum(String album) {
		return songs("SELECT " + COLUMNS + " FROM music WHERE album = ?", album);
	}

	/** One song per singer, carrying the singer and a url for the picture. */
	public List<Music> queryMusicsSinger() {
		return songs("SELECT " + COLUMNS + " FROM music GROUP BY singer");
	}

	public List<Music> queryMusicsSinger(String singer) {
		return songs("SELECT " + COLUMNS + " FROM music WHERE singer = ?", singer);
	}

	/** Whether a song with this title is in any folder. */
	public boolean isMusicFav(String title) {
		// Matches on title alone, across every folder. moveToFirst is false on an empty result,
		// and LIMIT 1 stops at the first hit.
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM music_fav WHERE title = ? LIMIT 1",
				new String[] { title });
		boolean fav = c.moveToFirst();
		c.close();
		return fav;
	}

	/** Removes the songs with this title from every folder. */
	public void deleteMusicFav(String title) {
		getWritableDatabase().delete("music_fav", "title = ?", new String[] { title });
	}

	/** Empties a folder. */
	public void deleteMusicFav(int typeId) {
		// Deletes only the folder's songs; the folder's music_type row stays.
		getWritableDatabase().delete("music_fav", "type_id = ?", new String[] { String.valueOf(typeId) });
	}

	public void deleteMusicFav(String title, int typeId) {
		getWritableDatabase().delete("music_fav", "title = ? AND type_id = ?",
				new String[] { title, String.valueOf(typeId) });
	}

	public List<Music> queryMusicFav(int typeId) {
		return songs("SELECT " + COLUMNS + ", type_id FROM music_fav WHERE type_id = ?", String.valueOf(typeId));
	}

	/** Adds the song to the folder unless it is already there. */
	public void insetMusicFav(Music music, int typeId) {
		ContentValues v = values(music);
		v.put("type_id", typeId);
		// UNIQUE(type_id, url) makes adding the same file to a folder twice a no-op, while one
		// file may still sit in several folders.
		getWritableDatabase().insertWithOnConflict("music_fav", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void insetMusicType(String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		getWritableDatabase().insert("music_type", null, v);
	}

	public List<MusicType> queryMusicType() {
		List<MusicType> list = new ArrayList<MusicType>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM music_type", null);
		while (c.moveToNext()) {
			list.add(new MusicType(c.getInt(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	public void deleteMusicType(String name) {
		// Removes every folder with this name, because names are not unique.
		getWritableDatabase().delete("music_type", "name = ?", new String[] { name });
	}
}
