/*
 * Static helpers that send HTTP GET and POST requests and hand back the response body as text, or
 * a status code for run_post. appHttpURLConnectionGet and appHttpURLConnectionPost share the
 * unzipped helper to undo gzip encoding, while appHttpGet goes through Apache HttpClient instead.
 * Most failures are caught, printed or logged, and turned into "" or 0 rather than thrown. run_get
 * also stores its result in the shared static mResponseData, which getResponseData reads back, so
 * that getter only reflects a run_get that has already finished.
 */
package com.bralalix.wifimusic.http;

import com.bralalix.wifimusic.util.JLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * All methods are static. Each run_get call builds and returns its own body; getResponseData
 * returns the body of the run_get call that finished last.
 */
public class AppClient {

	/**
	 * Holds the body from the run_get call that finished last, or "" if that call failed.
	 */
	private static String mResponseData;
	
	public static String appHttpPost(String url, String content) {
		return "";
	}
	
	/**
	 * Sets only a 5000 ms connect timeout and no read timeout. If an exception hits mid-read, the
	 * lines read so far are still returned, because result is kept across the catch.
	 */
	public static String appHttpURLConnectionGet(String url) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Accept-Language", "zh-TW");
			
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			
			// Asking for gzip turns off any transparent decompression, so a gzip body is unpacked here.
			InputStreamReader in = new InputStreamReader(unzipped(conn));
			BufferedReader buff = new BufferedReader(in);
			String line = null;
			while ((line = buff.readLine()) != null) {
				// readLine drops each terminator and one "\n" is added back, so a body "a\r\nb"
				// comes back as "a\nb\n".
				result += line + "\n";
			}
			in.close();
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Returns the body of a form POST, or whatever part of it was read before a failure.
	 */
	public static String appHttpURLConnectionPost(String url, String param) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Referer", "http://192.168.78.1/scan_start.html");
			conn.setRequestProperty("Accept-Language", "zh-TW");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			JLog.i("http-->appclient: " + param);
			// writeBytes keeps only the low eight bits of each char, so param is expected to be
			// ASCII, such as an already URL-encoded form.
			out.writeBytes(param);
			out.flush();
			out.close();
			
			// Asking for gzip turns off any transparent decompression, so a gzip body is unpacked here.
			InputStreamReader in = new InputStreamReader(unzipped(conn));
			BufferedReader buff = new BufferedReader(in);
			String line = null;
			while ((line = buff.readLine()) != null) {
				result += line + "\n";
			}
			in.close();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Wraps the stream in GZIPInputStream only when the Content-Encoding header equals "gzip" in
	 * any letter case. getInputStream throws IOException for a 4xx or 5xx status, and that
	 * exception reaches the caller's catch.
	 */
	private static InputStream unzipped(HttpURLConnection conn) throws IOException {
		InputStream body = conn.getInputStream();
		return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(body) : body;
	}
	
	/**
	 * Uses connect and socket timeouts of 2000 ms each. Only a 200 status yields the body; any
	 * other code, such as 404, or an IOException gives "".
	 */
	public static String appHttpGet(String url) {
		try {
			HttpGet httpGet = new HttpGet(url);
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
			HttpConnectionParams.setSoTimeout(httpParams, 2000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResp = httpClient.execute(httpGet);
			JLog.i("http-->appclient code:" + httpResp.getStatusLine().getStatusCode());
			
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResp.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Uses 5000 ms connect and read timeouts. Unlike appHttpURLConnectionGet, any exception resets
	 * the result to "", even if some lines were already read.
	 */
	public static String run_get(String to_url) {
	    String response = "";
	    HttpURLConnection c = null;
	    try {
	    	URL url = new URL(to_url);
	    	c = (HttpURLConnection) url.openConnection();
	    	
	    	c.setRequestProperty("Accept-Language", "en");
	    	// This is a static setting: it changes the default for every HttpURLConnection created
	    	// after this call in the process, including those made by the other methods here.
	    	java.net.HttpURLConnection.setFollowRedirects(false);
		    c.setConnectTimeout(5000);
		    c.setReadTimeout(5000); //set timeout 5 seconds
		    c.setRequestMethod("GET");
		    
		    BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            c.getInputStream()));
		    String inputLine;
            while ((inputLine = in.readLine()) != null) 
                response = response + inputLine + "\n";
            in.close();
            
            // The status is only logged here, after the body has been read; it does not affect the
            // returned text.
            JLog.i("get: response code = " + c.getResponseCode());
	    }
	    catch (Exception err) {
	    	JLog.e(err.getMessage());
	    	response = "";
	    	JLog.i("HTTP: get() " + err);
	    }
	    finally {
	    	if (c != null) {
	    		JLog.i("HTTP: get() disconnect");
	    		c.disconnect();
	    	}
	    }
	    // This runs after the finally block on every path that does not throw, so a failed call
	    // also overwrites mResponseData, with "".
	    mResponseData = response;
	    return response;
	}

	/**
	 * Returns the HTTP status, or 0 if an exception occurs before the code is read. The response
	 * body is never read. content.getBytes() encodes with the platform default charset.
	 */
	public static int run_post(String to_url, String content) {
	    int result = 0;
	    JLog.i("http-->appclient: " + to_url + "\n" + content);
	    HttpURLConnection c = null;
	    try {
	    	URL url = new URL(to_url);
	    	c = (HttpURLConnection) url.openConnection();
	    	c.setDoOutput(true);
	    	
	    	c.setRequestProperty("Accept-Language", "en");
	    	java.net.HttpURLConnection.setFollowRedirects(false);
		    c.setConnectTimeout(10000);
		    c.setReadTimeout(10000); //set timeout 10 seconds
		    c.setRequestMethod("POST");
		    
		    c.getOutputStream().write(content.getBytes());
		    c.getOutputStream().flush();
		    c.getOutputStream().close();
            
		    result = c.getResponseCode();
            System.out.println("post: response code = " + c.getResponseCode());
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
	    
	    return result;
	}
	
	/**
	 * Returns null until some run_get call has completed.
	 */
	public static String getResponseData() {
		return mResponseData;
	}
}
