/*
 * Shows short or long toasts, optionally centred, through one shared Toast field, so each new
 * message cancels the one still on screen instead of queuing behind it. Every toast is made from
 * the application context, so the static field holds no activity.
 */
package com.bralalix.wifimusic.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class JToast {

	/**
	 * Shared by all four methods and null only until the first call.
	 */
	private static Toast toast = null;

    /**
     * 短时间显示Toast
     *
     * @param context 上下文
     * @param msg     Toast内容
     */
    public static void showShort(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Cancelling first keeps the old text from staying up; a fresh Toast is then made
            // because the message and duration may differ.
            toast.cancel();
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文
     * @param msg     Toast内容
     */
    public static void showLong(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
        } else {
            toast.cancel();
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 短时间显示Toast，居中
     *
     * @param context 上下文
     * @param msg     Toast内容
     */
    public static void showShortInCenter(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            // Centres the toast with zero offsets; the plain show methods keep the system's
            // default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            toast.cancel();
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 长时间显示Toast，居中
     *
     * @param context 上下文
     * @param msg     显示内容
     */
    public static void showLongInCenter(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            toast.cancel();
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
