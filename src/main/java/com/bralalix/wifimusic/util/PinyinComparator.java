/*
 * Example: "#" against "A" gives Boolean.compare(true, false) = 1, so "#" sorts after; two "#"
 * give 0.
 */
package com.bralalix.wifimusic.util;

import com.bralalix.wifimusic.entity.Music;

import java.util.Comparator;

/** Orders songs by their sort letter, "#" last. */
public class PinyinComparator implements Comparator<Music> {

	public int compare(Music o1, Music o2) {
		boolean h1 = o1.getSortLetters().equals("#");
		boolean h2 = o2.getSortLetters().equals("#");
		if (h1 || h2) {
			return Boolean.compare(h1, h2);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
