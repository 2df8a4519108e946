/*
 * Helpers for speaker and DLNA playback: SSID model detection, path encoding, time formatting and
 * the metadata template.
 */
package com.bralalix.wifimusic.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	/**
	 * The device type of a speaker hotspot SSID: 3 "GGMM_M3", 4 "GGMM_M4", 1 "GGMM M", 0 none.
	 * M3 and M4 are tested before the broader "GGMM M".
	 */
	public static int parseSpeakerModel(String ssid) {
		// contains matches anywhere in the SSID; a null ssid throws.
		if (ssid.contains("GGMM_M3")) {
			return 3;
		} else if (ssid.contains("GGMM_M4")) {
			return 4;
		} else if (ssid.contains("GGMM M")) {
			return 1;
		}
		return 0;
	}

	/** The local file path, URL-encoded, as the renderer is told to fetch it from the MediaServer. */
	public static String getEncoder(String path) throws UnsupportedEncodingException {
		// Slashes are encoded too: "/sdcard/a b.mp3" becomes "%2Fsdcard%2Fa+b.mp3".
		return URLEncoder.encode(path, "utf-8");
	}

	/** Milliseconds as "MM:SS". */
	@SuppressLint("DefaultLocale")
	public static String toTimes(int time) {
		// Example: 215000 ms is 215 s, giving "03:35". Minutes wrap at 60, so 3725000 ms gives
		// "02:05".
		time = time / 1000;
		int minute = time / 60;
		int second = time % 60;

		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/** DIDL-Lite for SetAVTransportURI: the first %s is the duration, the second the URL. */
	public static String getDLNASetURLMetadata() {
		// A template for String.format, so any literal % added to the XML must be written as %%.
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<item id=\"0\" parentID=\"0\" restricted=\"1\"><dc:title>Music</dc:title>"
				+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:audio/mpeg:*\" duration=\"%s\">%s</res></item></DIDL-Lite>";
	}
}
