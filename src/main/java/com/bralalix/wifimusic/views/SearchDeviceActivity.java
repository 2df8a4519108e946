/*
 * Searches the Wi-Fi network for devices with a DISCO thread while a frame animation and a cycling
 * "searching" text play. onStart begins a search unless one is running; without Wi-Fi it shows the
 * add-device prompt at once. disco_callback polls the thread on the main handler. When the thread
 * ends, found devices open MusicPlayActivity after 3 s; if none were found, the add prompt appears
 * after 3 s, and its button leads to Dev0Activity. DataController holds the device list, which is
 * cleared before each search.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.util.JLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SearchDeviceActivity extends BaseActivity {
    TextView no_device_tip;
    Button to_add_device;
    TextView device_num;
    TextView scanning;
    TextView click_button_tip;
    LinearLayout layout1,layout2,layout3;
    ImageView radar_scan;

    private DISCO disco;
    /**
     * Set true when a search starts and cleared only in disco_done. After a search that found
     * nothing it stays true, so a later onStart does not search again.
     */
    private boolean mDiscovering = false;
    /**
     * Built during activity construction on the main thread, so posted runnables such as
     * disco_callback run there and may touch views.
     */
    private Handler handler = new Handler();

    private Animation anim;
    private AnimationDrawable drawable;
    Disposable repeatDisposable;
    /**
     * Cleared only when leaving for MusicPlayActivity. The text interval checks it on each tick
     * and disposes itself once it is false.
     */
    boolean isRepeat=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        init();
    }

    private void init(){
        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);
        radar_scan = (ImageView)findViewById(R.id.radar_scan);

        to_add_device = (Button)findViewById(R.id.to_add_device);
        scanning=(TextView)findViewById(R.id.scanning);
        no_device_tip = (TextView)findViewById(R.id.no_device_tip);
        device_num = (TextView)findViewById(R.id.device_num);
        click_button_tip = (TextView)findViewById(R.id.click_button_tip);

        Toolbar toolbar_search = findViewById(R.id.toolbar_search);
        setStatusBarColor(toolbar_search);

        to_add_device.setVisibility(View.INVISIBLE);
        no_device_tip.setVisibility(View.INVISIBLE);

        to_add_device.setOnClickListener(v -> {
            startActivity(new Intent(SearchDeviceActivity.this,Dev0Activity.class));
            overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
            finish();
        });
        anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.radar_anim);
        anim.setInterpolator(new LinearInterpolator());
        // This single drawable is reused by startAnim and stopAnim for every search.
        drawable  = (AnimationDrawable)this.getResources().getDrawable(R.drawable.search_anim);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDiscovering == false)
            start_disco(false);
    }

    /**
     * Polls the DISCO thread every 100 ms on the main handler until it has terminated, then joins
     * it and reads the result from DataController. A search that ends after the screen was
     * destroyed is not acted on.
     */
    private Runnable disco_callback = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed())
                return;
            if (disco.getState() == Thread.State.TERMINATED) {
                JLog.i("disco_callback done");
                // The thread has already terminated at this point, so interrupt has no effect and
                // join returns at once.
                disco.interrupt();
                try {
                    disco.join();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                
                // The device count alone decides between the result screen and the add-device
                // prompt.
                if (DataController.deviceCount() == 0) {
                    disco_no_device();
                }
                else
                    disco_done();
            } else {
                JLog.i("disco_callback...");
                handler.postDelayed(this,100);
            }
        }
    };
    //搜索到设备
    private void disco_done() {
        DataController.deviceSort();
        // 显示设备数量
        showDeviceNum();
        mDiscovering = false;
    }

    protected void disco_no_device() {
        // Waits 3000 ms on the main thread, then stops the animations and shows the add prompt.
        mDisposable.add(Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long count) -> {
                    stopAnim();
                    showAdd();
                }));
    }

    /**
     * force true skips the Wi-Fi check. The only caller, onStart, passes false. Both starting
     * branches clear the device list before a new DISCO thread fills it.
     */
    private void start_disco(boolean force){
        DataController.init();
        if (force == true) {
            mDiscovering = true;
            DataController.deviceRemoveAll();
            // DISCO receives disco_callback and the main handler, and is started right after init.
            disco = new DISCO(disco_callback);
            disco.init("GGMM", handler);
            disco.start();
            startAnim();
        } else {
            if (NetworkHelper.isWiFiConnected(this)) {
                mDiscovering = true;
                DataController.deviceRemoveAll();
                disco = new DISCO(disco_callback);
                disco.init("GGMM", handler);
                disco.start();
                startAnim();
            } else {
                stopAnim();
                showAdd();
            }
        }
    }

    private void showDeviceNum(){
        int num = DataController.deviceCount();
        // Spaces pad the count, for example 2 becomes " 2 ".
        device_num.setText(" " + num + " ");
        Animation anim = AnimationUtils.loadAnimation(SearchDeviceActivity.this, R.anim.text_display);
        layout2.startAnimation(anim);
        layout2.setVisibility(View.VISIBLE);
        // After 3000 ms this clears isRepeat, stops the animations, opens MusicPlayActivity and
        // closes this screen.
        mDisposable.add(Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long count) -> {
                    isRepeat=false;
                    stopAnim();
                    startActivity(new Intent(SearchDeviceActivity.this, MusicPlayActivity.class));
                    overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
                    finish();
                }));
    }
    private void showAdd(){

        // Reuses the radar animation loaded in init.
        layout3.startAnimation(anim);
        no_device_tip.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_display));
        click_button_tip.setVisibility(View.VISIBLE);
        no_device_tip.setVisibility(View.VISIBLE);
        to_add_device.setVisibility(View.VISIBLE);
    }

    private void repeat(){
        if(repeatDisposable!=null){
            repeatDisposable.dispose();
        }
        // Any earlier interval is disposed first so only one runs. Ticks come every 800 ms as 0,
        // 1, 2, 3, 4, 5…, mapped to 0, 1, 2, 3, 0, 1…, so the text shows searching_device_4, then
        // _1, _2, _3, and repeats.
        repeatDisposable=Observable.interval(800, TimeUnit.MILLISECONDS)
                .map(aLong -> aLong % 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long time)->{
                    if(isRepeat){
                        setRepeat(time.intValue());
                    }else{
                        repeatDisposable.dispose();
                    }
                });
    }
    
    private void setRepeat(int time){
        // The mapped values are only 0 to 3, so each call replaces this starting text through one
        // of the cases.
        String index=getString(R.string.searching_device_1);
        switch (time){
            case 0:
                index=getString(R.string.searching_device_4);
                break;
            case 1:
                index=getString(R.string.searching_device_1);
                break;
            case 2:
                index=getString(R.string.searching_device_2);
                break;
            case 3:
                index=getString(R.string.searching_device_3);
                break;
            default:
        }
        scanning.setText(index);
    }
    
    private void startAnim(){
        // The drawable must be set on the view before start for the frames to show there.
        radar_scan.setImageDrawable(drawable);
        drawable.start();
        repeat();
    }
    
    private void stopAnim(){
        if(repeatDisposable!=null){
            repeatDisposable.dispose();
        }
        if(drawable!=null){
            drawable.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes of the text interval and stops the frame animation so neither keeps running
        // after the screen is gone, and stops polling a search that is still running (the poll
        // DISCO posts when it ends returns at once).
        stopAnim();
        handler.removeCallbacks(disco_callback);
    }
}
