/*
 * Sends playback commands to one current UPnP media renderer through a single MediaController
 * shared by every instance. Each transport call (subscribe, play, pause, seek, next, and the like)
 * starts an AsyncTask whose background step calls the controller with the renderer and whose
 * completion step reports the boolean outcome to the registered ActionResponseListener under a
 * short label. setMediaRenderer must be called first: with no renderer, the transport calls start
 * nothing, yet still return true, so their return value carries no outcome. Volume changes run on
 * fresh threads locked on the instance, and the query methods call the controller directly.
 */
package com.android.unc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bralalix.wifimusic.util.JLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.MediaServer;

/**
 * Holds the shared controller, the current renderer, the listener and the last volume written; one
 * instance can be pointed at different renderers over time by setMediaRenderer.
 */
public class UMusicNativeControllerDelegate {
    /**
     * Static, so every delegate drives the same controller and the listeners and media server
     * registered through any instance land on it.
     */
    private static MediaController mController;
    private Device mRenderer;
    /**
     * Last volume level setVolume sent, starting at 8; setVolume falls back to it whenever the
     * renderer reports a negative volume.
     */
    public int int_volue = 8;

    /**
     * Creates the controller only the first time; later instances reuse it, so start and stop on
     * any instance affect all of them.
     */
    public UMusicNativeControllerDelegate() {
        if (mController == null) {
            mController = new MediaController();
        }
    }

    public MediaController getMediaController() {
        return mController;
    }

    /**
     * Removes the event subscription on the current renderer and reports "unsubscriber"; the
     * result arrives later through the listener, not through the returned value.
     */
    public boolean unsubscriber() {
        JLog.d("QQQQQQQQQQQQQQQ", "unsubscriber");
        AsyncTask<Device, Integer, Boolean> task = new AsyncTask<Device, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "unsubscriber " + result);
                if (mListener != null)
                    mListener.actionResponse("unsubscriber", result);
            }

            @Override
            protected Boolean doInBackground(Device... params) {
                // The device comes from the execute argument, so the task keeps the renderer that
                // was current when it was started even if setMediaRenderer is called meanwhile.
                final Device mediaRenderer = params[0];
                return mController.unsubscribe(mediaRenderer);
            }
        };
        if (mRenderer != null)
            task.execute(mRenderer);
        return true;

    }

    /**
     * Unlike the other commands, this acts on the device passed in rather than on mRenderer, so it
     * can subscribe before or without setMediaRenderer; a null device starts nothing.
     */
    public boolean subscriber(Device mediaRenderer) {

        JLog.d("QQQQQQQQQQQQQQQ", "subscriber");
        AsyncTask<Device, Integer, Boolean> task = new AsyncTask<Device, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "subscriber " + result);
                if (mListener != null)
                    mListener.actionResponse("subscriber", result);
            }

            @Override
            protected Boolean doInBackground(Device... params) {
                final Device mediaRenderer = params[0];
                return mController.renewSubscriberService(mediaRenderer, -1L);
            }
        };
        if (mediaRenderer != null)
            task.execute(mediaRenderer);
        return true;
    }

    /**
     * Every later command and query reads this field, and most do so on the background thread when
     * they run, not when they are called.
     */
    public void setMediaRenderer(Device device) {
        JLog.d("QQQQQQQQQQQQQQQ", "setMediaRenderer");
        mRenderer = device;
    }

    public boolean start() {
        if (mController == null)
            return false;
        return mController.start();

    }

    public boolean stop() {
        if (mController == null)
            return false;
        return mController.stop();
    }

    /**
     * play() 播放
     **/

    public boolean play() {
        JLog.d("QQQQQQQQQQQQQQQ", "play()");
        // The String parameter is only a carrier: execute("") starts the task and doInBackground
        // ignores it, reading mRenderer instead.
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "continueplay " + result);
                if (mListener != null)
                    mListener.actionResponse("continueplay", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return mController.play(mRenderer);
            }
        };
        if (mRenderer != null)
            task.execute("");
        return true;
    }

    /**
     * play(String url, String data) 播放地址 url，data 为 metadata
     **/
    public boolean play(String url, String data) {
        // The metadata string is captured from the method argument by the anonymous task, while
        // the url travels through execute.
        JLog.d("QQQQQQQQQQQQQQQ", "play(String url) url=" + url);
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "play " + result);
                if (mListener != null)
                    mListener.actionResponse("play", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String url = params[0];
                return mController.play(mRenderer, url, data);
            }
        };
        if (mRenderer != null)
            task.execute(url);
        return true;
    }

    /**
     * playRadio(String url) 播放流媒体地址（如流媒体广播地址）
     **/
    public boolean playRadio(String url) {
        JLog.d("QQQQQQQQQQQQQQQ", "playRadio(String url)");
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "playradio " + result);
                if (mListener != null)
                    mListener.actionResponse("playradio", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String tem = params[0];
                // Passes an empty string as the third argument, so radio streams go out without
                // metadata.
                return mController.playRadio(mRenderer, tem,"");
            }
        };
        if (mRenderer != null)
            task.execute(url);
        return true;
    }

    /**
     * stopplay() 停止播放
     **/

    public boolean stopplay() {
        JLog.d("QQQQQQQQQQQQQQQ", "stopplay()");
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "stopplay " + result);
                if (mListener != null)
                    mListener.actionResponse("stopplay", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return mController.stop(mRenderer);
            }
        };
        if (mRenderer != null)
            task.execute("");
        return true;
    }

    /**
     * pause() 暂停播放
     **/
    public boolean pause() {
        JLog.d("QQQQQQQQQQQQQQQ", "pause()");

        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "pause " + result);
                if (mListener != null)
                    mListener.actionResponse("pause", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return mController.pause(mRenderer);
            }
        };
        if (mRenderer != null)
            task.execute("");
        return true;
    }

    /**
     * seek(String time) 拖动到指定时间
     **/

    public boolean seek(String localtime) {
        // The time string is handed to the controller as given; its format is not checked here.
        JLog.d("QQQQQQQQQQQQQQQ", "seek(String position)=" + localtime);

        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "seek " + result);
                if (mListener != null)
                    mListener.actionResponse("seek", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String tem = params[0];
                return mController.seek(mRenderer, tem);
            }
        };
        if (mRenderer != null)
            task.execute(localtime);
        return true;
    }

    /**
     * next(String path) 下一曲 参数是下一曲的地址
     **/

    public boolean next(String path) {
        // Plays the given address with empty metadata, so this is the same call as play(url, "")
        // but reported under the label "next".
        JLog.d("QQQQQQQQQQQQQQQ", "next(String url)");

        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "next " + result);
                if (mListener != null)
                    mListener.actionResponse("next", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String path = params[0];
                return mController.play(mRenderer, path, "");
            }
        };
        if (mRenderer != null)
            task.execute(path);
        return true;
    }

    /**
     * previous(String Path) 上一曲 参数是上一曲的地址
     **/
    public boolean previous(String Path) {
        // Same as next(String) apart from the label: it plays the given address with empty
        // metadata and reports "previous".
        JLog.d("QQQQQQQQQQQQQQQ", "previous(String url)");

        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "previous " + result);
                if (mListener != null)
                    mListener.actionResponse("previous", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String path = params[0];
                return mController.play(mRenderer, path, "");
            }
        };
        if (mRenderer != null)
            task.execute(Path);
        return true;
    }

    /**
     * previous() 上一曲
     **/
    public boolean previous() {
        JLog.d("QQQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQQ previous()");
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQQQ previous " + result);
                if (mListener != null)
                    mListener.actionResponse("previous", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Unlike previous(String), this leaves the choice of track to the renderer instead
                // of sending an address.
                return mController.previous(mRenderer);
            }
        };
        if (mRenderer != null)
            task.execute("");
        return true;
    }

    /**
     * next() 下一曲
     **/
    public boolean next() {
        JLog.d("QQQQQQQQQQQQQQQ", "QQQQQQQQQQQQQ next()");

        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQQQ next " + result);
                if (mListener != null)
                    mListener.actionResponse("next", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return mController.next(mRenderer);
            }
        };
        if (mRenderer != null)
            task.execute("");
        return true;
    }

    /**
     * setNextAvtransportURL(String url) 设置下一曲url
     **/
    public boolean setNextAvtransportURL(String url) {
        // Queues the address the renderer plays after the current one; its result is reported
        // under "next", so the listener cannot tell it apart from next() or next(String).
        JLog.d("QQQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQ setNextAvtransportURL(url)");
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                JLog.d("QQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQQ setNextAvtransportURL " + result);
                if (mListener != null)
                    mListener.actionResponse("next", result);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final String url = params[0];
                return mController.setNextAVTransportURI(mRenderer, url);
            }
        };
        if (mRenderer != null)
            task.execute(url);
        return true;
    }

    /**
     * Read in each onPostExecute when the task finishes, so removing or replacing the listener
     * before completion changes who, if anyone, hears the result.
     */
    private ActionResponseListener mListener;

    /**
     *
     * <b>功能：</b>事件监听器调用<br>
     */
    public interface ActionResponseListener {
        /**
         * <b>方法名：</b>actionResponse<br>
         * <b>功能：</b><br>
         * <b>参数：</b><br>
         * unsubscriber subscriber continueplay play
         * stopplay pause playradio seek next previous<br>
         */
        void actionResponse(String api, boolean ret);
    }

    public void setActionResponseListener(ActionResponseListener listener) {
        mListener = listener;
    }

    public void removeActionResponseListener() {
        mListener = null;
    }

    /**
     * Passed straight to the shared controller, so the server set here applies to every delegate.
     */
    public void setMediaServer(MediaServer server) {
        if (mController != null)
            mController.setMediaServer(server);
    }

    /**
     * Adds rather than replaces, so calling this twice with the same listener may register it
     * twice on the shared controller.
     */
    public void setDeviceChangeListener(DeviceChangeListener listener) {
        if (mController != null)
            mController.addDeviceChangeListener(listener);
    }

    public void setEventListener(EventListener listener) {
        if (mController != null) {
            mController.addEventListener(listener);
        }
    }

    public void setNotifyListener(NotifyListener listener) {
        if (mController != null) {
            mController.addNotifyListener(listener);
        }
    }

    /**
     * Returns null when no renderer is set; otherwise the controller's answer, fetched on the
     * caller's thread.
     */
    public String queryStateVariableByName(String stateName) {
        if (mRenderer == null)
            return null;
        return mController.queryStateVariableByName(mRenderer, stateName);
    }

    /**
     * Runs on the caller's thread and discards what the controller returns, so any result must
     * come through the controller itself.
     */
    public void getMediaInfo() {
        if (mRenderer == null)
            return;
        mController.getMediaInfo(mRenderer);
    }

    /**
     * Returns false both when no renderer is set and when the controller reports failure, so the
     * two cases look alike to the caller.
     */
    public boolean getTransportInfo() {
        if (mRenderer == null)
            return false;
        return mController.getTransportInfo(mRenderer);
    }

    public void getProtocolInfo() {
        if (mRenderer == null)
            return;
        // Runs on a new thread per call and returns before the request completes; nothing here
        // reports its outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mController.GetProtocolInfo(mRenderer);
            }
        }).start();
    }

    /**
     * The context is passed on to the controller; the position is not returned here.
     */
    public void getPositionInfo(Context context) {
        if (mRenderer == null)
            return;
        // A single-thread executor per call; shutdown right after submit lets the queued task
        // finish, then lets the thread end instead of keeping it idle.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit(() -> mController.getPositionInfo(mRenderer, context)); // 使用Lambda表达式

        exec.shutdown();




    }

    /**
     * The two values setVolume compares its type against with equals; a null type throws
     * NullPointerException on the background thread before any volume is written.
     */
    public static final String DLNA_VOLUME_LOWER = "DLNA_VOLUME_LOWER";
    public static final String DLNA_VOLUME_RAISE = "DLNA_VOLUME_RAISE";

    /**
     * Adjusts the renderer volume by one step on a new thread per call; the steps run one at a
     * time, so a quick second call reads the level the first one sent. deviceType == 1 uses steps
     * of 7 on a 0..100 range; any other value uses steps of 5 capped at 75. A type matching
     * neither constant applies no step but still writes back the clamped level.
     */
    public void setVolume(final String type, int deviceType) {
        if (mRenderer == null)
            return;

        if (deviceType == 1) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock is this delegate, so two delegates that share the static controller
                    // but target different renderers do not wait for each other.
                    synchronized (UMusicNativeControllerDelegate.this) {
                        int volume = mController.getVolume(mRenderer);
                        // A negative reading falls back to int_volue with a step of 1, for example
                        // 8 becomes 7 on lower; a normal reading steps by 7, for example 50
                        // becomes 57 on raise.
                        if (volume < 0) {
                            volume = int_volue;
                            if (type.equals(DLNA_VOLUME_LOWER))
                                volume--;
                            else if (type.equals(DLNA_VOLUME_RAISE))
                                volume++;
                        } else {
                            System.out.println("volume=" + volume);
                            if (type.equals(DLNA_VOLUME_LOWER))
                                volume -= 7;
                            else if (type.equals(DLNA_VOLUME_RAISE))
                                volume += 7;
                        }
                        // Anything above 97 snaps to 100: a reading of 92 raised gives 99 and is
                        // sent as 100, while 93 raised gives exactly 100.
                        if (volume > 97)
                            volume = 100;
                        // Low levels snap to 0 unless raising: a reading of 9 lowered gives 2 and
                        // is sent as 0, while a fallback of 1 raised to 2 is kept.
                        if (volume < 3 && !type.equals(DLNA_VOLUME_RAISE))
                            volume = 0;
                        // Stored before sending, so the fallback path of a later call starts from
                        // this level even if the renderer did not accept it.
                        int_volue = volume;
                        mController.setVolume(mRenderer, volume);
                    }
                }
            }).start();


        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (UMusicNativeControllerDelegate.this) {
                        int volume = mController.getVolume(mRenderer);
                        if (volume < 0) {
                            volume = int_volue;
                            if (type.equals(DLNA_VOLUME_LOWER))
                                volume--;
                            else if (type.equals(DLNA_VOLUME_RAISE))
                                volume++;
                        } else {
                            System.out.println("volume=" + volume);
                            // A reading above 75 is first brought down to the cap, so lowering
                            // from 90 gives 70 rather than 85.
                            if(volume>75)volume=75;
                            if (type.equals(DLNA_VOLUME_LOWER))
                                volume -= 5;
                            else if (type.equals(DLNA_VOLUME_RAISE))
                                volume += 5;
                        }
                        // Applies to both paths, so raising a reading of 74 gives 79, which is
                        // sent as 75, and a fallback level can never exceed 75 either.
                        if (volume > 75)
                            volume = 75;
                        // Same floor as the other branch: a reading of 6 lowered gives 1, which is
                        // sent as 0.
                        if (volume < 3 && !type.equals(DLNA_VOLUME_RAISE))
                            volume = 0;
                        int_volue = volume;
                        mController.setVolume(mRenderer, volume);
                    }
                }
            }).start();
        }
    }

    /**
     * Returns -1 when no renderer is set; otherwise the controller's value, read on the caller's
     * thread without taking the lock setVolume uses, so it may read the level before a pending
     * change lands.
     */
    public int getVolume() {
        if (mRenderer == null) {
            return -1;
        }
        int vol = mController.getVolume(mRenderer);
        Log.i("VVVVVVVVVVVVVVVVV", "get vol app= "+vol);
        return vol;
    }
}
