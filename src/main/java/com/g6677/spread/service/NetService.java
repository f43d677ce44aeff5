/*
 * Builds request URLs for the promotion server and runs HTTP GET requests on an AsyncTask,
 * reporting each result to a delegate on the UI thread. A URL is the chosen server address, then
 * the common device query string, then extra "&key=value" pairs. sendHttpRequest stores the
 * timeout and starts a new task, which reads the body of a 200 response line by line.
 * onPostExecute then hands the delegate the text, a failure message or a cancel notice. The
 * delegate must be set before sending, since getDelegate is used without a null check.
 */
package com.g6677.spread.service;

import android.content.Context;
import android.os.AsyncTask;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.util.SpreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

/**
 * Runs one asynchronous HTTP GET and reports to the delegate from onPostExecute, or from
 * onCancelled after cancel(). Each sendHttpRequest replaces the previous request.
 */
public class NetService {
	class SpreadHttpRequest extends AsyncTask<String, Integer, Boolean> {
		private String responseString;

		/**
		 * A carriage return is appended after each line, so "a\nb\n" becomes "a\rb\r". A cancel
		 * seen during reading throws, and the request then counts as failed.
		 */
		private String readStream(InputStream is) throws IOException {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				if (this.isCancelled()) {
					throw new IOException();
				}
				buffer.append(line);
				buffer.append('\r');
			}
			in.close();
			return buffer.toString();
		}

		private boolean sendRequest(String urlString) {
			boolean flag = true;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				// Set timeout
				conn.setConnectTimeout(timeoutInterval);
				conn.connect();
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					responseString = readStream(inputStream);
				} else {
					// Any status other than 200 is handled like an I/O error, so the task returns
					// false.
					throw new IOException();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				flag = false;
			} finally {
				if (conn != null) {
					// Runs in finally, so the connection is released on success and on failure.
					conn.disconnect();
				}
			}
			return flag;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only the first URL is used, and a call with no arguments reports failure.
			if (params.length > 0) {
				return sendRequest(params[0]);
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (responseString != null) {
					getDelegate().didReceiveResponse(responseString, NetService.this);
				}
			} else {
				if (this.isCancelled()) {
					getDelegate().didCancelUrlConnectiong(NetService.this);
				} else {
					getDelegate().didFailToReceiveResponse("Failed to get response.", NetService.this);
				}
			}
		}

		@Override
		protected void onCancelled() {
			getDelegate().didCancelUrlConnectiong(NetService.this);
		}
	}

	private NetServiceDelegate delegate;
	private SpreadHttpRequest request;

	private int timeoutInterval;

	/**
	 * Appends each map entry as "&key=value" in HashMap iteration order, with values added as they
	 * are. E.g. "x?a=1" with {action=startMore} gives "x?a=1&action=startMore".
	 */
	public static String appendUrlWithParams(String url, HashMap<String, String> dic) {
		StringBuffer buffer = new StringBuffer(url);
		Set<String> keys = dic.keySet();
		for (String key : keys) {
			buffer.append("&");
			buffer.append(key);
			buffer.append("=");
			buffer.append(dic.get(key));
		}
		return buffer.toString();
	}

	public static String getCommonRequestStringComponent(Context ctx) {
		StringBuilder requestBuilder = new StringBuilder();
		requestBuilder.append("appId=");
		requestBuilder.append(SpreadUtil.getAppID(ctx));
		requestBuilder.append("&appVersion=");
		requestBuilder.append(SpreadUtil.getAppVersion(ctx));
		requestBuilder.append("&deviceMAC=");
		requestBuilder.append(SpreadUtil.getWifiMac(ctx));
		requestBuilder.append("&deviceID=");
		requestBuilder.append(SpreadUtil.getDeviceID(ctx));
		requestBuilder.append("&deviceType=");
		requestBuilder.append(SpreadUtil.getDeviceType());
		requestBuilder.append("&language=");
		requestBuilder.append(SpreadUtil.getSystemLanguage());
		requestBuilder.append("&country=");
		requestBuilder.append(SpreadUtil.getSystemCountry());
		String commomString = requestBuilder.toString();
		// The server address is chosen from the shared flag at call time. The device fields are
		// appended right after it, with no separator added before "appId=".
		if (PubShareService.getInstance().isShoudUseBackupUrl()) {
			requestBuilder = new StringBuilder(Constance.SPREAD_SERVER_BACKUP_ADDRESS);
		} else {
			requestBuilder = new StringBuilder(Constance.SPREAD_SERVER_ADDRESS);
		}
		requestBuilder.append(commomString);
		return requestBuilder.toString();
	}

	public static String getMoreRequestUrl(Context ctx) {
		String commomString = getCommonRequestStringComponent(ctx);
		HashMap<String, String> dic = new HashMap<String, String>();
		dic.put("action", "startMore");
		return NetService.appendUrlWithParams(commomString, dic);
	}

	public void cancel() {
		// request is null until sendHttpRequest has run. cancel(true) also interrupts the
		// background thread.
		request.cancel(true);
	}

	public NetServiceDelegate getDelegate() {
		return delegate;
	}

	public void sendHttpRequest(String url, int timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
		// An AsyncTask can execute only once, so each call makes a fresh task and overwrites the
		// reference to the previous one.
		request = new SpreadHttpRequest();
		request.execute(url);
	}

	public void setDelegate(NetServiceDelegate delegate) {
		this.delegate = delegate;
	}
}
