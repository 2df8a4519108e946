/*
 * Draws DataController's device list in one of three layouts chosen by the static dualAdapter
 * mode. The multi-room row has a group check image, the stereo-pair row shows the device's pair
 * label, and the firmware row compares the device's version with DataController.mLatestFwVer.
 * Count and items are read from DataController on each call. The firmware mode also writes back to
 * each device, setting is_need_to_upgrade_fw as the row is drawn, so that flag is current only for
 * rows that have been shown.
 */
package com.bralalix.wifimusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.FEATURE;
import com.bralalix.wifimusic.views.R;

/**
 * Devices setup list adapter
 */
public class DualSetupAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Mode values compared against dualAdapter; each one picks a different row layout and holder.
	 */
	static final int MULTI_ROOM = 1;
	static final int STEREO_PAIR = 2;
	static final int FIRMWARE_UPGRADE = 3;
	/**
	 * Static, so one mode is shared by every instance; the default 0 matches no mode, and getView
	 * then returns null for each row.
	 */
	public static int dualAdapter  = 0;
	
	public DualSetupAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return DataController.deviceCount();
	}

	@Override
	public Object getItem(int position) {
		return DataController.getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Device device = DataController.getDevice(position);
		Holder_room holderRoom = null;
		Holder_pair holderPair = null;
		Holder_update holderUpdate = null;
		
		// A recycled view's tag is cast to the holder of the current mode, so the view must have
		// been built under that same mode.
		if (dualAdapter == MULTI_ROOM) {
			if (convertView == null) {
				holderRoom = new Holder_room();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dualsetup_room, null);
				holderRoom.dualsetup_room_name = (TextView) convertView
						.findViewById(R.id.dualsetup_room_name);
				holderRoom.dualsetup_room_img = (ImageView) convertView
						.findViewById(R.id.dualsetup_room_img);
				// 保存ViewHolder
				convertView.setTag(holderRoom);
			} else {
				holderRoom = (Holder_room) convertView.getTag();
			}
			// 绑定Model对象中的每一筆字段到适当的View元件上
			holderRoom.dualsetup_room_name.setText(device.name);
			// The unchecked image is set first so a recycled row does not keep a checked image. It
			// switches to check_btn_pressed only when the device has FEATURE_GROUP and a non-null
			// group.
			holderRoom.dualsetup_room_img.setBackgroundResource(R.drawable.check_btn);
			if (DataController.deviceHasFeature(device, FEATURE.FEATURE_GROUP) && device.group != null) {
				holderRoom.dualsetup_room_img.setBackgroundResource(R.drawable.check_btn_pressed);
			}

		} else if (dualAdapter == STEREO_PAIR) {
			if (convertView == null) {
				holderPair = new Holder_pair();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dualsetup_pair, null);
				holderPair.dualsetup_pair_name = (TextView) convertView
						.findViewById(R.id.dualsetup_pair_name);
				holderPair.dualsetup_pair_pair = (TextView) convertView
						.findViewById(R.id.dualsetup_pair_pair);
				// 保存ViewHolder
				convertView.setTag(holderPair);
			} else {
				holderPair = (Holder_pair) convertView.getTag();
			}
			
			holderPair.dualsetup_pair_name.setText(device.name);
			// A device with no pair value shows "L+R"; otherwise its pair string is shown as is.
			if (device.pair == null) {
				holderPair.dualsetup_pair_pair.setText("L+R");
			} else {
				holderPair.dualsetup_pair_pair.setText(device.pair);
			}

		} else if (dualAdapter == FIRMWARE_UPGRADE) {
			if (convertView == null) {
				holderUpdate = new Holder_update();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dualsetup_update, null);
				holderUpdate.dualsetup_update_name = (TextView) convertView
						.findViewById(R.id.dualsetup_update_name);
				holderUpdate.dualsetup_update_update = (TextView) convertView
						.findViewById(R.id.dualsetup_update_update);
				holderUpdate.dualsetup_update_img = (ImageView) convertView
						.findViewById(R.id.dualsetup_update_img);
				// 保存ViewHolder
				convertView.setTag(holderUpdate);
			} else {
				holderUpdate = (Holder_update) convertView.getTag();
			}

			// 绑定Model对象中的每一筆字段到适当的View元件上
			device.is_need_to_upgrade_fw = false;
			holderUpdate.dualsetup_update_name.setText(device.name);

			holderUpdate.dualsetup_update_update.setText(device.fwver);
			// A recycled row may have shown an older version in red; the layout's colour again.
			holderUpdate.dualsetup_update_update.setTextColor(0xFF616161);

			// is_need_to_upgrade_fw was cleared above and becomes true only in the upgrade branch.
			// With no latest version known, the image stays hidden. For example, with fwver "1.0"
			// and mLatestFwVer "1.2", when isNeedToUpgradeFW reports true, the row reads "1.0 -->
			// v1.2" in red.
			if (DataController.mLatestFwVer == null) {
				holderUpdate.dualsetup_update_img.setVisibility(View.INVISIBLE);
			} else if (DataController.isNeedToUpgradeFW(device.fwver)) {
				holderUpdate.dualsetup_update_img.setVisibility(View.VISIBLE);
				holderUpdate.dualsetup_update_update.setText(device.fwver + " --> v"
						+ DataController.mLatestFwVer);
				holderUpdate.dualsetup_update_update.setTextColor(Color.RED);
				device.is_need_to_upgrade_fw = true;
			} else {
				holderUpdate.dualsetup_update_img.setVisibility(View.INVISIBLE);
			}
		} else {
			return null;
		}
		return convertView;
	}
	
	/*
	 * MULTI_ROOM
	 */
	public final class Holder_room {
		public TextView dualsetup_room_name;
		public ImageView dualsetup_room_img;
	}
	
	/*
	 * STEREO_PAIR
	 */
	public final class Holder_pair {
		public TextView dualsetup_pair_name;
		public TextView dualsetup_pair_pair;
	}
	

	/*
	 * FIRMWARE_UPGRADE
	 */
	public final class Holder_update {
		public TextView dualsetup_update_name;
		public TextView dualsetup_update_update;
		public ImageView dualsetup_update_img;
	}

}
