/*
 * Runs one step of a device-setup flow shown inside Dev0Activity's shared view flipper. It picks
 * texts and an image from the device type and the l_type intent extra, checks the current Wi-Fi on
 * every resume, and moves forward or back in the flipper. onCreate reads the inputs, then initView
 * fills the views and BindListener wires the buttons, so the views exist before onResume reads
 * them. The next button either finishes Bluetooth setup, leaves for the player, or appends the
 * next step. When it appends the next step, it then either fetches the device's config in a
 * background task or starts device discovery, which is polled through the main-thread handler.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.WifiAdmin;

public class Dev7Activity extends BaseActivity{
	private TextView dev7_return;
	private TextView dev7_next; 
	private ImageView dev7_set_wifi;
	private TextView dev7_title;
	private TextView dev7_text;
	/**
	 * Screen width in pixels, filled in onCreate; every dialog in onResume is sized to it minus
	 * 100 px.
	 */
	private int width;
	private int height;
	/**
	 * Device model code read from AppStatus; the shown code handles 1 to 4, and only 3 and 4 vary
	 * their texts by l_type.
	 */
	int devType;
	/**
	 * Setup mode from the l_type extra, 0 when absent. initView shows Bluetooth texts for any
	 * value other than 1 and 8, while onResume and the next button treat only 7 as Bluetooth and
	 * anything but 7 or 8 as Wi-Fi setup.
	 */
	int l_type;
	/**
	 * Static, so one value is shared by every instance; onCreate resets it to false, and the
	 * Bluetooth completion path in onResume and the next button runs only when it is true with
	 * l_type 7.
	 */
	public static boolean bluetoothIsContect;
	private DISCO disco;
	Device device;
	private Device device1;
	/**
	 * Created with the activity on the main thread; discovery gets it through init, and
	 * disco_callback reposts itself on it every 100 ms.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev7);
		// Registers this activity with ExitApplication, whose exit is called on the paths that
		// leave setup for the player.
		ExitApplication.getInstanse().addActivity(this);
		devType=AppStatus.getInstance().getDevType();
		l_type = this.getIntent().getIntExtra("l_type", 0);
		bluetoothIsContect=false;
		device = new Device();
		//get screen winth and height
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels feeds the dialog width: on a 1080 px wide screen each dialog is 980 px wide.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
				
		// Must run after devType and l_type are set, since it branches on both.
		initView();
	}

	private void initView() {
		dev7_return = (TextView)findViewById(R.id.dev7_return);
		dev7_next = (TextView)findViewById(R.id.dev7_next);
		dev7_set_wifi=(ImageView)findViewById(R.id.dev7_set_wifi);
		dev7_title=(TextView)findViewById(R.id.dev7_title);
		dev7_text=(TextView)findViewById(R.id.dev7_text);
		// Types 1 and 2 only change the title; a type outside 1 to 4 keeps the layout's own texts.
		if (devType==1) {
			dev7_title.setText(R.string.dev7_titles);
		}else if(devType==2){
			dev7_title.setText(R.string.dev7_title);
		}else if(devType==3){
			// Worked case: devType 3 with l_type 0 (no extra) is neither 1 nor 8, so it gets the
			// Bluetooth texts and image.
			if(l_type==1){
				dev7_title.setText(R.string.dev7_title_m3);
				dev7_text.setText(R.string.dev7_text);
				dev7_set_wifi.setImageResource(R.drawable.icon_set_wifi_m3);
			}else if(l_type==8){
				dev7_title.setText(R.string.dev7_title_m3_ok);
				dev7_text.setText(R.string.dev7_text_m3_ok);
				dev7_next.setText(R.string.dev912_text_complete);
				dev7_set_wifi.setVisibility(View.GONE);
			}else{//bluetooth setup
				dev7_title.setText(R.string.dev7_title_m3s);
				dev7_text.setText(R.string.dev7_text_m3);
				dev7_set_wifi.setImageResource(R.drawable.icon_set_bluetooth_m3);
			}
		}else if(devType==4){
			if(l_type==1){
				dev7_title.setText(R.string.dev7_title_m4);
				dev7_text.setText(R.string.dev7_text);
				dev7_set_wifi.setImageResource(R.drawable.icon_set_wifi_m4);
			}else if(l_type==8){
				dev7_title.setText(R.string.dev7_title_m4_ok);
				dev7_text.setText(R.string.dev7_text_m4_ok);
				dev7_next.setText(R.string.dev912_text_complete);
				dev7_set_wifi.setVisibility(View.GONE);
			}else{//bluetooth setup
				dev7_title.setText(R.string.dev7_title_m4s);
				dev7_text.setText(R.string.dev7_text_m4);
				dev7_set_wifi.setImageResource(R.drawable.icon_set_bluetooth_m4);
			}
		}
		// Listeners are bound last, once every view reference is set.
		BindListener();
	}
	
	@Override
	protected void onResume() {
		// Any devType other than 3 gets the M4 completion texts here.
		if(l_type==7&&bluetoothIsContect){//bluetooth connected: show the completion texts
			if (devType==3) {
				dev7_title.setText(R.string.dev7_text_m3_bluetooth_title);
				dev7_text.setText(R.string.dev7_text_m3_bluetooth_complete);
				dev7_next.setText(R.string.dev912_text_complete);
			}else {
				dev7_title.setText(R.string.dev7_text_m4_bluetooth_title);
				dev7_text.setText(R.string.dev7_text_m4_bluetooth_complete);
				dev7_next.setText(R.string.dev912_text_complete);
			}
		}else if (l_type==8||l_type==7) {//no wifi check in these modes
			
		}else{
			// A null SSID is treated as no Wi-Fi connection and always brings up the connect
			// dialog.
			String ssid=new WifiAdmin(this).getSSID();
			if (ssid==null) {
				dev7_next.setVisibility(View.GONE);
				// Next stays hidden until a matching network is seen. The positive button,
				// labelled no, only closes the dialog; the negative one, labelled yes, opens Wi-Fi
				// settings for a result, and returning from there resumes the activity and runs
				// this check again.
				AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(""+this.getText(R.string.dev7_dialog_title))
						.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					}
				}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
	                	startActivityForResult(mIntent, 0);
					}
				}).setCancelable(false).show();
				// The size is applied after show(): width is screen width minus 100 px, height a
				// fixed 600 px.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = width-100;
				params.height = 600;
				dialog.getWindow().setAttributes(params);
			}
			//m4 with known devices while not on an M4 network
			else if (devType==4&&DataController.mListOfDevice!=null&&!ssid.contains("GGMM_M4")&&!DataController.mListOfDevice.isEmpty()) {
				
				// Reached for devType 4 when the device list is non-empty and the SSID lacks the
				// M4 marker. With dialog_choose "new" the user is sent toward Wi-Fi settings as in
				// the null case; otherwise the dialog offers to leave setup for the player.
				if (Devdialog.dialog_choose.equals("new")) {
					dev7_next.setVisibility(View.GONE);
					AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(""+this.getText(R.string.dev7_dialog_title))
							.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		                	startActivityForResult(mIntent, 0);
						}
					}).setCancelable(false).show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = width-100;
					params.height = 600;
					dialog.getWindow().setAttributes(params);
				}else {
					// Here the positive button, labelled no, calls ExitApplication's exit and
					// opens MusicPlayActivity; the negative one only closes, and next keeps its
					// current visibility.
					AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(R.string.dev6_text1_1_m41)
							.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ExitApplication.getInstanse().exit();
							Intent intent = new Intent(Dev7Activity.this,MusicPlayActivity.class); 
							startActivity(intent); 
						}
					}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setCancelable(false).show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = width-100;
					params.height = 600;
					dialog.getWindow().setAttributes(params);
				}
			}else if (devType==3&&DataController.mListOfDevice!=null&&!ssid.contains("GGMM_M3")&&!DataController.mListOfDevice.isEmpty()) {
				// Same two dialogs as the devType 4 branch, keyed on the M3 marker and the M3
				// title.
				if (Devdialog.dialog_choose.equals("new")) {
					dev7_next.setVisibility(View.GONE);
					AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(""+this.getText(R.string.dev7_dialog_title))
							.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		                	startActivityForResult(mIntent, 0);
						}
					}).setCancelable(false).show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = width-100;
					params.height = 600;
					dialog.getWindow().setAttributes(params);
				}else {
					AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(R.string.dev6_text1_1_m31)
							.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ExitApplication.getInstanse().exit();
							Intent intent = new Intent(Dev7Activity.this,MusicPlayActivity.class); 
							startActivity(intent); 
						}
					}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setCancelable(false).show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = width-100;
					params.height = 600;
					dialog.getWindow().setAttributes(params);
				}
				
			}else if ((ssid.contains("GGMM MUSIC")||ssid.contains("airmusic"))&&(devType==1||devType==2)) {
				dev7_next.setVisibility(View.VISIBLE);
			}else if(ssid.contains("GGMM_M")&&(devType==4||devType==3)){
				dev7_next.setVisibility(View.VISIBLE);
			}else {
				// Any other SSID, or a type outside 1 to 4, hides next and shows the connect
				// dialog.
				dev7_next.setVisibility(View.GONE);
				AlertDialog dialog = new AlertDialog.Builder(Dev7Activity.this).setTitle(""+this.getText(R.string.dev7_dialog_title))
					.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.getText(R.string.dev7_dialog_no).toString(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
			}).setNegativeButton(this.getText(R.string.dev7_dialog_yes).toString(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                	startActivityForResult(mIntent, 0);
				}
			}).setCancelable(false).show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = width-100;
			params.height = 600;
			dialog.getWindow().setAttributes(params);
			}
		}
		super.onResume();
	}

	private void BindListener() {
		dev7_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Animations are set before the flip and cleared after it, so later flips start
				// without them unless they are set again.
				animationback();
				// Shows the previous step before removing the current one: with three children it
				// displays index 1, then removes index 2, leaving index 1 as the last child.
				Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount()-2);
				clearanim();
				Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount()-1);
			}
			});
		dev7_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//bluetooth setup
				if (l_type==7) {
					// With the Bluetooth flag set, the device type and the Bluetooth network type
					// are saved to preferences; without it the button only opens Bluetooth
					// settings.
					if (bluetoothIsContect) {
						int Dev_Type = AppStatus.getInstance().getDevType();
						if(Dev_Type == 4) {
							SPUtils.putInt("SAVE_DVICE_TYPE", 4);
							SPUtils.putInt("SAVE_NETWORK_TYPE", Final.DEVICENAME_BLUETOOTH_CONNECT);
						}
						if(Dev_Type == 3) {
							SPUtils.putInt("SAVE_DVICE_TYPE", 3);
							SPUtils.putInt("SAVE_NETWORK_TYPE", Final.DEVICENAME_BLUETOOTH_CONNECT);
						}
						// If SAVE_IS_SET_OK is already true, the activity held in
						// MainActivity.installActivity is finished first; if not, the flag is set
						// now. Both paths open the player and return.
						if (SPUtils.getBoolean("SAVE_IS_SET_OK", false)) {
							if (MainActivity.installActivity != null) MainActivity.installActivity.finish();
							Intent intent = new Intent(Dev7Activity.this,MusicPlayActivity.class); 
							startActivity(intent); 
							return;
						}else {//first setup
							SPUtils.putBoolean("SAVE_IS_SET_OK", true);
							Intent intent = new Intent(Dev7Activity.this,MusicPlayActivity.class); 
							startActivity(intent); 
							return;
						}
					}
					Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
   					startActivity(intent);
				}else if (l_type==8) {
					// The finished screen calls ExitApplication's exit before opening the player.
					ExitApplication.getInstanse().exit();
					Intent intent = new Intent(Dev7Activity.this,MusicPlayActivity.class); 
					startActivity(intent); 
				}else {//regular wifi setup
					// Dev9Activity is started through Dev0Activity's activity manager under id
					// "7"; its decor view is appended at the end of the flipper and then shown.
					Intent intent = new Intent(Dev7Activity.this,Dev9Activity.class); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("7", intent).getDecorView(), Dev0Activity.D_viewFlipper.getChildCount());
					animationgoin();
					Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount()-1);
					clearanim();
					// Types 1 and 2 read the device configuration in the background; types 3 and 4
					// need a Wi-Fi connection before discovery starts.
					if ((devType==1||devType==2)) {
						new taskAysnc().execute();
					}else if ((devType==4||devType==3)&&NetworkHelper.isWiFiConnected(getApplicationContext())) {
						//start device discovery
						DataController.deviceRemoveAll();
						// The device list is emptied first, so only devices found by this run
						// remain; disco_callback is handed in and, through the handler, waits for
						// the discovery thread to end.
						disco = new DISCO(disco_callback);
						disco.init("GGMM",handler);
						disco.start();
					}
				}
			}
			});
		dev7_set_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//bluetooth setup has no wifi settings
				if (l_type==7) {
					// Bluetooth mode ignores taps on the image.
					return;
				}
				Intent mWifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
	        	startActivityForResult(mWifiIntent, 0);
			}
			});
	}

    //polls until the discovery thread has finished
    private Runnable disco_callback = new Runnable() {

		@Override
		public void run() {
			// Checked every 100 ms on the main thread; once the thread has terminated, join
			// returns at once, and the first device is then read from DataController.
			if (disco.getState() == Thread.State.TERMINATED) {
				System.out.println("disco_callback done");
				disco.interrupt();
				try {
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (DataController.mListOfDevice!=null) {
					DataController.getDevice(0);
				}
			}else {
				System.out.println("disco_callback...");
				handler.postDelayed(this, 100);
			}
		}    	
    };
    class taskAysnc extends AsyncTask<Object, Object, Object>{
    	String strEntity="";
		@Override
		protected Object doInBackground(Object... params) {
			try {
				String http="http://192.168.78.1/config.xml";
				strEntity =AppClient.appHttpURLConnectionGet(http);
				// An empty response skips parsing and stores nothing.
				if (!strEntity.equals("")) {
					//the config is a list of key=value lines
					com.bralalix.wifimusic.entity.Result result=new com.bralalix.wifimusic.entity.Result();
					String []str=strEntity.split("\n");
					
					String []str1=str[0].split("=");
					// split drops trailing empty pieces, so a line ending in "=" yields one piece
					// and the default: "op_mode=2" gives 2, while "op_mode=" gives 0.
					result.setFw_version((str1.length == 1)?"":str1[1]);
					String []str2=str[1].split("=");
					result.setOp_mode((str2.length == 1)?0:Integer.parseInt(str2[1]));
					String []str3=str[2].split("=");//SSID
					result.setSsid((str3.length == 1)?"":str3[1]);
					String []str4=str[3].split("=");
					result.setSecurity((str4.length == 1)?0:Integer.parseInt(str4[1]));
					String []str5=str[4].split("=");
					result.setPairwise((str5.length == 1)?0:Integer.parseInt(str5[1]));
					String []str6=str[5].split("=");
					result.setGroup((str6.length == 1)?0:Integer.parseInt(str6[1]));
					String []str7=str[6].split("=");
					result.setKey((str7.length == 1)?"":str7[1]);
					String []str8=str[7].split("=");
					result.setDevicename((str8.length == 1)?"":str8[1]);
					String []str9=str[8].split("=");
					result.setNo_gateway((str9.length == 1)?0:Integer.parseInt(str9[1]));
					String []str10=str[9].split("=");
					result.setDefault_ssid((str10.length == 1)?"":str10[1]);
					String []str11=str[10].split("=");
					result.setStation_state((str11.length == 1)?0:Integer.parseInt(str11[1]));
					String []str12=str[11].split("=");
					result.setStation_bssid((str12.length == 1)?"":str12[1]);
					// The parsed Result is saved under RESULT_ENTITY only after all twelve lines
					// parse.
					SPUtils.putObject("RESULT_ENTITY", result);
				}	
			} catch (Exception e) {
					e.printStackTrace();  
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
        }
    }
    
    /**
     * Left-in animations for moving forward; callers set them just before a flip and call
     * clearanim right after.
     */
    public void animationgoin() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out); 
    }
    /**
     * Right-in animations for going back a step.
     */
    public void animationback() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out); 
    }
    /**
     * Resets both animations to none, so the next flip is instant unless animations are set again.
     */
    public void clearanim() {
		Dev0Activity.D_viewFlipper.setInAnimation(null);
		Dev0Activity.D_viewFlipper.setOutAnimation(null); 	
    }
}
