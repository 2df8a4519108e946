/*
 * Declares a remote playback control: setup and teardown, transport commands, volume, renderer
 * search and selection, and a seek that returns an int.
 */
package com.android.unc;

public interface IRemotePlayer {

	public void init();
	public void uninit();
	public void open(String url);
	public void resume();
	public void pause();
	public void stop();
	public void setVolume(int volume);
	public void getVolumeMinMax();
	public void getVolume();
	public void startOp();
	public void stopOp();
	public void search();
	public void previous();
	public void next();
	public int seek(String time);
	public void setRenderer(String rendererIp);
}
