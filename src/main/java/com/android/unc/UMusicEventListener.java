/*
 * Listener for renderer state changes, with the state-variable names used as event keys and the
 * transport values those events may carry.
 */
package com.android.unc;

public interface UMusicEventListener {
    String EVENT_KEY_TRANSPORTSTATE = "TransportState";
    String EVENT_KEY_TRANSPORTSTATUS = "TransportStatus";
    String EVENT_KEY_CURRENTMEDIADURATION = "CurrentMediaDuration";
    String EVENT_KEY_CURRENTTRACKDURATION = "CurrentTrackDuration";
    String EVENT_KEY_RELATIVETIMEPOSITION = "RelativeTimePosition";
    /**
     * The service passes on only the first five keys; these two are never extracted from
     * LastChange there.
     */
    String EVENT_KEY_ABSOLUTETIMEPOSITION = "AbsoluteTimePosition";
    String EVENT_KEY_AVTRANSPORTURI = "AVTransportURI";

    String EVENT_VALUE_RANSITIONING = "TRANSITIONING";
    String EVENT_VALUE_PLAYING = "PLAYING";
    String EVENT_VALUE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    String EVENT_VALUE_STOPPED = "STOPPED";
    String EVENT_VALUE_OK = "OK";
    String EVENT_VALUE_ERROR  = "ERROR_OCCURRED";

	/**
	 * The second argument carries the value extracted for key, e.g. PLAYING for TransportState,
	 * not the raw event XML.
	 */
	void performEvent(String key, String eventXML);
}
