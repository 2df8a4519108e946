/*
 * Pauses and resumes MusicService around phone calls, and restarts the DLNA service when Wi-Fi
 * connects. Outgoing-call and ringing broadcasts send a "pause" command when MusicService is
 * playing and set incomingFlag. A later idle state sends "playing" and clears the flag, so
 * playback resumes only if this receiver paused it. A connectivity change with Wi-Fi connected
 * clears the DLNA device list and playback markers, stops the DLNA service, then starts it again
 * from a background thread.
 */
package com.bralalix.wifimusic.views.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.views.MusicPlayActivity;
import com.bralalix.wifimusic.views.MusicService;
import com.bralalix.wifimusic.views.R;

public class PhoneStateReceiver extends BroadcastReceiver {
	/**
	 * Static so that it outlives any single receiver instance and links the pause on a ringing or
	 * outgoing call to the resume on idle.
	 */
	private static boolean incomingFlag = false;
	private static String incoming_number = null;
	private static final String TAG = "PhoneStatReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if(MusicService.playing){
				Intent serIntent = new Intent(context, MusicService.class);
				serIntent.putExtra("play", "pause");
				context.startService(serIntent);
				incomingFlag = true;
			}
		}
		if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The state comes from TelephonyManager, not the intent. The off-hook state of an
			// answered call matches no case, so music stays paused until the call ends.
			switch(tm.getCallState()){
			case TelephonyManager.CALL_STATE_RINGING:
				incoming_number = intent.getStringExtra("incoming_number");
				if(MusicService.playing){
					Intent serIntent = new Intent(context, MusicService.class);
					serIntent.putExtra("play", "pause");
					context.startService(serIntent);
					incomingFlag = true;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if(incomingFlag){
					Intent serIntent = new Intent(context, MusicService.class);
					serIntent.putExtra("play", "playing");
					context.startService(serIntent);
					// The play button image and isPlaying are updated only when the activity's
					// static image view exists.
					if(MusicPlayActivity.music_play_img!=null){
						MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
						MusicPlayActivity.isPlaying = true;
					}
					incomingFlag = false;
				}
				break;
				
			}
		}
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			System.out.println("网络变了。。。。。。。");
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) { 
				UMusicDlnaService.getInstance(context).deviceRemoveAll();
				UIHelper.mDevTmp = null;
				MusicService.dlna_isplay = false;
				UMusicDlnaService.getInstance(context).stopService();
				// The restart runs on a new thread so that the 500 ms wait after stopService does
				// not block onReceive.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						UMusicDlnaService.getInstance(context).startService();
					}
				}).start();
			}
		}
	}
}
