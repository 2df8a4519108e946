/*
 * Reads songs and their embedded cover art from the device. getMusicData copies each MediaStore
 * audio row into a new Music, and getAlbumBitmap reads the picture from one file's tags.
 */
package com.bralalix.wifimusic.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.views.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicList {

	/** The device's music from MediaStore, as a new list; time in milliseconds. */
	public static List<Music> getMusicData(Context context) {
		List<Music> list = new ArrayList<Music>();
		// Only rows with IS_MUSIC set are returned, so audio that is not flagged as music is left
		// out.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
						MediaStore.Audio.Media.DISPLAY_NAME },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		// The resolver may return null; the caller then gets an empty list instead of an
		// exception.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			Music music = new Music();
			// Columns are read by position, in the order of the projection above.
			music.setTitle(cursor.getString(0));
			// MediaStore's unknown artist becomes the text the app's own scans store for one
			music.setSinger(MediaStore.UNKNOWN_STRING.equals(cursor.getString(1))
					? context.getString(R.string.music_play_weizhigeshou) : cursor.getString(1));
			music.setAlbum(cursor.getString(2));
			music.setUrl(cursor.getString(3));
			music.setTime(cursor.getLong(4));
			music.setSize(cursor.getLong(5));
			music.setName(cursor.getString(6));
			list.add(music);
		}
		cursor.close();
		return list;
	}

	/** The picture embedded in the file at path, or null when it has none. */
	public static Bitmap getAlbumBitmap(Context context, String path, int kind) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			byte[] art = retriever.getEmbeddedPicture();
			return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (RuntimeException e) {
			// A file that cannot be opened or parsed throws from setDataSource and yields null,
			// the same as a file with no picture.
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
