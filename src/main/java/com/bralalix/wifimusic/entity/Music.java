/*
 * Carries one song between MediaStore, the database, the sorting and the adapters. It is
 * Serializable, so it can be put into an Intent or a Bundle.
 */
package com.bralalix.wifimusic.entity;

import java.io.Serializable;

/** A song. time is in milliseconds; type_id is the favourite folder it was read from. */
public class Music implements Serializable {

	private String title;
	private String singer;
	private String album;
	private String url;
	private long time;
	private long size;
	private String name;
	/**
	 * Set by whoever sorts the list. The adapters and PinyinComparator expect it to be non-null
	 * and non-empty.
	 */
	private String sortLetters;
	/**
	 * Selection state for the multi-select list. It is not stored in the database, so songs read
	 * from there start unchecked.
	 */
	private boolean checked;
	private int type_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
