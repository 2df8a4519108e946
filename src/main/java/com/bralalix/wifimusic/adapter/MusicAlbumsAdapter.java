/*
 * Lists songs by title with an optional checkbox per row for multi-select. Checked state is kept
 * on each Music object. A box click writes to MusicAlbumsActivity.list at the row's position, and
 * each redraw sets the box from this adapter's own list, so both lists must hold the same songs in
 * the same order. After setBox(false), each song whose row is drawn is unchecked.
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
import com.bralalix.wifimusic.views.MusicAlbumsActivity;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class MusicAlbumsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Not copied; getCount and getView read the caller's list, so later changes to it show in
	 * later calls.
	 */
	private List<Music> list;
	/**
	 * isbox shows the checkboxes. isselector only records the select-all state for the caller,
	 * which sets each song's checked state itself.
	 */
	public boolean isbox = false;
	public boolean isselector = false;

	public MusicAlbumsAdapter(Context context, List<Music> list) {
		this.context = context;
		this.list = list;
	}

	public void setBox(boolean isbox1) {
		isbox = isbox1;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.music_albums_item, null);

			holder.music_albums_item_text = (TextView) convertView
					.findViewById(R.id.music_albums_item_text);
			holder.music_albums_item_box = (CheckBox) convertView
					.findViewById(R.id.music_albums_item_box);

			// 保存ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 取得ListItem中指定位置的Music物件
		Music music = list.get(position);

		// 绑定Model对象中的每一筆字段到适当的View元件上
		holder.music_albums_item_text.setText(music.getTitle());
		if (isbox) {
			holder.music_albums_item_box.setVisibility(View.VISIBLE);
		} else {
			// With the boxes hidden, the box and the matching song in the activity's list are
			// unchecked, so a later edit mode starts with nothing selected.
			holder.music_albums_item_box.setVisibility(View.GONE);
			holder.music_albums_item_box.setChecked(isbox);
			MusicAlbumsActivity.list.get(position).setChecked(isbox);
		}

		// Set on every bind because a recycled box would otherwise keep the listener, and the
		// position, of the row it showed before.
		holder.music_albums_item_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				MusicAlbumsActivity.list.get(position).setChecked(
						cb.isChecked());
			}
		});
		// Each box shows its song's checked state, which delete and add-to read.
		holder.music_albums_item_box.setChecked(music.isChecked());

		return convertView;
	}

	/*
	 * (non-Java-doc) View Holder
	 */
	public final class ViewHolder {
		public TextView music_albums_item_text;
		public CheckBox music_albums_item_box;
	}
}
