/*
 * An immutable folder row whose id is the music_type key stored in music_fav.type_id.
 */
package com.bralalix.wifimusic.entity;

/** A favourite folder. */
public class MusicType {

	private final int id;
	private final String name;

	public MusicType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
