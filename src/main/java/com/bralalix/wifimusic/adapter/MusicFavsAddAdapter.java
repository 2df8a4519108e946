/*
 * Lists songs that can be added to favourites, showing title and singer with a checkbox that is
 * always visible. A tap on the box or anywhere on the row toggles the checked state of the song at
 * that position in MusicFavsAddActivity.listAdd. Each redraw sets the box from this adapter's
 * list, so both lists must line up by index.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.views.MusicFavsAddActivity;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class MusicFavsAddAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getView read the caller's list directly.
	 */
	private List<Music> list;
	/**
	 * isselector only records the select-all state for the caller, which sets each song's checked
	 * state itself; there is no hide mode, so the boxes always show.
	 */
	public boolean isselector = false;

	public MusicFavsAddAdapter(Context context, List<Music> list) {
		this.context = context;
		this.list = list;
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
					R.layout.music_favs_add_item, null);

			holder.music_favs_add_item_text = (TextView) convertView
					.findViewById(R.id.music_favs_add_item_text);
			holder.music_favs_add_item_text2 = (TextView) convertView
					.findViewById(R.id.music_favs_add_item_text2);
			holder.music_favs_add_item_box = (CheckBox) convertView
					.findViewById(R.id.music_favs_add_item_box);
			holder.music_favs_add_item_linea = (LinearLayout) convertView
					.findViewById(R.id.music_favs_add_item_linea);

			// 保存ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 取得ListItem中指定位置的Music物件
		Music music = list.get(position);

		// 绑定Model对象中的每一筆字段到适当的View元件上
		holder.music_favs_add_item_text.setText(music.getTitle());
		// A second line carries the singer, so each row shows two texts.
		holder.music_favs_add_item_text2.setText(music.getSinger());


		// Set on each bind, since a recycled box keeps the last listener and, with it, another
		// row's position.
		holder.music_favs_add_item_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				MusicFavsAddActivity.listAdd.get(position).setChecked(
						cb.isChecked());
			}
		});

		// Same view as the holder's box, looked up again so the row listener can capture it as a
		// final local.
		final CheckBox cbs = (CheckBox) convertView
				.findViewById(R.id.music_favs_add_item_box);
		// Installed on every bind, so the whole row always toggles the box; the new state is then
		// copied to the song at this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbs.isChecked()) {
					cbs.setChecked(false);
				} else {
					cbs.setChecked(true);
				}
				MusicFavsAddActivity.listAdd.get(position).setChecked(
						cbs.isChecked());
			}
		});

		// Each box shows its song's checked state, which Add reads.
		holder.music_favs_add_item_box.setChecked(music.isChecked());

		return convertView;
	}

	/*
	 * (non-Java-doc) View Holder
	 */
	public final class ViewHolder {
		public TextView music_favs_add_item_text;
		public TextView music_favs_add_item_text2;
		public CheckBox music_favs_add_item_box;
		public LinearLayout music_favs_add_item_linea;
	}
}
