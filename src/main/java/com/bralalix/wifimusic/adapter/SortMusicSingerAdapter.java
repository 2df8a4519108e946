/*
 * Reuses the album adapter's grouped, recycled rows and changes only the text each row shows,
 * taking it from the song's singer.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;

import com.bralalix.wifimusic.entity.Music;

import java.util.List;

/** One song per singer, sorted by sort letter: the album adapter's rows, showing the singer. */
public class SortMusicSingerAdapter extends SortMusicAlbumAdapter {

	public SortMusicSingerAdapter(Context context, List<Music> list) {
		super(context, list);
	}

	@Override
	protected String label(Music music) {
		return music.getSinger();
	}
}
