/*
 * Plays a shared track list either on the device with a MediaPlayer or through UMusicDlnaService's
 * media controller, choosing the path whenever getMediaRenderer() returns non-null. onStartCommand
 * reads a "play" command and an optional "id" extra from each start intent. The notification
 * buttons and the completion and seek broadcasts feed back into the same paths, sometimes by
 * starting the service again with a new command. Static fields such as mList, _id, playing and the
 * dlna flags hold the state shared with MusicPlayActivity. onCreate registers five receivers and
 * starts the polling loop in run(); onDestroy unregisters them and ends the loop.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.R;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.Logs;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

// MusicService extends Service implements Runnable
//      - list
//      - notification player|pause|close
//      - MediaPlayer
//      - run()
public class MusicService extends Service implements Runnable {

    /**
     * Track list indexed by _id; onCreate, and onStartCommand when the list is empty, point it at
     * MusicPlayActivity.mList, so both names refer to the same list object.
     */
    public static List<Music> mList = new ArrayList<Music>();
    private Context mContext = null;
    private MediaPlayer player;
    SQLiteMusic sMusic;
    /**
     * Index of the current track in mList; the receivers and NotifiCation calls read it, and
     * playMusic wraps it into range before using it.
     */
    public static int _id = 0;
    SeekBarBroadcastReceiver receiver;
    /**
     * Receives the "dlnacompletion" broadcasts whose "position" extra drives automatic track
     * changes on the DLNA path.
     */
    private DlnaCompletionBroadCastReceiver dlnaCompletionReceiver;// dlna
    /**
     * These three action strings serve both as the PendingIntent actions built in NotifiCation and
     * as the filters registered in onCreate, so both sides must use the same values or the buttons
     * stop reaching their receivers.
     */
    private final String musicNext = "com.bralalix.wifimusic.views.notificationnext";
    private final String musicPlay = "com.bralalix.wifimusic.views.notificationplay";
    private final String musicClose = "com.bralalix.wifimusic.views.notificationclose";
    private MynotificationnextListner notificationnextListner;
    private MynotificationplayListner notificationplayListner;
    private MynotificationcloseListner notificationcloseListner;
    /**
     * run() loops only while this is non-null; onDestroy clears it, and the volatile modifier
     * makes the polling thread see that change.
     */
    volatile Thread thread;
    /** The DLNA watcher that DlnaCompletionNext started last; older ones end. */
    private volatile Thread dlnaWatcher;
    /**
     * Keeps run() polling while this service's thread is set; onDestroy clears that.
     */
    public static Boolean isRun = true;
    public static int playing_id = 0;
    /**
     * Refreshed every 500 ms by run() from player.isPlaying(); it gates seeking and the local
     * play/pause toggle.
     */
    public static Boolean playing = false;
    /**
     * When true, a DLNA play sends the track URL; when false, set after a "pause" command, play()
     * with no arguments resumes instead.
     */
    public static Boolean dlna_playing = true;
    /**
     * Whether the DLNA side counts as playing; run() polls position only while it is true, and the
     * notification play button uses it to choose between pause and resume.
     */
    public  static Boolean dlna_isplay=false;
    /**
     * Reloaded from the "play_type" preference on every track change: 1 advances, 2 repeats the
     * same track, 3 picks one at random.
     */
    private static int playType = 1;
    int acc = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only through start intents and broadcasts.
        return null;
    }

    /**
     * Set in onCreate; every notification from this service is posted and cancelled under id 123,
     * so each new one replaces the last.
     */
    public static NotificationManager nm;

    @Override
    public void onCreate() {
        JLog.i("onCreate()");

        nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = this.getApplicationContext();
        sMusic = new SQLiteMusic(this);
        // Assigns a reference, so additions made through MusicPlayActivity.mList are seen here.
        mList = MusicPlayActivity.mList;

        receiver = new SeekBarBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralalix.wifimusic.views.seekBar");
        registerReceiver(receiver, filter);
        JLog.i("receiver");
        notificationnextListner = new MynotificationnextListner();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(musicNext);
        registerReceiver(notificationnextListner, filter1);
        JLog.i("notificationnextListner");
        notificationplayListner = new MynotificationplayListner();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(musicPlay);
        registerReceiver(notificationplayListner, filter2);
        JLog.i("notificationplayListner");
        notificationcloseListner = new MynotificationcloseListner();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(musicClose);
        registerReceiver(notificationcloseListner, filter3);
        JLog.i("notificationcloseListner");

        dlnaCompletionReceiver = new DlnaCompletionBroadCastReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.bralalix.wifimusic.views.dlnacompletion");
        registerReceiver(dlnaCompletionReceiver, filter4);
        JLog.i("seekBarReceiver");
        // thread is assigned before start(), so the thread != null test in run() holds on its
        // first pass.
        thread = new Thread(this); //Thread -- MusicService--Runnable
        thread.start();
        super.onCreate();
        JLog.i("preferences");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can pass on a restart, only logs and changes nothing.
        if (intent == null) {
            JLog.i("onStartCommand--->null");
        } else {
            JLog.i("onStartCommand--->intent");
            if (mList.size() == 0) {
                mList = MusicPlayActivity.mList;
            }
            String play = intent.getStringExtra("play");
            // An "id" of -1, or no "id" at all, keeps the current _id; for example id=3 sets _id
            // to 3 before the command runs.
            if (intent.getIntExtra("id", -1) != -1) {
                _id = intent.getIntExtra("id", -1);
            }
            UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(getApplicationContext());
            // Non-null renderer selects the DLNA path for every command; otherwise the local
            // MediaPlayer handles them.
            if (dlnaService.getMediaRenderer() != null) {
                if (play.equals("play")) {
                    // Here the default is 0, so a "play" command without an id plays the first
                    // track.
                    int id = intent.getIntExtra("id", 0);
                    _id = id;
                    Music music = mList.get(id);

                    if (UIHelper.mDevTmp != null) {
                        UIHelper.setMediaRenderer(getApplicationContext(),
                                UIHelper.mDevTmp);
                    }

                    // 准备发送给
                    String sUrl = null;
                    try {
                        sUrl = Utils.getEncoder(music.getUrl());
                        // Builds the duration text as "0:" + Utils.toTimes(time) + ".000" for the
                        // metadata template.
                        String musicDuration = "0:" + Utils.toTimes((int) music.getTime()) + ".000";
                        String DLNASetURLMetadata = Utils.getDLNASetURLMetadata();
                        // The second format argument is the text %s itself, so a second specifier
                        // in the template comes out as %s again.
                        String mMetaData = String.format(DLNASetURLMetadata, musicDuration, "%s");
                        JLog.i("eeeeeeeee="+mMetaData);

                        JLog.i("kkkkkkkkk=" + mMetaData);
                        // dlna_playing decides between loading this track's URL with metadata and
                        // resuming whatever the controller already holds.
                        if (dlna_playing) {
                            dlnaService.getMediaController().play(sUrl,
                                    mMetaData);
                        } else {
                            dlnaService.getMediaController().play();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Setting dlna_isplay makes run() start asking the controller for position
                    // info every 500 ms.
                    dlna_isplay=true;// 标记成播放
                    NotifiCation(music,"play");// 通知栏
                } else if (play.equals("playing")) {
                    //音乐停止了之后调用
                    Music music = mList.get(_id);
                    // Uses _id, which the "id" extra may already have updated above, and sends an
                    // empty metadata string.
                    if (UIHelper.mDevTmp != null) {
                        UIHelper.setMediaRenderer(getApplicationContext(),
                                UIHelper.mDevTmp);
                    }
                    String sUrl = null;
                    try {
                        sUrl = Utils.getEncoder(music.getUrl());
                        if (dlna_playing) {
                            dlnaService.getMediaController().play(sUrl,
                                    "");
                        } else {
                            dlnaService.getMediaController().play();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    dlna_isplay=true;// 标记成播放
                    NotifiCation(music,"play");// 通知栏
                } else if (play.equals("pause")) {
                    // 手动停止时调用
                    dlna_playing = false;
                    // dlna_playing is cleared first, so the next "play" or "playing" resumes
                    // instead of reloading the URL.
                    dlnaService.getMediaController().pause();
                    dlna_isplay=false;
                    NotifiCation(mList.get(_id),"pause");
                } else if (play.equals("rewind") || play.equals("forward")) {
                    // 通过点击上下按钮改变音乐时调用
                    int id = intent.getIntExtra("id", 0);
                    // Wrapped as playMusic does, so callers can send _id+1 or _id-1 at the ends.
                    if (id > mList.size() - 1) id = 0; else if (id < 0) id = mList.size() - 1;
                    // With 5 tracks, id 5 becomes 0 and id -1 becomes 4.
                    _id = id;
                    Music music = mList.get(id);
                    if (UIHelper.mDevTmp != null) {
                        UIHelper.setMediaRenderer(getApplicationContext(),
                                UIHelper.mDevTmp);
                    }
                    try {
                        String sUrl = Utils.getEncoder(music.getUrl());
                        // This path always loads the URL, whatever dlna_playing was, and then
                        // marks it true.
                        dlna_playing = true;// 标记成播放
                        Logs.println("ServiceUrl="+sUrl);
                        dlnaService.getMediaController().play(sUrl, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dlna_isplay=true;
                    NotifiCation(music,"play");
                } else if (play.equals("stop")) {
                    // Pausing and clearing dlna_isplay stops position polling; dlna_playing stays
                    // true so the next play reloads the URL.
                    dlna_playing = true;// 标记成播放
                    dlna_isplay = false;
                    dlnaService.getMediaController().pause();
                }
            } else {
                if (play.equals("play")) {
                    // The old player is released before playMusic builds a new one for _id, which
                    // the "id" extra may just have set.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    playMusic(_id);
                }
                else if (play.equals("pause")) {
                    if (player != null)
                        player.pause();
                    // The notification shows paused even when there is no player.
                    NotifiCation(mList.get(_id),"pause");
                }
                else if(play.equals("playing")){
                    // Resumes the existing player; without one, the current track is prepared
                    // again from the start.
                    if (player != null){
                        player.start();
                        NotifiCation(mList.get(_id),"play");
                    }else{
                        playMusic(_id);
                    }
                }
                else if (play.equals("replaying")) {
                    // replaying 不做处理
                }
                else if(play.equals("first")){
                    // first, rewind, forward and last all pass the raw "id" extra to playMusic,
                    // which wraps out-of-range values.
                    playMusic(intent.getIntExtra("id", 0));
                }
                else if (play.equals("rewind")) {
                    playMusic(intent.getIntExtra("id", 0));
                }
                else if (play.equals("forward")) {
                    playMusic(intent.getIntExtra("id", 0));
                }
                else if(play.equals("last")){
                    playMusic(intent.getIntExtra("id", 0));
                }
                else if (play.equals("stop")) {
                    // Clearing the reference after stop() makes a later "playing" command build a
                    // fresh player.
                    if (player != null) {
                        player.stop();
                        player = null;
                    }
                }
            }
        }
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public void onDestroy() {
        JLog.i("onDestroy()");
        super.onDestroy();
        // Unregisters each of the five receivers registered in onCreate.
        unregisterReceiver(receiver);
        unregisterReceiver(notificationnextListner);
        unregisterReceiver(notificationplayListner);
        unregisterReceiver(notificationcloseListner);
        unregisterReceiver(dlnaCompletionReceiver);
        nm.cancel(123);// 关闭通知栏
        // run() and the DLNA watcher end with the service.
        thread = null;
        dlnaWatcher = null;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player = null;
            }
        }
    }

    private int CurrentTime=0,CountTime=0,index=0;
    Handler mHandler = new Handler();

    @SuppressLint("NewApi")
    private void playMusic(int _id) {
        JLog.i("playMusic");

        if(player != null){
            player.release();
            player = null;
        }
        MusicService.this._id = _id;
        if(_id > mList.size()-1){
            MusicService.this._id = 0;
        }
        else if(_id < 0){
            MusicService.this._id = mList.size()-1;
        }
        // An empty list returns before mList.get, after any old player has already been released.
        if(mList.size() == 0)return;
        Music mMusic = mList.get(MusicService.this._id);
        Uri uri = Uri.parse(mMusic.getUrl());

        player = new MediaPlayer();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);//同系统播放音乐一样
        try {
            player.setDataSource(getApplicationContext(), uri);
            // prepare() is synchronous, so it blocks the calling thread (main thread or a
            // receiver) until the source is ready or fails.
            player.prepare();
        } catch (Exception e) {
            JLog.e(e.getMessage());
            // Nothing can play: the player is dropped and the notification shows the track paused.
            player.release();
            player = null;
            NotifiCation(mMusic,"pause");
            return;
        }
        player.start();
        // A finished track goes to CompletionNext, which chooses the next index from the play
        // mode.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                                           @Override
                                           public void onCompletion(MediaPlayer mp) {
                                               CompletionNext();
                                           }
                                       }
        );
        // On error, the track counts as finished: the play mode picks what comes next. Returning
        // true keeps MediaPlayer from calling the completion listener a second time.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                JLog.e("ErrorListener----------------------------------------------------");
                CompletionNext();
                return true;
            }
        });
        NotifiCation(mMusic,"play");
    }

    /**
     * Used both when a track finishes and by the notification "next" button, so "next" also
     * follows the play mode: in mode 2 it replays the same track.
     */
    private void CompletionNext() {
        JLog.i("CompletionNext()");
        // 停止后自动判断
        // 释放原有的mediaplayer
        MusicService.playType = SPUtils.getInt("play_type", 1);
        // Mode 1 increments _id and leaves wrapping to playMusic: with 5 tracks, index 4 becomes 5
        // and then 0.
        if (playType == 1) {
            // Each mode acts only when a player exists; with none, nothing new plays.
            if (player != null) {
                player.reset();
                // The completion broadcast goes out before the next track is prepared.
                sendBroadcast(new Intent("com.bralalix.wifimusic.views.completion"));
                _id++;
                playMusic(_id);
            }
        } else if (playType == 2) {
            if (player != null) {
                player.reset();
                sendBroadcast(new Intent("com.bralalix.wifimusic.views.completion"));
                playMusic(_id);
            }
        } else if (playType == 3) {
            if (player != null) {
                Random random = new Random();
                // Draws an index from 0 to size-1, which can repeat the current track.
                _id = random.nextInt(mList.size());
                player.reset();
                sendBroadcast(new Intent("com.bralalix.wifimusic.views.completion"));
                playMusic(_id);
            }
        }
        // When the activity's play image is not set, notification 123 is cancelled even though
        // playMusic has just posted one for the new track.
        if(MusicPlayActivity.music_play_img != null){
            MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
        }else{
            nm.cancel(123);
        }
    }

    /**
     * Picks the next index itself rather than through playMusic, so wrapping is done here: in mode
     * 1 with 5 tracks, 4 goes to 0.
     */
    private void DlnaCompletionNext() {
        JLog.i("DlnaCompletionNext()");
        // 停止后自动判断
        MusicService.playType = SPUtils.getInt("play_type", 1);
        switch (MusicService.playType) {
            case 1: // all
                _id++;
                if (_id > mList.size() - 1) {
                    _id = 0;
                }
                break;
            case 2: // one
                break;
            case 3: // shuffle
                Random random = new Random();
                _id = random.nextInt(mList.size());
                break;
        }

        // 开始播放音乐
        final UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(getApplicationContext());
        final Music music = mList.get(_id);
        // The notification is updated before the controller is told to play.
        NotifiCation(music,"play");// 通知栏UI的改变

        if (UIHelper.mDevTmp != null) {
            UIHelper.setMediaRenderer(getApplicationContext(),
                    UIHelper.mDevTmp);
        }

        try {
            String sUrl = Utils.getEncoder(music.getUrl());
            // Marking dlna_playing true first means a later "playing" command reloads the URL
            // rather than resuming.
            dlna_playing = true;
            dlnaService.getMediaController().play(sUrl, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // dlna_isplay makes run() resume position polling for the new track.
        dlna_isplay=true;

        // The same completion broadcast as the local path, so listeners react alike on both paths.
        sendBroadcast(new Intent("com.bralalix.wifimusic.views.completion"));
        // Each call starts a watcher thread that replaces the one before. Every 6 s it stops once
        // getTransportInfo() returns false or a newer watcher has started, and otherwise sends the
        // same URL again. Exceptions are logged and the loop continues.
        (dlnaWatcher = new Thread(new Runnable(){
            public void run() {
                // dlnaWatcher is volatile, so a newer call or onDestroy replacing it is seen here
                // and ends the older loop.
                while(dlnaWatcher == Thread.currentThread()){
                    // 每6秒检测一次，getTransportInfo 返回 false 时结束，否则重新执行 play
                    try {
                        // The first check happens only after 6 s, giving the controller time to
                        // start the track.
                        Thread.sleep(6000);
                        JLog.i("7777777777777777=");
                        // Checked again after the sleep, so a watcher replaced during the sleep
                        // stops without sending play again.
                        if(dlnaWatcher != Thread.currentThread() || !dlnaService.getMediaController().getTransportInfo()){
                            break;
                        }
                        String sUrl = Utils.getEncoder(music.getUrl());
                        dlnaService.getMediaController().play(sUrl, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        })).start();

    }// dlna

    @SuppressLint("NewApi")
    public void NotifiCation(Music music, String flag) {
        //通知NotificationManager
        Notification notification=new Notification(R.drawable.logo,music.getTitle()+"-"+music.getSinger(),System.currentTimeMillis());
        notification.icon= R.drawable.logo;


        RemoteViews rView=new RemoteViews(getPackageName(), R.layout.music_notification);
        //给对应项设置值
        rView.setImageViewResource(R.id.notifi_image, R.drawable.logo);
        rView.setTextViewText(R.id.notifi_title, music.getTitle());
        rView.setTextViewText(R.id.notifi_text, music.getSinger());
        rView.setImageViewResource(R.id.notifi_next, R.drawable.icon_notifi_xia1);
        rView.setImageViewResource(R.id.notifi_close, R.drawable.icon_notifi_close1);

        if(flag.equals("play")){//播放
            //控制播放图标
            rView.setImageViewResource(R.id.notifi_play, R.drawable.icon_notifi_bofang1);
        }
        else{
            //控制播放图标
            rView.setImageViewResource(R.id.notifi_play, R.drawable.icon_notifi_zanting1);
        }

        //给下一首cuo按钮一个意图
        //下一曲
        Intent intentNext = new Intent(musicNext);
        // The three button intents share request code 0 and flags 0 but have different actions, so
        // Android keeps them as separate PendingIntents.
        PendingIntent pIntentNext=PendingIntent.getBroadcast(this, 0, intentNext, 0);
        rView.setOnClickPendingIntent(R.id.notifi_next, pIntentNext);
        //播放 暂停
        Intent intentPlay = new Intent(musicPlay);
        PendingIntent pIntentPlay=PendingIntent.getBroadcast(this, 0, intentPlay, 0);
        rView.setOnClickPendingIntent(R.id.notifi_play, pIntentPlay);
        //关闭
        Intent intentClose = new Intent(musicClose);
        PendingIntent pIntentClose=PendingIntent.getBroadcast(this, 0, intentClose, 0);
        rView.setOnClickPendingIntent(R.id.notifi_close, pIntentClose);

        //把自己设置好的RemoteViews赋值给notification.contentView
        notification.contentView=rView;
        //描述点击之后的意图
        Intent intent = new Intent(this,MusicPlayActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        //点击之后通知消失，并且跳转自己设置好的Activity
        notification.flags=Notification.FLAG_NO_CLEAR;
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent=pendingIntent;
        // From Android 8 a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this runs on
            // every call.
            nm.createNotificationChannel(new NotificationChannel("music", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // recoverBuilder copies the built notification into a builder so the channel id can be
            // set on it.
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("music").build();
        }
        //发起通知
        nm.notify(123, notification);

    }// 通知栏

    /**
     * Turns a seek bar percentage into a time: position 50 with a 200000 ms duration seeks to
     * 100000 ms, multiplying before dividing so integer division does not round the percentage to
     * 0.
     */
    private class SeekBarBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JLog.i("SeekBarBroadcastReceiver");
                int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
                JLog.i("aaaaaaaaaaaaaaaaaaaaaaa", "" + seekBarPosition);
                JLog.i("SeekBarBroadcastReceiver-->" + seekBarPosition);
                // playing comes from run(), so a seek while paused is ignored; exceptions from the
                // player are logged.
                if (playing) {
                    player.seekTo(seekBarPosition * player.getDuration()
                            / 100);//百分比转换为时间点或者更新进度
                    player.start();
                }
            } catch (Exception e) {
                JLog.e(e.getMessage());
            }

        }

    }

    /**
     * Works in two steps: a broadcast whose position is within 3700 of the track's getTime() sets
     * isDlnaNext, and the next broadcast then calls DlnaCompletionNext and clears it.
     */
    public class DlnaCompletionBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            JLog.i("DlnaCompletionBroadCastReceiver");
            if(mList.size()>0){
                UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(getApplicationContext());
                if(dlnaService.getMediaRenderer() != null){
                    // DLNA
                    if(isDlnaNext){
                        DlnaCompletionNext();
                        isDlnaNext=false;
                    }else{
                        int total = (int) mList.get(_id).getTime();
                        int position = intent.getIntExtra("position", 0);
                        JLog.i("kkkkkkkkkkkkkkkkkkkkkk","++"+position);
                        JLog.i("kkkkkkkkkkkkkkkkkkkkkk","++"+total);
                        // For example total 180000 and position 176400 gives 180100, which is over
                        // 180000, so the next broadcast advances.
                        if(position + 3700 > total){
                            isDlnaNext = true;
                        }
                    }
                }
            }

        }

    }

    /**
     * Sends "next" through the same mode-based logic as a finished track on whichever path is
     * active.
     */
    private class MynotificationnextListner extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(null);
            if(dlnaService.getMediaRenderer() != null){
                DlnaCompletionNext();
            }else{
                CompletionNext();
            }
        }
    }

    /**
     * Set by DlnaCompletionBroadCastReceiver near the end of a track and cleared once
     * DlnaCompletionNext has run.
     */
    public boolean isDlnaNext = false;

    /**
     * Toggles playback from the notification. On the DLNA path it starts the service with "pause",
     * or with "playing" and the current id. On the local path it pauses or starts the player
     * directly; in both cases it updates the notification and the activity's button.
     */
    private class MynotificationplayListner extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(null);
            if(dlnaService.getMediaRenderer() != null){
                // DLNA
                if(dlna_isplay){
                    // 停止播放
                    NotifiCation(mList.get(_id), "pause");// 通知栏UI的改变
                    Intent serviceIntent = new Intent(MusicService.this,MusicService.class);
                    serviceIntent.putExtra("play", "pause");
                    // The command goes through onStartCommand, which sets dlna_playing and
                    // dlna_isplay for the pause.
                    startService(serviceIntent);
                    //页面UI的改变
                    if(MusicPlayActivity.music_play_img != null)
                        MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                }else{
                    //开始播放
                    NotifiCation(mList.get(_id),"play");// 通知栏UI的改变
                    Intent serviceIntent = new Intent(MusicService.this,MusicService.class);
                    serviceIntent.putExtra("play","playing");
                    serviceIntent.putExtra("id",_id);
                    startService(serviceIntent);
                    //页面UI的改变
                    if(MusicPlayActivity.music_play_img != null)
                        MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
                }
            }else{
                if(playing && player != null){
                    // 停止
                    playing = false;
                    player.pause();
                    NotifiCation(mList.get(_id),"pause");
                    // 改变按钮
                    if(MusicPlayActivity.music_play_img != null){
                        MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                        MusicPlayActivity.isPlaying = false;
                    }
                }else{
                    // playing is set before the null check; with no player the notification is
                    // removed instead of resuming.
                    playing = true;
                    if(player == null){
                        nm.cancel(123);// 直接取消播放
                    }else{
                        //开始
                        player.start();
                        //更新状态
                        NotifiCation(mList.get(_id), "play");

                        if(MusicPlayActivity.music_play_img != null){
                            MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_bofang);
                            MusicPlayActivity.isPlaying = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops playback from the notification (DLNA pause, or local stop if playing), resets the
     * activity's button and always removes notification 123; this method does not stop the
     * service.
     */
    private class MynotificationcloseListner extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(null);
            if(dlnaService.getMediaRenderer() != null){
                // DLNA
                if(MusicPlayActivity.music_play_img != null){
                    MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                    MusicPlayActivity.isPlaying = false;
                }
                dlnaService.getMediaController().pause();
                dlna_isplay=false;
            }else{
                if(player != null){
                    if(player.isPlaying()){
                        player.stop();
                    }
                }
                if(MusicPlayActivity.music_play_img != null){
                    MusicPlayActivity.music_play_img.setImageResource(R.drawable.icon_music_play_zanting);
                    MusicPlayActivity.isPlaying = false;
                }
            }
            nm.cancel(123);// 取消
        }

    }

    @Override
    public void run() {
        JLog.i("run() ");
        while (isRun && thread != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // DLNA播放的实现
            UMusicDlnaService dlnaService = UMusicDlnaService.getInstance(getApplicationContext());
            if (dlnaService.getMediaRenderer() != null) {
                // 连接dlna后处理
                if (dlna_isplay) {
                    // 刷新进度
                    dlnaService.getMediaController().getPositionInfo(
                            getApplicationContext());
                    JLog.i("11111111111");
                }
            }
            // 本地音乐播放的实现
            else {
                if (player != null) {
                    try {
                        // MediaPlayer reports both values in milliseconds; state errors from the
                        // player are logged and the next pass tries again.
                        int position = player.getCurrentPosition();
                        int duration = player.getDuration();
                        // The progress broadcast carries "position" and "total" and is sent every
                        // pass while a player exists, even when paused.
                        Intent intent = new Intent("com.bralalix.wifimusic.views.progress");
                        intent.putExtra("position", position);
                        intent.putExtra("total", duration);
                        MusicService.this.sendBroadcast(intent);
                    }catch (Exception e){
                       JLog.e(e.getMessage());
                    }
                }
                if (player != null) {
                    try {
                        if (player.isPlaying()) {
                            playing = true;
                        } else
                            playing = false;
                    } catch (Exception e) {
                        JLog.e(e.getMessage());
                    }
                }
            }
        }
    }

    //把毫秒转换成 (分秒)

    public String toTime(int time) {
        // Minutes are taken mod 60 and hours are not printed, so 3725000 ms gives 3725 s, 62 min
        // and 1 h, and prints "02:05".
        int seconds = time / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        return String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
    }
}
