/*
 * Keeps one process-wide AppStatus object that holds flags and type codes shared across the app.
 * Callers reach it through getInstance and read or overwrite values with the paired getters and
 * setters, which do no checking, so the last write always wins.
 */
package com.bralalix.wifimusic.util;

public class AppStatus {
	
	private boolean isMainDev=false;
	private boolean isFirstCheck=false;
	private boolean isBluetoothOn=false;
	private boolean isBluetoothConnect=false;
	private boolean isSystemBluetooth=false;
	/**
	 * Never initialized here, so it starts at 0, the same as songType.
	 */
	private int devType;
	private int songType=0;
	
	public boolean isSystemBluetooth() {
		return isSystemBluetooth;
	}
	public void setSystemBluetooth(boolean isSystemBluetooth) {
		this.isSystemBluetooth = isSystemBluetooth;
	}
	public boolean isBluetoothConnect() {
		return isBluetoothConnect;
	}
	public void setBluetoothConnect(boolean isBluetoothConnect) {
		this.isBluetoothConnect = isBluetoothConnect;
	}
	public int getSongType() {
		return songType;
	}
	public void setSongType(int songType) {
		this.songType = songType;
	}
	public boolean isBluetoothOn() {
		return isBluetoothOn;
	}
	public void setBluetoothOn(boolean isBluetoothOn) {
		this.isBluetoothOn = isBluetoothOn;
	}
	
	/**
	 * Private so that the holder's instance is the only one that can exist.
	 */
	private AppStatus(){};
	
	public static AppStatus getInstance(){
		return AppStatusHolder.sInstance;
	}
	
	/**
	 * The JVM initializes this nested class only on the first getInstance call, so the instance is
	 * created lazily and exactly once without explicit locking.
	 */
	private static class AppStatusHolder{
		private static AppStatus sInstance=new AppStatus();
	}

	public boolean isFirstCheck() {
		return isFirstCheck;
	}
	
	public void setFirstCheck(boolean isFirstCheck) {
		this.isFirstCheck = isFirstCheck;
	}
	
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	public boolean isMainDev() {
		return isMainDev;
	}
	public void setMainDev(boolean isMainDev) {
		this.isMainDev = isMainDev;
	}

	
}
