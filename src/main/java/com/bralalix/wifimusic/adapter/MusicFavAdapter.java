/*
 * Feeds a list view with one row per favourite folder, each row showing the folder's name. Rows
 * are recycled: a row is inflated once, its text view is cached in a ViewHolder stored as the
 * row's tag, and later binds only set the text.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralalix.wifimusic.entity.MusicType;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class MusicFavAdapter extends BaseAdapter {
	private Context context;
	private List<MusicType> list;

	public MusicFavAdapter(Context context, List<MusicType> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/** The position, which MusicFavActivity uses as the index into its list. */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates only when the list offers no recycled row. A recycled row reuses the holder in its
	 * tag, so every row this adapter hands out must carry one.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.music_fav_item, null);

			holder.music_fav_item_text = (TextView) convertView
					.findViewById(R.id.music_fav_item_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.music_fav_item_text.setText(list.get(position).getName());

		return convertView;
	}

	public final class ViewHolder {
		public TextView music_fav_item_text;
	}
}
