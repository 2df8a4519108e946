/*
 * A single-use worker thread that performs one GET or POST and then posts the caller's Runnable to
 * a Handler; that Runnable can read the outcome through getResponseCode and getResponseData.
 * Callers configure the request with get or post before start(), since run needs mUrl, mTimeout
 * and mHandler. run resets the status and the GET body, dispatches on mMethod, and posts only
 * after the request has ended, whether it succeeded or failed.
 */
package com.bralalix.wifimusic.http;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTP extends Thread {

	private static final int METHOD_GET = 1;
	private static final int METHOD_POST = 2;
	
	private Runnable mRunnable;
	private Handler mHandler;
	
	private int mMethod;
	private String mUrl;
	private String mContent;
	private int mTimeout;

	private int mResponseCode;
	private String mResponseData;
	
	/**
	 * The Runnable becomes the Thread target, but the overridden run never calls super.run(), so
	 * it executes only through mHandler, not on this thread.
	 */
	public HTTP(Runnable run) {
		super(run);
		mRunnable = run;
	}
	
	/**
	 * mTimeout, in milliseconds, bounds both connecting and each read; 0 means no limit.
	 */
	private void run_get() {
	    HttpURLConnection c = null;
	    try {
	    	URL url = new URL(mUrl);
	    	c = (HttpURLConnection) url.openConnection();
	    	
	    	c.setRequestProperty("Accept-Language", "en");
	    	java.net.HttpURLConnection.setFollowRedirects(false);
		    c.setConnectTimeout(mTimeout);
		    c.setReadTimeout(mTimeout);
		    System.out.println("HTTP: getConnectTimeout() " + c.getConnectTimeout());
		    System.out.println("HTTP: getReadTimeout() " + c.getReadTimeout());
		    c.setRequestMethod("GET");
		    
		    // An error status is kept at once, as the body read below throws on it; any other
		    // status only once the whole body has been read.
		    int code = c.getResponseCode();
		    if (code >= 400)
		    	mResponseCode = code;
		    BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            c.getInputStream()));
		    String inputLine;
            while ((inputLine = in.readLine()) != null) 
                mResponseData = mResponseData + inputLine + "\n";
            in.close();
            
            // For a status below 400, an exception during the read skips this line, so for example
            // a 200 whose read times out leaves -1 together with partial body text.
            mResponseCode = code;
            System.out.println("get: response code = " + mResponseCode);
	    }
	    catch (Exception err) {
	    	System.out.println("HTTP: get() " + err);
	    }
	    finally {
	    	if (c != null) {
	    		System.out.println("HTTP: get() disconnect");
	    		c.disconnect();
	    	}
	    }
	}

	/**
	 * Never reads the body, so mResponseData keeps whatever value it had before. The content is
	 * encoded with the platform default charset.
	 */
	private void run_post() {
	    HttpURLConnection c = null;
	    try {
	    	URL url = new URL(mUrl);
	    	c = (HttpURLConnection) url.openConnection();
	    	c.setDoOutput(true);
	    	
	    	c.setRequestProperty("Accept-Language", "en");
	    	java.net.HttpURLConnection.setFollowRedirects(false);
		    c.setConnectTimeout(mTimeout);
		    c.setReadTimeout(mTimeout);
		    c.setRequestMethod("POST");
		    
		    c.getOutputStream().write(mContent.getBytes());
		    c.getOutputStream().flush();
		    c.getOutputStream().close();
            
            mResponseCode = c.getResponseCode();
            System.out.println("post: response code = " + mResponseCode);
	    }
	    catch (Exception err) {
	    	System.out.println("HTTP: post() " + err);
	    }
	    finally {
	    	if (c != null) {
	    		System.out.println("HTTP: post() disconnect");
	    		c.disconnect();
	    	}
	    }
	}
	
	/**
	 * Only records the request; nothing is sent until start() runs run on the new thread.
	 */
	public void get(String url, int timeout, Handler handler) {
		mMethod = METHOD_GET;
		mUrl = url;
		mTimeout = timeout;
		mHandler = handler;
	}
	
	public void post(String url, String content, int timeout, Handler handler) {
		mMethod = METHOD_POST;
		mUrl = url;
		mContent = content;
		mTimeout = timeout;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		// Stays -1 if the request fails before a status code is read, or while a GET's body is
		// read.
		mResponseCode = -1;
		// Any mMethod other than METHOD_GET, including the default 0, takes the POST path.
		if (mMethod == METHOD_GET) {
			mResponseData = "";
			run_get();
		} else {
			run_post();
		}
		// the runnable is delivered on the handler's thread once the request is done
		mHandler.post(mRunnable);
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public String getResponseData() {
		return mResponseData;
	}
}
