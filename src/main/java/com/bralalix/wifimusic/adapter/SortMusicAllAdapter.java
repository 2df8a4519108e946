/*
 * Lists every song as a row with its title and singer under letter headers, plus an optional
 * checkbox for multi-select. The checked state lives on each Music object, not on the row views,
 * so a recycled row still shows the right state. getView copies the state into the box, and the
 * box's click listener writes it back. setBox and setSelectorAll only change fields, so visible
 * rows change on their next bind.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class SortMusicAllAdapter extends BaseAdapter {
	private Context context;
	/** Sorted by sort letter, so each section's rows are together. */
	private List<Music> list;
	/**
	 * isbox shows the checkboxes. isselector only records the select-all state for the caller,
	 * which sets each song's checked state itself; each box shows its song's checked state.
	 */
	public boolean isbox = false;
	public boolean isselector = false;

	public SortMusicAllAdapter(Context context, List<Music> list) {
		this.context = context;
		this.list = list;
	}

	/** Hiding the boxes also unchecks every song, which clears the selection. */
	public void setBox(boolean isbox1) {
		// Example: setBox(false) after three songs were checked leaves all three unchecked, so
		// showing the boxes again starts with an empty selection.
		isbox = isbox1;
		if (!isbox) {
			for (Music music : list) {
				music.setChecked(false);
			}
		}
	}

	public void setSelectorAll(boolean isselector1) {
		isselector = isselector1;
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
		// The same linear scan as the album adapter: the first row whose sort letters start with
		// the given char, else -1.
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
					R.layout.sort_music_all_item, null);

			holder.sort_music_all_item_letter = (TextView) convertView
					.findViewById(R.id.sort_music_all_item_letter);
			holder.sort_music_all_item_title = (TextView) convertView
					.findViewById(R.id.sort_music_all_item_title);
			holder.sort_music_all_item_singer = (TextView) convertView
					.findViewById(R.id.sort_music_all_item_singer);
			holder.sort_music_all_item_box = (CheckBox) convertView
					.findViewById(R.id.sort_music_all_item_box);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Music music = list.get(position);

		// The letter header shows only on the first row of its section.
		if (position == getPositionForSection(music.getSortLetters().charAt(0))) {
			holder.sort_music_all_item_letter.setVisibility(View.VISIBLE);
			holder.sort_music_all_item_letter.setText(music.getSortLetters());
		} else {
			holder.sort_music_all_item_letter.setVisibility(View.GONE);
		}
		holder.sort_music_all_item_title.setText(music.getTitle());
		holder.sort_music_all_item_singer.setText(music.getSinger());
		// Visibility follows isbox on every bind, so a row recycled after setBox picks up the new
		// state when it is next drawn.
		holder.sort_music_all_item_box.setVisibility(isbox ? View.VISIBLE : View.GONE);
		// setChecked does not fire an OnClickListener, so binding a row never writes back to any
		// song.
		holder.sort_music_all_item_box.setChecked(music.isChecked());
		// Set again on every bind so the listener writes to the song now shown in this row.
		holder.sort_music_all_item_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked is the new
				// state, and that is copied to the song.
				music.setChecked(((CheckBox) v).isChecked());
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView sort_music_all_item_letter;
		public TextView sort_music_all_item_title;
		public TextView sort_music_all_item_singer;
		public CheckBox sort_music_all_item_box;
	}
}
