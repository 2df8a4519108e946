/*
 * Base for the app's AppCompat screens: each gets a CompositeDisposable, created in onCreate and
 * cleared in onDestroy, that holds its Rx subscriptions. setStatusBarColor passes a view to
 * StatusBarUtil.
 */
package com.bralalix.wifimusic.views;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bralalix.wifimusic.util.StatusBarUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 所有activity的父类
 * 用于统一activity的处理，
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before adding to it.
     */
    protected CompositeDisposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisposable = new CompositeDisposable();
    }

    protected void setStatusBarColor(View statusBarView) {
        StatusBarUtil.setGradientColor(this, statusBarView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.clear();
    }
}
