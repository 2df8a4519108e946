/*
 * Runs one process-wide DLNA session: it starts a local media server and a control point on an
 * RxJava io thread, keeps the list of discovered media renderers, and passes playback commands on
 * to the control point. The control point calls back into this object for device changes, UPnP
 * events and action results, and these are passed on to the registered listener lists. Commands
 * such as play, pause and seek return false until startService's background start has created the
 * control point. The chosen renderer is stored here and handed to the control point whenever one
 * exists, so it can be set before or after starting.
 */
package com.android.unc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bralalix.wifimusic.util.JLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.xml.XML;

/**
 * Implements the control point's callback interfaces so that a single instance receives every
 * device, event, notify and action callback.
 */
public class UMusicDlnaService implements
        DeviceChangeListener,
        EventListener,
        UMusicNativeControllerDelegate.ActionResponseListener,
        NotifyListener {

    /**
     * Always the application context from getInstance, so the static singleton never holds an
     * activity.
     */
    private final Context mContext;
    private MediaServer mMediaserver;
    /**
     * Null until the media server has started in startService's background chain, and set back to
     * null by stopService; every playback method checks it first.
     */
    private UMusicNativeControllerDelegate mControlPoint;

    /**
     * Guards only multicastLock; the device list uses the instance monitor and the listeners use
     * copy-on-write lists.
     */
    private final Object lock = new Object();

    private static UMusicDlnaService mInstance = null;

    /**
     * Held from startService until stopService so that Wi-Fi delivers the multicast packets SSDP
     * discovery depends on.
     */
    private WifiManager.MulticastLock multicastLock;

    private Device mMediarenderer;

    /**
     * Renderers kept by deviceAdded, in arrival order; add does not check for duplicates, so a
     * device reported twice appears twice.
     */
    private final ArrayList<Device> mDevDatas = new ArrayList<Device>();
    /**
     * Copy-on-write lists let listeners be added or removed from any thread while a callback loop
     * iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<UMusicDeviceChangeListener> mDeviceChangeListeners = new CopyOnWriteArrayList<UMusicDeviceChangeListener>();
    private final CopyOnWriteArrayList<UMusicEventListener> mEventListeners = new CopyOnWriteArrayList<UMusicEventListener>();
    private final CopyOnWriteArrayList<UMusicActionResponseListener> mActionResponseListeners = new CopyOnWriteArrayList<UMusicActionResponseListener>();

    /**
     * Creates the instance lazily under the class lock; later calls ignore their context and
     * return the first instance.
     */
    public static synchronized UMusicDlnaService getInstance(
            Context context) {
        if (mInstance == null) {
            mInstance = new UMusicDlnaService(
                    context.getApplicationContext());
        }
        return mInstance;
    }

    private UMusicDlnaService(Context context) {
        mContext = context;
        initialize();
    }

    /**
     * These are static library flags, so they apply to every UPnP object in the process: bind to
     * IPv4 addresses only and skip the loopback address.
     */
    private void initialize() {
        UPnP.setDisable(UPnP.USE_LOOPBACK_ADDR);
        UPnP.setDisable(UPnP.USE_ONLY_IPV6_ADDR);
        UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
    }

    /**
     * The lock is created and acquired only once, so repeated startService calls do not stack
     * acquisitions, and the single release in releaseMulticastLock balances them.
     */
    private void acquireMulticastLock() {
        synchronized (lock) {
            if (multicastLock == null) {
                WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                multicastLock = manager.createMulticastLock("multicast.test");
                multicastLock.acquire();
            }
        }
    }

    /**
     * Clearing the field lets a later acquireMulticastLock create a fresh lock; this does nothing
     * when no lock is held.
     */
    private void releaseMulticastLock() {
        synchronized (lock) {
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
        }
    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName,String value) {
        JLog.d("jjjjjjjjjjj", "eventNotifyReceived varName=" + varName + " value=" + value);
        // Only LastChange is handled; its value is an XML document, and each of the five keys is
        // pulled from it separately. Keys missing from that document are dropped in eventHandler,
        // so listeners may receive any subset, in the order shown here.
        if (varName.equals("LastChange")) {
                eventHandler(UMusicEventListener.EVENT_KEY_TRANSPORTSTATE, value);
                eventHandler(UMusicEventListener.EVENT_KEY_TRANSPORTSTATUS, value);
                eventHandler(UMusicEventListener.EVENT_KEY_CURRENTMEDIADURATION, value);
                eventHandler(UMusicEventListener.EVENT_KEY_CURRENTTRACKDURATION, value);
                eventHandler(UMusicEventListener.EVENT_KEY_RELATIVETIMEPOSITION, value);
        }
    }

    /**
     * SSDP notify packets are ignored; devices arrive and leave through deviceAdded and
     * deviceRemoved.
     */
    @Override
    public void deviceNotifyReceived(SSDPPacket notifyPacket) {

    }

    /**
     * Keeps only devices whose type starts with the MediaRenderer URN prefix, so any version
     * passes, e.g. MediaRenderer:1 or MediaRenderer:2. String.valueOf turns a null type into the
     * text null, which fails the check instead of throwing.
     */
    public void deviceAdded(Device dev) {
        // Only renderers can play (routers and media servers answer too).
        if (!String.valueOf(dev.getDeviceType()).startsWith("urn:schemas-upnp-org:device:MediaRenderer:"))
            return;
        // The list update and the listener calls both run under the instance monitor, so adds and
        // removes never interleave; listeners run on the calling thread while that monitor is
        // held.
        synchronized (this) {
            JLog.i("@@@@@@@@@@ dev=" + dev.getFriendlyName());
                mDevDatas.add(dev);
            for (UMusicDeviceChangeListener listener : mDeviceChangeListeners) {
                listener.deviceAdded(dev);
            }
        }
    }

    public void deviceRemoved(Device dev) {
        synchronized (this) {
            // Removes only the first equal entry, and listeners are told even when the device was
            // never listed, e.g. a non-renderer that deviceAdded skipped.
            mDevDatas.remove(dev);
            for (UMusicDeviceChangeListener listener : mDeviceChangeListeners) {
                listener.deviceRemoved(dev);
            }
        }
    }

    /**
     * Empties the list without notifying any device listener.
     */
    public void deviceRemoveAll() {
        mDevDatas.clear();
    }

    /**
     * Each command reads mControlPoint once into a local so that a concurrent stopService nulling
     * the field cannot intervene between the check and the call; the result is the control
     * point's, or false when it is not started.
     */
    public boolean play(String filePath, String title) {
        Log.d("", "QQQQQQQQQQQQ url=" + filePath);
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.play(filePath, title);
    }

    public boolean playRadio(String playPicurl) {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.playRadio(playPicurl);
    }

    /**
     * Resumes through the control point's no-argument play, with no URL, unlike play above.
     */
    public boolean continuePlay() {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.play();
    }

    /**
     * Stops playback only; the control point and media server keep running, unlike stopService.
     */
    public boolean stop() {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.stopplay();
    }

    public boolean pause() {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.pause();
    }

    /**
     * The target string is passed on unchanged, in whatever format the control point's seek
     * expects.
     */
    public boolean seek(String target) {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.seek(target);
    }

    public boolean next(String url) {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.next(url);
    }

    public boolean previous(String url) {
        UMusicNativeControllerDelegate controlPoint = mControlPoint;
        if (controlPoint == null) {
            return false;
        }
        return controlPoint.previous(url);
    }

    @SuppressLint("CheckResult")
    public void startService() {
        JLog.i("@@@@@@@@@@ startService");
        // The multicast lock comes first so discovery can receive multicast replies as soon as the
        // control point starts.
        acquireMulticastLock();
        // Already started: search again, keeping the server and the devices found.
        if (mControlPoint != null) {
            // A repeat start runs off the caller's thread, and its result is not reported to
            // listeners, unlike a first start.
            Schedulers.io().scheduleDirect(mControlPoint::start);
            return;
        }
        // First start: a fresh server and an empty renderer list. startService returns before the
        // chain below has run, so mControlPoint is still null at that point.
        mMediaserver = new MediaServer();
        mDevDatas.clear();
        // Everything runs on Schedulers.io(): start the media server, build and wire a control
        // point only if that succeeded, start it, and report the result as the startService
        // action.
        Observable.just(mMediaserver)
                .map(MediaServer::start)
                .map(b -> {
                    if (b) {
                        // All four callback types and the current renderer are wired before start
                        // is called on the new control point.
                        mControlPoint = new UMusicNativeControllerDelegate();
                        mControlPoint.setMediaServer(mMediaserver);
                        mControlPoint.setActionResponseListener(UMusicDlnaService.this);
                        mControlPoint.setDeviceChangeListener(UMusicDlnaService.this);
                        mControlPoint.setEventListener(UMusicDlnaService.this);
                        mControlPoint.setNotifyListener(UMusicDlnaService.this);
                        mControlPoint.setMediaRenderer(mMediarenderer);
                        return mControlPoint;
                    } else {
                        // When the media server fails to start, listeners are told false here.
                        for (UMusicActionResponseListener listener : mActionResponseListeners) {
                            listener.performActionResponse("startService", b);
                        }
                        return null;
                    }
                })
                .map(controller -> controller == null ? false : controller.start())
                .subscribeOn(Schedulers.io())
                .subscribe(b -> {
                    for (UMusicActionResponseListener listener : mActionResponseListeners) {
                        listener.performActionResponse("startService", b);
                    }
                }, throwable -> JLog.e(throwable.getMessage()));
    }

    /**
     * If the service was never started, only the multicast lock is released. Otherwise, on an io
     * thread, it stops the control point, reports stopcontrolpoint, clears mControlPoint, stops
     * any media server, reports stopmediaserver and clears mMediaserver.
     */
    @SuppressLint("CheckResult")
    public void stopService() {
        if (mControlPoint == null) {
            releaseMulticastLock();
            return;
        }
        Observable.just(mControlPoint)
                .map(new Function<UMusicNativeControllerDelegate, Boolean>() {
                    @Override
                    public Boolean apply(UMusicNativeControllerDelegate controller) throws Exception {
                        return controller.stop();
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean b) throws Exception {
                        for (UMusicActionResponseListener listener : mActionResponseListeners) {
                            listener.performActionResponse("stopcontrolpoint", b);
                        }
                        mControlPoint = null;
                        // This only tells whether a server exists; the server's own stop result
                        // comes two steps later.
                        return mMediaserver != null;
                    }
                })
                .map(new Function<Boolean, MediaServer>() {
                    @Override
                    public MediaServer apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return mMediaserver;
                        } else {
                            return null;
                        }
                    }
                })
                .map(new Function<MediaServer, Boolean>() {
                    @Override
                    public Boolean apply(MediaServer mediaServer) throws Exception {
                        return mediaServer != null && mediaServer.stop();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        for (UMusicActionResponseListener listener : mActionResponseListeners) {
                            listener.performActionResponse("stopmediaserver", b);
                        }
                        mMediaserver = null;
                    }
                }, throwable -> JLog.e(throwable.getMessage()));

        // Runs right after subscribing, so the lock is released while the io-thread chain may
        // still be stopping things.
        releaseMulticastLock();
    }

    /**
     * Returns the live list, not a copy; it changes under this object's monitor as devices come
     * and go.
     */
    public ArrayList<Device> getDevicesList() {
        return mDevDatas;
    }

    public void addDeviceChangeListener(UMusicDeviceChangeListener listener) {
        mDeviceChangeListeners.add(listener);
    }

    public void removeDeviceChangeListener(UMusicDeviceChangeListener listener) {
        mDeviceChangeListeners.remove(listener);
    }

    public void addEventListener(UMusicEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeEventListener(UMusicEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void addActionResponseListener(UMusicActionResponseListener listener) {
        mActionResponseListeners.add(listener);
    }

    public void removeActionResponseListener(UMusicActionResponseListener listener) {
        mActionResponseListeners.remove(listener);
    }

    @Override
    public void actionResponse(String actionName, boolean success) {
        Log.d("QQQQQQQQQQQQQQQ", "actionResponse actionName=" + actionName + " result=" + success);
        for (UMusicActionResponseListener listener : mActionResponseListeners) {
            listener.performActionResponse(actionName, success);
        }
    }

    public Context getContext() {
        // Both branches return mContext, the application context stored at creation.
        if (mContext != null) {
            return mContext;
        } else {
            return null;
        }
    }

    /**
     * Pulls the element named by key out of the event XML; a missing or empty value stops here.
     * Example: a LastChange holding only TransportState PLAYING yields one performEvent call, with
     * PLAYING, and four calls that deliver nothing.
     */
    private void eventHandler(String key, String eventXML) {
        String value = XML.getEventElementString(key, eventXML);
        if (value == null || value.equals("")) {
            return;
        }
        for (UMusicEventListener listener : mEventListeners) {
            listener.performEvent(key, value);
        }
    }

    /**
     * Stored even with no control point, since startService hands it to each new control point; a
     * null device is passed on as is.
     */
    public void setMediaRenderer(Device dev) {
        mMediarenderer = dev;
        if (mControlPoint != null)
            mControlPoint.setMediaRenderer(mMediarenderer);
    }

    public Device getMediaRenderer() {
        return mMediarenderer;
    }

    /**
     * Null before the background start finishes and after stopService clears it.
     */
    public UMusicNativeControllerDelegate getMediaController() {
        return mControlPoint;
    }
}
