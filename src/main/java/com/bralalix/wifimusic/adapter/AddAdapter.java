/*
 * Renders the speaker list as rows and drives the actions for each device: channel pairing, room
 * grouping, the settings screens and firmware upgrade. Rows whose ip is "GGMMMUSIC" get a simple
 * info layout. All other rows get a control layout whose buttons start pairAsytask or roomAsytask;
 * these post form data to the device and, on an HTTP 200 reply, update the Device objects. The
 * firmware path runs start_to_upgrade_fw, then http_callback polling the HTTP thread, then
 * http_success_callback, then wait_for_upgrade_fw_done, which ticks each second and starts silent
 * searches until disco_done sees the device's hwid again. mDevice, loadingDialog and the static
 * channel are shared by all rows and tasks, so each action sets them just before it starts its
 * work.
 */
package com.bralalix.wifimusic.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.http.HTTP;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.JToast;
import com.bralalix.wifimusic.util.Utils;
import com.bralalix.wifimusic.views.Dev25Activity;
import com.bralalix.wifimusic.views.M3DeviceActivity;
import com.bralalix.wifimusic.views.M4DeviceActivity;
import com.bralalix.wifimusic.views.R;
import com.bralalix.wifimusic.views.UpgradeFirmwareActivity;

import java.lang.Thread.State;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class AddAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Device> list; // 信息集合
	private HTTP http;
	private DISCO disco;
	private Dialog loadingDialog;
	/**
	 * hwid of the device being upgraded; disco_done and wait_for_upgrade_fw_done look it up to see
	 * whether that device has come back.
	 */
	private String mTargetHwid;
	/**
	 * Target of the current action, overwritten by each button click from
	 * DataController.getDevice(position); the async tasks and the upgrade flow read it when they
	 * run, not when they were created.
	 */
	private Device mDevice;
	/**
	 * Seconds counted by wait_for_upgrade_fw_done, reset to 0 when the upgrade request gets a 200
	 * reply.
	 */
	private int mTimeout;
	private String name;

	/**
	 * 3 when the upgrading device's name contains "GGMM_M3", otherwise 4; passed as "d_type" to
	 * UpgradeFirmwareActivity.
	 */
	private int devType;
	/**
	 * Bound to the thread that builds the adapter; the polling runnables reschedule themselves on
	 * it, and it is also handed to HTTP and DISCO.
	 */
	private Handler handler = new Handler();
	
	private boolean mCheckingForUpdates = false;
	private boolean mFirmwareUpgrading = false;
	/**
	 * Set by disco_done when the target hwid shows up during an upgrade; checked on every tick of
	 * wait_for_upgrade_fw_done.
	 */
	private boolean mUpgradeFirmwareSuccess = false;
	/**
	 * True while a DISCO run is in progress, so wait_for_upgrade_fw_done does not start a second
	 * search on top of it.
	 */
	private boolean mDiscovering = false;
	/**
	 * When true, disco_callback leaves the loading dialog open, so a background search during an
	 * upgrade does not close the upgrade progress dialog.
	 */
	private boolean mDiscoveringInSilent = false;
	private boolean zhling = false;
	public AddAdapter(Context context, List<Device> list) {
		this.context = context;
		this.list = list;
	}

	// 获取列表信息条数
	@Override
	public int getCount() {
		return list.size();
	}

	// 获取指定索引对象
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	// 获取指定索引ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types keep ListView recycling apart: a convertView from the info layout is only
	 * handed back for another "GGMMMUSIC" row, so the ViewHolder always has the fields its branch
	 * uses.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the branch test in getView; a mismatch would give a holder with null
		// controls to the other branch.
		return list.get(position).ip.equals("GGMMMUSIC") ? 1 : 0;
	}

	// 获取指定索引对应View---------->核心处理类
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Device device = list.get(position);// 获取数据
		JLog.i("型号是...........："+device.model);

		// Marker rows only fill name, ssid, hwid and fwver; the other ViewHolder fields stay null
		// for this layout.
		if (device.ip.equals("GGMMMUSIC")) {
			if (convertView == null) {
				holder = new ViewHolder();
				// 加载列表单元View对象
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adddevice_item1, null);
				// 实例化显示控件
				
				holder.add_name = (TextView) convertView.findViewById(R.id.add_name1);
				holder.add_hwid = (TextView) convertView.findViewById(R.id.add_hwid1);
				holder.add_fwver = (TextView) convertView.findViewById(R.id.add_fwver1);
				holder.add_ssid = (TextView) convertView.findViewById(R.id.add_ssid1);
					
				// 把数据绑定给convertView
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}				
			holder.add_name.setText(device.name);
			holder.add_ssid.setText("连接到网络："+device.ssid);
			holder.add_hwid.setText("连接时间："+device.hwid);		
			holder.add_fwver.setText("版本号："+ device.fwver);				
		}else {
			if (convertView == null) {
				holder = new ViewHolder();
				// 加载列表单元View对象
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adddevice_item, parent, false);
				
				// 实例化显示控件
				holder.add_name = (TextView) convertView.findViewById(R.id.add_name);
				holder.add_edit = (ImageView) convertView .findViewById(R.id.add_edit);
				holder.add_group = (ImageView) convertView.findViewById(R.id.add_group);
				holder.add_pair1 = (TextView) convertView.findViewById(R.id.add_pair1);
				holder.add_pair2 = (TextView) convertView.findViewById(R.id.add_pair2);
				holder.add_pair3 = (TextView) convertView.findViewById(R.id.add_pair3);
				holder.connect_wifi_item = (FrameLayout) convertView.findViewById(R.id.connect_wifi_item);
				holder.connect_wifi = (ImageView) convertView.findViewById(R.id.connect_wifi);
				holder.display_info = (ImageView) convertView.findViewById(R.id.display_info);
				holder.device_info = (LinearLayout) convertView.findViewById(R.id.device_info);
				
				holder.add_ssid = (TextView) convertView.findViewById(R.id.add_ssid);
				holder.add_ip = (TextView) convertView.findViewById(R.id.add_ip);
				holder.add_hwid = (TextView) convertView.findViewById(R.id.add_hwid);					
				holder.add_fwver = (TextView) convertView.findViewById(R.id.add_fwver);
				
				holder.new_version = (TextView) convertView.findViewById(R.id.update_tip_point);
				holder.click_to_update = (LinearLayout) convertView.findViewById(R.id.click_to_update);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners below are attached again on every bind, so a recycled row's buttons
			// always act on the current position and device.
			TextView new_version = holder.new_version;
			LinearLayout click_to_update = holder.click_to_update;
			
			// 数据设置
			holder.add_name.setText(device.name);
			// A null pair means stereo, "L" highlights left, and any other value highlights right.
			// Example: pair "R" lights add_pair3 with icon_add_r2.
			if(device.pair==null){
				holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr2);
				holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l1);
				holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r1);
				
			}else if(device.pair.equals("L")){
				holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr1);
				holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l2);
				holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r1);
				
			}else{
				holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr1);
				holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l1);
				holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r2);
			}
			// Any non-null group, not only "receiver", shows the grouped icon.
			if(device.group==null){
				holder.add_group.setImageResource(R.drawable.icon_add_d1);
			}else{
		        holder.add_group.setImageResource(R.drawable.icon_add_d2);
			}

			// 编辑 按钮：M4 直连地址打开 M4 设置，否则打开 M3 设置
			holder.add_edit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only this exact ip opens M4DeviceActivity; every other device opens
					// M3DeviceActivity with the same two extras.
					if (device.ip.equals("192.168.78.1")) {
						Intent intent = new Intent(context, M4DeviceActivity.class);
						intent.putExtra("device.ip", device.ip);
						intent.putExtra("device.name", device.name);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, M3DeviceActivity.class);
						intent.putExtra("device.ip", device.ip);
						intent.putExtra("device.name", device.name);
						context.startActivity(intent);
					}
				}
			});

			// 双声道 按钮
			holder.add_pair1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {						
					mDevice = DataController.getDevice(position);						
					// channel is static and is read in doInBackground, so it must be set before
					// execute().
					channel = "L+R";
					new pairAsytask().execute();
					
					// The icons change at once, before the request ends; the Device itself changes
					// only in onPostExecute on a 200 reply, and the next getView redraws from the
					// Device.
					holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr2);
					holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l1);
					holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r1);
				}
			});
			
			// 配对左声道 按钮
			holder.add_pair2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDevice = DataController.getDevice(position);

					channel = "L";
					new pairAsytask().execute();
					
					holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr1);
					holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l2);
					holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r1);
				}
			});
			

			// 配对右声道 按钮
			holder.add_pair3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDevice = DataController.getDevice(position);						

					channel = "R";											
					new pairAsytask().execute();
					
					holder.add_pair1.setBackgroundResource(R.drawable.icon_add_lr1);
					holder.add_pair2.setBackgroundResource(R.drawable.icon_add_l1);
					holder.add_pair3.setBackgroundResource(R.drawable.icon_add_r2);
				}
			});
			
			
			// 设置房间分组 按钮
			holder.add_group.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							
						// Leaving a group: the icon and device.group change right away while
						// roomAsytask posts the request.
						if (device.group != null) {
							holder.add_group.setImageResource(R.drawable.icon_add_d1);
							
							mDevice = DataController.getDevice(position);
							new roomAsytask().execute();
							device.group = null;
							
						}else {
							holder.add_group.setImageResource(R.drawable.icon_add_d2);
							
							// A device that is alone in the list cannot be grouped: the icon is
							// put back, a toast is shown and no request is sent.
							if (list.size() == 1) {
								holder.add_group.setImageResource(R.drawable.icon_add_d1);
								JToast.showShortInCenter(context, context.getString(R.string.adddevice_room));								
							}else{
								mDevice = DataController.getDevice(position);
								new roomAsytask().execute();
								device.group = "receiver";
							}
							
						}
						
											
				}
			});
			
			holder.add_ssid.setText(context.getText(R.string.adddevice_ssid)+ device.ssid);
			holder.add_ip.setText(context.getText(R.string.adddevice_ip)+ device.ip);
			holder.add_hwid.setText(context.getText(R.string.adddevice_hwid)	+ device.hwid);
			
			// Decides the version line. Example: an M4_V2 device reporting "W..." has W replaced
			// by v before the check. A version whose valueOfFw is not above 1121228 is shown in
			// plain colour and is not offered an upgrade.
			if (device.model!=null) {
				if (device.model.contains("GGMM_M4_V2")) {
					String fwver = device.fwver.replace("W","v");
					JLog.e(fwver);
					if ((DataController.valueOfFw(fwver)) > 1121228) {
						if (DataController.isNeedToUpgradeFW01(fwver)) {
							mDevice = DataController.getDevice(position);
							// Marks the shared Device so the click handler below accepts the
							// upgrade; the click handler also checks the red colour set next.
							mDevice.is_need_to_upgrade_fw = true;
							holder.add_fwver.setText(context.getText(R.string.adddevice_fwver) + " " + device.fwver+" --> W"+ DataController.mLatestFwVer01);
							new_version.setVisibility(View.VISIBLE);
							holder.add_fwver.setTextColor(0xffff0000);
							click_to_update.setClickable(true);
						}else {
							holder.add_fwver.setText(context.getText(R.string.adddevice_fwver) + " " + device.fwver);
							holder.add_fwver.setTextColor(context.getResources().getColor(R.color.bg_white2));
							new_version.setVisibility(View.INVISIBLE);
							click_to_update.setClickable(false);
						}
					}else {
						holder.add_fwver.setText(context.getText(R.string.adddevice_fwver)+ " " + device.fwver);
						holder.add_fwver.setTextColor(context.getResources().getColor(R.color.bg_white2));
						new_version.setVisibility(View.INVISIBLE);
						click_to_update.setClickable(false);
					}
				}else {
					if ((DataController.valueOfFw(device.fwver)) > 1121228) {
						if (DataController.isNeedToUpgradeFW(device.fwver)) {
							mDevice = DataController.getDevice(position);
							mDevice.is_need_to_upgrade_fw = true;
							holder.add_fwver.setText(context.getText(R.string.adddevice_fwver) + " " + device.fwver+" --> v"+DataController.mLatestFwVer);
							new_version.setVisibility(View.VISIBLE);
							holder.add_fwver.setTextColor(0xffff0000);
							
							click_to_update.setClickable(true);
							
						}else {
							holder.add_fwver.setText(context.getText(R.string.adddevice_fwver) + " " + device.fwver);
							holder.add_fwver.setTextColor(context.getResources().getColor(R.color.bg_white2));
							new_version.setVisibility(View.INVISIBLE);
							click_to_update.setClickable(false);
						}
					}else {
						holder.add_fwver.setText(context.getText(R.string.adddevice_fwver)+ " " + device.fwver);
						holder.add_fwver.setTextColor(context.getResources().getColor(R.color.bg_white2));
						new_version.setVisibility(View.INVISIBLE);
						click_to_update.setClickable(false);
					}
				}
			}else {
				holder.add_fwver.setText(context.getText(R.string.adddevice_fwver)+ " " + device.fwver);
				holder.add_fwver.setTextColor(context.getResources().getColor(R.color.bg_white2));
				new_version.setVisibility(View.INVISIBLE);
				click_to_update.setClickable(false);
			}
			
			// The upgrade click needs both is_need_to_upgrade_fw and the red text colour set
			// during bind; if either is missing it only logs or does nothing.
			click_to_update.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
						mDevice = DataController.getDevice(position);
						JLog.i("dddddddd="+mDevice.is_need_to_upgrade_fw);
						if (mDevice.is_need_to_upgrade_fw) {
							if(holder.add_fwver.getCurrentTextColor()==0xffff0000){								
									
									// Upgrading needs Wi-Fi and internet access; otherwise
									// NetworkHelper.mErrorMessage is shown and nothing is sent.
									if (NetworkHelper.isInternetAccessible(context) && NetworkHelper.isWiFiConnected(context)) {
																
										AlertDialog.Builder builder = new AlertDialog.Builder(context);								
										builder.setTitle(context.getText(R.string.adddevice_firmware));
										builder.setMessage(context.getText(R.string.adddevice_upgradingfirmware));
																						
										builder.setNegativeButton(context.getText(R.string.adddevice_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {																													
														dialog.cancel();
											}
									});
										
										builder.setPositiveButton(context.getText(R.string.adddevice_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// Uses mDevice as it stands when OK is pressed, so a
														// click on another row in between changes the
														// target.
														start_to_upgrade_fw(mDevice);
														dialog.cancel();
													}
												});
										builder.create().show();
										
										
									} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle(context.getText(R.string.adddevice_error));								
									builder.setMessage(NetworkHelper.mErrorMessage);
									builder.setPositiveButton(context.getText(R.string.adddevice_ok),
											new DialogInterface.OnClickListener() {													
												public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();																										
												}
										});
									builder.create().show();
								}
							}
						}else {
							JLog.i("NO NEED to upgrade fw");
						}

				}		
		});
		
			holder.display_info.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Toggles between VISIBLE and GONE, so a hidden panel takes up no space.
					if (holder.device_info.getVisibility()!= View.VISIBLE) {
						holder.device_info.setVisibility(View.VISIBLE);
					} else {
						holder.device_info.setVisibility(View.GONE);
					}
				}
							
			});
			// Set on every bind because a recycled row may carry the other visibility.
			holder.connect_wifi_item.setVisibility("192.168.78.1".equals(device.ip)? View.VISIBLE:View.GONE);
			holder.connect_wifi.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					Intent intent = new Intent(context, Dev25Activity.class);
					// The model parsed from the ssid is stored in AppStatus and passed as
					// "d_type"; FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
					// Dev25Activity instead of stacking a new one over them.
					int speakerModel = Utils.parseSpeakerModel(device.ssid);
					AppStatus.getInstance().setDevType(speakerModel);
					intent.putExtra("d_type", speakerModel);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);		
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Shared by every pairAsytask; each pair click sets it just before execute().
	 */
	public static String channel = "";	

	// 设置声道的后台任务
		class pairAsytask extends AsyncTask<Object, Object, Object> {

			/**
			 * Holds the value returned by AppClient.run_post; onPostExecute compares it with 200.
			 */
			int result = 0;
			@Override
			protected Object doInBackground(Object... arg0) {
			
			String url = String.format(
					"http://%s/boafrm/formGroup", mDevice.ip);
			String content;
			
			// Maps channel to form data. Example: "L" posts "group=1&channel=1&apply=Apply", "R"
			// posts the same with channel=2, and "L+R" posts "channel=0&apply=Apply" with no
			// group.
			if(channel.equals("L+R")){
				content = String.format(Locale.getDefault(),	"channel=%d&apply=Apply", 0);
				result = AppClient.run_post(url, content);				
			}else if(channel.equals("L")){
				content = String.format(Locale.getDefault(),	"group=1&channel=%d&apply=Apply", 1);
				result = AppClient.run_post(url, content);
			}else{
				content = String.format(Locale.getDefault(),	"group=1&channel=%d&apply=Apply", 2);
				result = AppClient.run_post(url, content);				
			}	
			return result;
		}
		
		/**
		 * Shows a loading dialog that cannot be cancelled and keeps it in loadingDialog, which
		 * onPostExecute dismisses.
		 */
		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = LayoutInflater
					.from(context);
			View view = inflater.inflate(R.layout.loading_dialog, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(R.id.tipTextView);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.load_animation);
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			textView.setText(context.getText(R.string.adddevice_applying));
			
			// 创建自定义样式Dialog
			loadingDialog = new Dialog(context,
					R.style.loading_dialog);
			
			loadingDialog.setCancelable(false);
			// 设置返回键无效
			
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));	
			loadingDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			loadingDialog.dismiss();
			// On success, L or R also puts the device in the "receiver" group, while L+R clears
			// pair but keeps group.
			if (this.result == 200) {
				if(channel.equals("L+R")){
					mDevice.pair = null;
				}else if(channel.equals("L")){
					mDevice.group = "receiver";
					mDevice.pair = "L";
				}else{
					mDevice.group = "receiver";
					mDevice.pair = "R";
				}
				// Copies the new state to every list entry whose hwid matches, ignoring case, so
				// rows built from this list show it.
				for (Device d : list)
					if (mDevice.hwid.equalsIgnoreCase(d.hwid)) { d.pair = mDevice.pair; d.group = mDevice.group; }
			}
			super.onPostExecute(result);
		}
	}
	
	// 设置房间分组的后台任务
		class roomAsytask extends AsyncTask<Object, Object, Object> {

			int result = 0;
			@Override
			protected Object doInBackground(Object... arg0) {
		
				String url = String.format(
						 "http://%s/boafrm/formGroup", mDevice.ip);
				String content;			
				
					 // Sends group=0 when mDevice already has a group and group=1 when it has
					 // none; the value is read on the background thread.
					 content = String.format(Locale.getDefault(),	 "group=%d&apply=Apply",(mDevice.group!=null?0:1));
					 
					 result = AppClient.run_post(url, content);						 
				
				return null;
	}
	
	@Override
	protected void onPreExecute() {
		LayoutInflater inflater = LayoutInflater
				.from(context);
		View view = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
		TextView textView = (TextView) view.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_animation);
		
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		textView.setText(context.getText(R.string.adddevice_applying));
		
		// 创建自定义样式Dialog
		loadingDialog = new Dialog(context,
				R.style.loading_dialog);
		
		loadingDialog.setCancelable(false);
		// 设置返回键无效
		
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));	
		loadingDialog.show();
		
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		loadingDialog.dismiss();
		if (this.result == 200) {
			
			// Flips group between null and "receiver" on a 200 reply; any other result leaves it
			// unchanged.
			mDevice.group = (mDevice.group!=null?null:"receiver");
			
		}
		super.onPostExecute(result);
	}
}
	
	/**
	 * 存放控件
	 */
	public final class ViewHolder {
		/**
		 * Filled once per inflated row and kept in the row's tag; the marker layout fills only
		 * name, hwid, fwver and ssid.
		 */
		TextView add_name; // 名字
		ImageView add_edit; // 编辑		
		ImageView add_group; //房间设置
		TextView add_pair1; // 配对
		TextView add_pair2;
		TextView add_pair3;
		FrameLayout connect_wifi_item; // wifi连接
		ImageView connect_wifi; // wifi连接
		ImageView display_info; //详细信息显示
		LinearLayout device_info; //详细信息显示
		TextView add_ssid; // ssid
		TextView add_ip; // ip
		TextView add_hwid; // mac
		TextView add_fwver; // 软件版本
		/**
		 * Update tip and its click area; every bind of a control row resets their visibility and
		 * clickability.
		 */
		TextView new_version;
		LinearLayout click_to_update;
	}
	
	/**
	 * Polls the HTTP thread every 100 ms on the handler until it has terminated, then joins it,
	 * closes the wait dialog and branches on response code 200.
	 */
	private Runnable http_callback = new Runnable() {

		@Override
		public void run() {
			// The response code and data are read only after the thread has reached TERMINATED.
			if (http.getState() == State.TERMINATED) {
				JLog.i("http_callback done");				
				http.interrupt();
				try {
					http.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stopWait();
				if (http.getResponseCode() == 200) {
					System.out.println("http success");
					http_success_callback();
				}else {
					System.out.println("http failed!");
					http_fail_callback();
				}
			} else {
				JLog.i("http_callback...");
				handler.postDelayed(this, 100);
			}
		}

	};
	
	/**
	 * The same 100 ms polling for DISCO; disco_done runs first, so the list is sorted and any
	 * success recorded before the dialog state is touched.
	 */
	private Runnable disco_callback = new Runnable() {

		@Override
		public void run() {
			if (disco.getState() == State.TERMINATED) {
				JLog.i("disco_callback done");
				
				disco.interrupt();
				try {
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				disco_done();
				// Silent searches keep whatever dialog is showing, such as the upgrade progress
				// dialog.
				if (mDiscoveringInSilent == false) {
					stopWait();
				}
			} else {
				JLog.i("disco_callback...");
				handler.postDelayed(this, 100);
			}
		}

	};
	
	/**
	 * Shows the download dialog and records the target hwid, name and devType. It then sets
	 * mFirmwareUpgrading, clears mUpgradeFirmwareSuccess and posts the latest firmware URL to the
	 * device's formUpgradeURL on an HTTP thread watched by http_callback.
	 */
	void start_to_upgrade_fw(Device d) {
		startWait(context.getString(R.string.adddevice_downloadingfirmware));
		
		mDevice = d;
		
		mTargetHwid = mDevice.hwid;
		name = mDevice.name;
		
		// name must be non-null here. Example: a name containing "GGMM_M3" gives devType 3, and
		// anything else gives 4.
		if (name.contains("GGMM_M3")) {

			devType = 3;

		} else {
			devType = 4;
		}		
		mFirmwareUpgrading = true;
		mUpgradeFirmwareSuccess = false;
		
		String url;
		String content;
		// M4_V2 models get mLatestFwUrl01 and other models get mLatestFwUrl; both post with 120000
		// and the handler.
		if (mDevice.model.contains("GGMM_M4_V2")) {
			url = String.format("http://%s/boafrm/formUpgradeURL",
					mDevice.ip);
			JLog.i("升级的地址是："+url);
			content = String.format("url=%s&apply=Apply",
					DataController.mLatestFwUrl01);
			JLog.i("content是："+content);
			http = new HTTP(http_callback);
			http.post(url, content, 120000, handler);
			http.start();
			
		}else {
		    url = String.format("http://%s/boafrm/formUpgradeURL",
					mDevice.ip);
			JLog.i("升级的地址是："+url);
			content = String.format("url=%s&apply=Apply",
					DataController.mLatestFwUrl);
			JLog.i("content是："+content);
			http = new HTTP(http_callback);
			http.post(url, content, 120000, handler);
			http.start();

		}
		
	}

	/**
	 * Runs after a 200 reply. When mCheckingForUpdates is set, it reads the latest version and URL
	 * from the body. When an upgrade is running, it opens the upgrading dialog, resets mTimeout
	 * and schedules the first wait tick after 1000 ms.
	 */
	private void http_success_callback() {
		if (mCheckingForUpdates) {
			String data = http.getResponseData();
			Scanner scanner = new Scanner(data);
			// 逐行解析 key=value
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// Splits at the first '=' only. Example: "url=a=b" gives the key url and the value
				// a=b. Lines without '=' and other keys are ignored.
				int j = line.indexOf('=');
				if (j >= 0) {
					String k = line.substring(0, j);
					String v = line.substring(j + 1);
					if (k.equals("fw_version")) {
						DataController.mLatestFwVer = v;
					}else if(k.equals("url")) {
						DataController.mLatestFwUrl = v;
					}
				}
			}
			scanner.close();
		}
		
		if (mFirmwareUpgrading == true) {
			startWait(context.getText(R.string.adddevice_upgradfirmware).toString());
			mTimeout = 0;
			handler.postDelayed(wait_for_upgrade_fw_done, 1000);			
		}
		
		mCheckingForUpdates = false;
	}
	
	/**
	 * Any non-200 reply ends both the upgrade and the check and shows a failure dialog;
	 * http_callback has already closed the wait dialog.
	 */
	private void http_fail_callback() {
		mFirmwareUpgrading = false;
		mCheckingForUpdates = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getText(R.string.adddevice_error));
		builder.setMessage(context.getText(R.string.adddevice_failed));
		builder.setPositiveButton(context.getText(R.string.adddevice_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Builds a new loading dialog that cannot be cancelled and shows msg. Whatever dialog the
	 * field held is replaced, so stopWait dismisses only the most recent one.
	 */
	private void startWait(String msg) {
		LayoutInflater inflater = LayoutInflater
				.from(context);
		View view = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
		TextView textView = (TextView) view.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_animation);
		
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		textView.setText(msg);
		
		// 创建自定义样式Dialog
		loadingDialog = new Dialog(context,
				R.style.loading_dialog);
		
		loadingDialog.setCancelable(false);
		// 设置返回键无效
		
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));	
		loadingDialog.show();		
	}

	/**
	 * Checks for null and clears the field, so a second call does nothing.
	 */
	private void stopWait() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Silent mode skips the Wi-Fi check and the dialog, and the upgrade wait uses it. Both modes
	 * clear DataController's device list before DISCO starts with "GGMM", and disco_callback then
	 * polls it.
	 */
	void start_disco(boolean silent) {
		if (silent) {
			mDiscovering = true;
			mDiscoveringInSilent = true;
			
			DataController.deviceRemoveAll();
			
			disco = new DISCO(disco_callback);
			disco.init("GGMM", handler);
			disco.start();
		} else {
			boolean wifi_connected = NetworkHelper.isWiFiConnected(context);
			if (wifi_connected) {
				startWait(context.getText(R.string.adddevice_Searching).toString());
				
				mDiscovering = true;
				mDiscoveringInSilent = false;
				DataController.deviceRemoveAll();									
				
				disco = new DISCO(disco_callback);
				disco.init("GGMM", handler);
				disco.start();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getText(R.string.adddevice_error));
				builder.setMessage(NetworkHelper.mErrorMessage);
				builder.setPositiveButton(context.getText(R.string.adddevice_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
									dialog.cancel();																										
							}
						});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Sorts the devices found. During an upgrade, finding mTargetHwid again counts as success for
	 * wait_for_upgrade_fw_done. Clearing mDiscovering lets the next search start.
	 */
	private void disco_done() {
		DataController.deviceSort();
		
		if (mFirmwareUpgrading == true) {
			if (DataController.getDeviceByHwid(mTargetHwid) != null) {
				mUpgradeFirmwareSuccess = true;
			}
		}
		
		mDiscovering = false;
	}
	
	/**
	 * Runs once a second after the upgrade request succeeds. Example: ticks 1 to 79 only wait.
	 * From 80 to 120, ticks divisible by 5 (80, 85, ... 120) start a silent search if none is
	 * running. Tick 121 gives up and shows the timeout dialog. A success recorded by disco_done
	 * ends the loop on the next tick.
	 */
	private Runnable wait_for_upgrade_fw_done = new Runnable() {
		@Override
		public void run() {
			mTimeout++;
			JLog.i("waiting..."+mTimeout);
			
			if (mUpgradeFirmwareSuccess) {
				boolean need_to_go_again = false;
				
				// Looked up again so its fresh fwver, with W turned into v, can be compared with
				// the latest version.
				Device d = DataController.getDeviceByHwid(mTargetHwid);
				if(d != null) {
					if (DataController.isNeedToUpgradeFW(d.fwver.replace("W","v"))) {
						need_to_go_again=true;
					}
				}
				
				if (need_to_go_again) {

					Intent intent = new Intent(context, UpgradeFirmwareActivity.class);
					intent.putExtra("d_type", devType);				
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UpgradeFirmwareActivity.class);
					intent.putExtra("d_type", devType);				
					context.startActivity(intent);
				}
				// The loop is not rescheduled after success, and clearing the flag stops
				// disco_done from recording further success.
				mFirmwareUpgrading = false;
				stopWait();
									
			}else{
			 
			// 80 秒后每 5 秒静默搜索一次设备，超过 120 秒则提示超时
			if (mTimeout <= 120) {
				
				if (mTimeout >= 80) {
				if (mTimeout % 5 == 0) {
					if (mDiscovering == false) {
						start_disco(true);
						}
					}				
				}
				handler.postDelayed(this, 1000);
			}else {				
					// On timeout the loop also stops; mDevice.name is read here, so mDevice must
					// still be the upgraded device.
					mFirmwareUpgrading = false;
					stopWait();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getText(R.string.adddevice_error));
				builder.setMessage(mDevice.name +context.getText(R.string.adddevice_timeout));
				builder.setPositiveButton(context.getText(R.string.adddevice_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
									dialog.cancel();																										
							}
						});
				builder.create().show();
			}	
			}
			
		}
	};

}
