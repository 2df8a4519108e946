/*
 * Stores and reads values in the app's default SharedPreferences, including any Serializable
 * object, which is saved as Base64 text of its Java-serialized bytes. init must run once before
 * any other method, because every call goes through the static sp and throws a
 * NullPointerException while it is still null.
 */
package com.bralalix.wifimusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SPUtils {

	private static SharedPreferences sp = null;

	public static void init(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so a
	 * following get already sees the new value.
	 */
	public static void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/**
	 * A missing key reads as the empty string; getInt's default is -1.
	 */
	public static String getString(String key) {
		return sp.getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public static int getInt(String key) {
		return sp.getInt(key, -1);
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void remove(String key) {
		sp.edit().remove(key).apply();
	}

	public static void putObject(String key, Object obj) {
		// A null obj fails this test and then throws a NullPointerException at obj.getClass().
		if (obj instanceof Serializable) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(baos);
				out.writeObject(obj);
				// Base64 turns the serialized bytes into text that putString can hold; getObject
				// reverses both steps.
				String objVal = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				sp.edit().putString(key, objVal).apply();
				out.close();
				baos.close();
				JLog.d("save object success");
			} catch (IOException e) {
				e.printStackTrace();
				JLog.i("save object error");
			}
		} else {
			throw new IllegalArgumentException(obj.getClass().getName() + " 必须实现Serializable接口!");
		}
	}

	public static Object getObject(String key) {
		String objBase64 = sp.getString(key, "");
		// An absent or empty key gives null without any attempt to decode.
		if (StringUtils.isEmpty(objBase64))
			return null;
		byte[] base64 = Base64.decode(objBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		Object obj = null;
		try {
			ObjectInputStream is = new ObjectInputStream(bais);
			obj = is.readObject();
			is.close();
			bais.close();
			JLog.i("Get object success");
		} catch (Exception e) {
			e.printStackTrace();
			JLog.i("Get object is error");
		}
		return obj;
	}
}
