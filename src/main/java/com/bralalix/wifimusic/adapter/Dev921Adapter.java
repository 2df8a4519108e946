/*
 * Adapts a list of Wifi entries for a ListView. Each row uses the dev921_item layout and shows the
 * SSID, a lock icon that hides when security is 0, a signal icon picked from an integer level, and
 * a highlight for the selected index. The adapter keeps a reference to the caller's list, which
 * setListItem1 can swap, and reuses row views through a ViewHolder kept in the view tag.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.entity.Wifi;
import com.bralalix.wifimusic.views.R;

import java.util.List;

public class Dev921Adapter extends BaseAdapter {
	private Context context;
	private List<Wifi> list;
    /**
     * -1 leaves every row unhighlighted until setSelectItem names a position.
     */
    private int selectItem = -1;

	public Dev921Adapter(Context context, List<Wifi> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the held list reference without copying; getCount and getView read the new list
	 * from then on.
	 */
	public void setListItem1(List<Wifi> list) {
		this.list = list;
	}
	
	public void setSelectItem(int pos) {
		selectItem = pos;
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



	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row is built without the ListView's layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dev921_item, null);

			holder.dev921_item_parent = (RelativeLayout) convertView
					.findViewById(R.id.dev921_item_parent);
			holder.dev921_item_name = (TextView) convertView
					.findViewById(R.id.dev921_item_name);
			holder.dev921_item_pwd = (ImageView) convertView
					.findViewById(R.id.dev921_item_pwd);
			holder.dev921_item_singe = (ImageView) convertView
					.findViewById(R.id.dev921_item_singe);

			// 保存ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 取得ListItem中指定位置的Wifi物件
		Wifi wifi = list.get(position);

		// 绑定Model对象中的每一筆字段到适当的View元件上
		holder.dev921_item_name.setText(wifi.getSsid());

		// Reset to visible before the security test because a recycled row may still have the icon
		// hidden.
		holder.dev921_item_pwd.setVisibility(View.VISIBLE);
		if (wifi.getSecurity() == 0) {
			holder.dev921_item_pwd.setVisibility(View.GONE);
		}

		// Levels map 0 to icon_list_singe4, 1 to singe3 and 2 to singe2; 3 and any other value map
		// to the plain icon_list_singe. For example, a level of 7 shows the same icon as 3.
		switch (wifi.getSignal()) {
		case 0:
			holder.dev921_item_singe
					.setImageResource(R.drawable.icon_list_singe4);
			break;
		case 1:
			holder.dev921_item_singe
					.setImageResource(R.drawable.icon_list_singe3);
			break;
		case 2:
			holder.dev921_item_singe
					.setImageResource(R.drawable.icon_list_singe2);
			break;
		case 3:
			holder.dev921_item_singe
					.setImageResource(R.drawable.icon_list_singe);
			break;
		default:
			holder.dev921_item_singe
					.setImageResource(R.drawable.icon_list_singe);
			break;
		}
		
		if(position == selectItem){
            holder.dev921_item_parent.setBackgroundResource(R.color.wifi_item_selected_color);
        }else{
            holder.dev921_item_parent.setBackgroundResource(R.color.bg_translate);
        }

		return convertView;
	}

	/*
	 * (non-Java-doc) View Holder
	 */
	public final class ViewHolder {
        public RelativeLayout dev921_item_parent;
		public TextView dev921_item_name;
		public ImageView dev921_item_pwd;
		public ImageView dev921_item_singe;
	}
}
