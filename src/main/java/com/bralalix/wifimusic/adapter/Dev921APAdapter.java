/*
 * Feeds a ListView with the access points held by DataController, reading the count and each AP
 * from it on every call rather than keeping its own list. Each row shows the SSID, a lock icon
 * unless the AP's encrypt value is "no", a signal icon chosen from the rssi string, and a
 * highlighted background for the one row whose index matches selectItem. Row views are recycled
 * through a ViewHolder stored as the view's tag.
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

import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.views.R;

/**
 * AP list adapter!
 */
public class Dev921APAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;
	
	public Dev921APAdapter(Context context) {
		this.context = context;
	}
	
	public void setSelectItem(int pos) {
		selectItem = pos;
	}
	
	@Override
	public int getCount() {
		// Count and items come straight from DataController, so the list reflects whatever it
		// holds when the ListView asks.
		return DataController.apCount();
	}

	@Override
	public Object getItem(int position) {
		return DataController.getAp(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dev921_item, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AP ap = DataController.getAp(position);
		
		holder.dev921_item_name.setText(ap.ssid);

		// The lock icon is made visible first because a recycled row may have had it hidden for an
		// earlier AP.
		holder.dev921_item_pwd.setVisibility(View.VISIBLE);
		if (ap.encrypt.equals("no")) {
			holder.dev921_item_pwd.setVisibility(View.GONE);
		}


        int signalStrength = -1;
        // Only the exact strings "0", "1" and "2" map to 0 to 2; any other value becomes -1. For
        // example, "1" gives 1 and the icon_list_singe3 drawable, while "5" gives -1 and the plain
        // icon_list_singe.
        switch (ap.rssi) {
            case "0":
                signalStrength = 0; break;
            case "1":
                signalStrength = 1; break;
            case "2":
                signalStrength = 2; break;
            default:
                signalStrength = -1;
        }

        switch (signalStrength) {
            case 0:
                holder.dev921_item_singe.setImageResource(R.drawable.icon_list_singe4); break;
            case 1:
                holder.dev921_item_singe.setImageResource(R.drawable.icon_list_singe3); break;
            case 2:
                holder.dev921_item_singe.setImageResource(R.drawable.icon_list_singe2); break;
            default:
                holder.dev921_item_singe.setImageResource(R.drawable.icon_list_singe); break;
        }
		
		// Both branches set a background so a recycled row never keeps another row's highlight.
		if (position == selectItem) {
            holder.dev921_item_parent.setBackgroundResource(R.color.wifi_item_selected_color);
        } else {
            holder.dev921_item_parent.setBackgroundResource(R.color.bg_translate);
        }
		
		return convertView;
	}

	/*
	 * (non-Java-doc) View Holder
	 */
	public final class ViewHolder {
        RelativeLayout dev921_item_parent;
		TextView dev921_item_name;
		ImageView dev921_item_pwd;
		ImageView dev921_item_singe;
		
		public ViewHolder(View view) {
            dev921_item_parent = (RelativeLayout) view
                    .findViewById(R.id.dev921_item_parent);
			dev921_item_name = (TextView) view.findViewById(R.id.dev921_item_name);
			dev921_item_singe = (ImageView) view
					.findViewById(R.id.dev921_item_singe);
			dev921_item_pwd = (ImageView) view.findViewById(R.id.dev921_item_pwd);
		}
	}
}
