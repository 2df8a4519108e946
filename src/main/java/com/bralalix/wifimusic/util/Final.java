/*
 * Collects the app's shared constants: preference keys, names and package ids of other media apps,
 * numeric label codes, user-facing messages, the fixed HTTP endpoints on the device's own network,
 * and the update-check locations. Nothing here is computed at run time except the two update URLs,
 * which are built by prefixing HOST.
 */
package com.bralalix.wifimusic.util;

public class Final {
	//store saved data
	public static final String SAVE_DVICE_TYPE = "SAVE_DVICE_TYPE";
	/**
	 * Preference keys find stored data by their string value, so editing a value orphans whatever
	 * was saved under the old one.
	 */
	public static final String SAVE_DVICE_TYPE1 = "SAVE_DVICE_TYPE1";
	public static final String SAVE_DVICE_TYPE_TIME = "SAVE_DVICE_TYPE_TIME";
	public static final String SAVE_AREA_WIFI="SAVE_AREA_WIFI";
	public static final String SAVE_AREA_WIFI_DEVICENAME= "SAVE_AREA_WIFI_DEVICENAME";
	public static final String SAVE_AREA_WIFI1="SAVE_AREA_WIFI1";
	public static final String SAVE_AREA_WIFI_DEVICENAME1= "SAVE_AREA_WIFI_DEVICENAME1";
	
	public static final String SAVE_NETWORK_TYPE= "SAVE_NETWORK_TYPE";
	public static final String SAVE_NETWORK_TYPE1= "SAVE_NETWORK_TYPE1";
	
	//store first enter
	public static final int FIRST_ENTER_DEVICE= 0;
	/**
	 * Paired with FIRST_ENTER_DEVICE as the values 0 and 1.
	 */
	public static final int _ENTER_DEVICE= 1;
	//search
	public static final String SEARCH_IMEDIA= "imediashare";
	public static final String SEARCH_BUBBLEUPNP= "bubbleupnp";
	/**
	 * Both the name and the value use mixed case; the key is the exact string.
	 */
	public static final String Save_NETWORK_NAME = "Save_NETWORK_NAME";
	public static final String SAVE_IS_SET_OK = "SAVE_IS_SET_OK";
	/**
	 * Each SEARCH_ text sits beside a package id constant for the same app.
	 */
	public static final String SEARCH_QQMUSIC = "qq音乐";
	public static final String QQMUSIC_PACKAGE = "com.tencent.qqmusic";  
	public static final String	SEARCH_SHAREON="ShareOn Audio";
	public static final String	IMEDIA_SHARE="com.bianor.amspersonal";
	public static final String	BUBBLEUPNP="com.bubblesoft.android.bubbleupnp";  
	public static final String	SHAREON_AUDIO="co.kr.spika.app.funkiaudio"; 
	public static final String	RESULT_ENTITY="RESULT_ENTITY";
	/**
	 * The codes run 1 to 5 and then 9, and DEVICENAME_BLUETOOTH_CONNECT below uses 33, so new
	 * labels should avoid these values.
	 */
	public static final int DEVICENAME_LABEL1= 1;
	public static final int DEVICENAME_LABEL2= 2;
	public static final int DEVICENAME_LABEL3= 3;
	public static final int DEVICENAME_LABEL4= 4;
	public static final int DEVICENAME_LABEL5= 5;
	public static final int DEVICENAME_LABEL9= 9;
	//1、bluetooth device name
	public static final String STR_BLUETOOTH_LAST_NAME= "STR_BLUETOOTH_LAST_NAME";
	//2、current bluetooth status
	public static final String STR_BLUETOOTH_LAST_NAME_STATE= "STR_BLUETOOTH_LAST_NAME_STATE";
	public static final int DEVICENAME_BLUETOOTH_CONNECT= 33;
	//connect wifi tools
	public static final String  STR_UPD_DEVICENAME= "Connect Wireless Home Gateway"; 
	public static final String  STR_UPD_WIFIPASSWORD= "The settings has been changed, please reconnect device."; 
	/**
	 * The same message as STR_UPD_WIFIPASSWORD, written in traditional Chinese.
	 */
	public static final String  STR_UPD_WIFIPASSWORD2= "設置已更改，請重新連接設備。"; 
	public static final String  STR_DEVICE_TYPE= "STR_DEVICE_TYPE";
	//http url
	private static final String HOST = "http://dl.vendor.example/";
	public static final String STR_SCAN_SATUS = "scan_done=1";
	/**
	 * Every device endpoint below repeats this address in full instead of building on URL, so a
	 * new address must be changed in each one.
	 */
	public static final String URL = "http://192.168.78.1/";
	public static final String URL_ENTITY = "http://192.168.78.1/config.xml";
	public static final String URL_SCAN_RESULT = "http://192.168.78.1/scan_result.xml";
	public static final String URL_SCAN_STATUS = "http://192.168.78.1/scan_status.xml";
	public static final String URL_SCAN_START = "http://192.168.78.1/start_scan.cgi";
	public static final String URL_UPD_DEVICENAME= "http://192.168.78.1/speaker.cgi";
	public static final String URL_UPD_WIFIPASSWORD= "http://192.168.78.1/accesspoint.cgi";
	public static final String URL_SAVE_CONFIG_STA= "http://192.168.78.1/save_config.cgi";
	public static final String URL_SAVE_CONFIG_STA_1= "http://192.168.78.1/join.cgi";
	public static final String URL_SAVE_CONFIG_STA_2= "http://192.168.78.1/apscan.cgi";
	/**
	 * Fetched by CheckAppUpdate, which expects a JSON object with an integer code and a string
	 * url.
	 */
	public static final String CHECK_UPDATE = HOST + "assets/download/App/M/Android/version.txt";
	/**
	 * Fallback package location, used when no download url has been saved.
	 */
	public static final String APP_URLS = HOST + "assets/download/App/M/Android/Vendor_M.apk";
	
	public static final String MoblieHelp = "http://www.vendor.example/cn/services/help/";
	public static final String WEBSITE= "http://www.vendor.example/";
	
	//file path
	public static final String FOLDER_GGMM= "/ggmm";
	/**
	 * Sits inside FOLDER_GGMM.
	 */
	public static final String FOLDER_APP= "/ggmm/app";
	/**
	 * A preference key, not a URL: CheckAppUpdate stores the url from the version file under it.
	 */
	public static final String APP_DOWNLOAD_URL = "APP_DOWNLOAD_URL";
	
	public static final String DLNA_VOLUME_LOWER = "DLNA_VOLUME_LOWER";
	public static final String DLNA_VOLUME_RAISE="DLNA_VOLUME_RAISE";
	
}
