/*
 * A plain, Serializable holder for one scanned access point. Only id, ssid, signal and security
 * can be read back through getters.
 */
package com.bralalix.wifimusic.entity;

import java.io.Serializable;

/** One access point from a legacy speaker's scan list. */
public class Wifi implements Serializable {

	private int id;
	private String ssid;
	private int channe;
	private int signal;
	/**
	 * security, pairwise and group are kept as raw ints; no meaning is decoded from them here.
	 */
	private int security;
	private int pairwise;
	private int group;
	private String address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setChanne(int channe) {
		this.channe = channe;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public void setPairwise(int pairwise) {
		this.pairwise = pairwise;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
