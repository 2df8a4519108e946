/*
 * Lists songs as rows grouped under letter headers, and each row shows the song's album by
 * default. getView asks getPositionForSection for the first row with the current row's sort letter
 * and shows the header only when that row is this one. This relies on the list being sorted, so
 * that equal letters sit together. A subclass changes only the row text, through label.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class SortMusicAlbumAdapter extends BaseAdapter {
	private Context context;
	/** One song per album, sorted by sort letter, so each section's rows are together. */
	private List<Music> list;

	public SortMusicAlbumAdapter(Context context, List<Music> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The first row whose sort letter is the given char, or -1. */
	public int getPositionForSection(int section) {
		// A linear scan from the top; the int section is compared with a char, so passing 'B'
		// finds the first song whose sort letters start with B. Every song needs non-empty sort
		// letters, or charAt throws.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sort_music_album_item, null);

			holder.sort_music_album_item_letter = (TextView) convertView
					.findViewById(R.id.sort_music_album_item_letter);
			holder.sort_music_album_item_text = (TextView) convertView
					.findViewById(R.id.sort_music_album_item_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Music music = list.get(position);

		// The letter header shows only on the first row of its section.
		if (position == getPositionForSection(music.getSortLetters().charAt(0))) {
			holder.sort_music_album_item_letter.setVisibility(View.VISIBLE);
			holder.sort_music_album_item_letter.setText(music.getSortLetters());
		} else {
			holder.sort_music_album_item_letter.setVisibility(View.GONE);
		}
		// label is the only hook a subclass overrides; the header logic and recycling stay here.
		holder.sort_music_album_item_text.setText(label(music));

		return convertView;
	}

	/** What a row shows of its song. */
	protected String label(Music music) {
		return music.getAlbum();
	}

	public final class ViewHolder {
		public TextView sort_music_album_item_letter;
		public TextView sort_music_album_item_text;
	}
}
