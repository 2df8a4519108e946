package com.bralalix.wifimusic;

import android.app.Application;

import com.bralalix.wifimusic.util.SPUtils;

/**
 * Our Application implement <br>
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity is created, so SPUtils is initialised first.
        SPUtils.init(this);
    }
}
