/*
 * Serializable bean with getter and setter pairs for a version string, a Wi-Fi mode, an SSID,
 * security and key-type codes, a key, a device name and station details. Every field starts as an
 * empty string or zero, so a new instance reads as blank rather than null. A setter given null
 * stores null.
 */
package com.bralalix.wifimusic.entity;

import java.io.Serializable;

/**
 * No setter checks its range, so any int or String given is kept as it is.
 */
public class Result implements Serializable {

	/**
	 * 版本
	 */
	private String fw_version = "";
	
	/**
	 * WIFI 连接模式
	 */
	private int op_mode = 0;
	
	/**
	 * Starts empty. Unlike the fields around it, it carries no description.
	 */
	private String ssid = "";
	
	/**
	 * 加密方式
	 */
	private int security = 0;
	
	/**
	 * 密码类型
	 */
	private int pairwise = 0;
	
	/**
	 * 密码类型
	 */
	private int group = 0;
	
	/**
	 * 密码
	 */
	private String key = "";
	
	private String devicename = "";
	
	private int no_gateway = 0;
	
	private String default_ssid = "";
	
	private int station_state = 0;
	
	private String station_bssid = "";

	public String getFw_version()
	{
		return fw_version;
	}

	public void setFw_version(String fw_version)
	{
		this.fw_version = fw_version;
	}

	public int getOp_mode()
	{
		return op_mode;
	}

	public void setOp_mode(int op_mode)
	{
		this.op_mode = op_mode;
	}

	public String getSsid()
	{
		return ssid;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public int getSecurity()
	{
		return security;
	}

	public void setSecurity(int security)
	{
		this.security = security;
	}

	public int getPairwise()
	{
		return pairwise;
	}

	public void setPairwise(int pairwise)
	{
		this.pairwise = pairwise;
	}

	public int getGroup()
	{
		return group;
	}

	public void setGroup(int group)
	{
		this.group = group;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getDevicename()
	{
		return devicename;
	}

	public void setDevicename(String devicename)
	{
		this.devicename = devicename;
	}

	public int getNo_gateway()
	{
		return no_gateway;
	}

	public void setNo_gateway(int no_gateway)
	{
		this.no_gateway = no_gateway;
	}

	public String getDefault_ssid()
	{
		return default_ssid;
	}

	public void setDefault_ssid(String default_ssid)
	{
		this.default_ssid = default_ssid;
	}

	public int getStation_state()
	{
		return station_state;
	}

	public void setStation_state(int station_state)
	{
		this.station_state = station_state;
	}

	public String getStation_bssid()
	{
		return station_bssid;
	}

	public void setStation_bssid(String station_bssid)
	{
		this.station_bssid = station_bssid;
	}

	/**
	 * Static accessor that returns the fixed serialization id below and ignores instance state.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	/**
	 * Java compares this id when it deserializes. If it is changed, data serialized under the old
	 * value fails to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;


}
