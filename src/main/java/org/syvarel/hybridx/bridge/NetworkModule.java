/*
 * Reports connectivity to page script. getStatus returns the current status code on demand, and
 * after listen a receiver for connectivity changes pushes a network-status-changed window event
 * carrying the same code. listen and stopListening both register and unregister on activity, so
 * they must run against the same activity.
 */
package org.syvarel.hybridx.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Locale;

public class NetworkModule extends BaseModule {
	private BroadcastReceiver receiver;

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NetworkManager", "Network status changed.");
			dispatchStatus();
		}
	}

	/**
	 * status:
	 *   0, None
	 *   1, Other than WIFI (e.g. cellular)
	 *   2, WIFI
	 */
	private void dispatchStatus() {
		int status = getNetworkStatus();

		if (webView != null) {
			// Locale.US keeps %d as plain ASCII digits whatever the device locale, so the script
			// always parses.
			String script = String.format(Locale.US, "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('network-status-changed',true,true);e.status=%d;window.dispatchEvent(e);})()", status);
			webView.evaluateJavascript(script, null);
		}
	}

	public void stopListening() {
		if (receiver == null) {
			return;
		}
		activity.unregisterReceiver(receiver);
		receiver = null;
	}

	@JavascriptInterface
	public int getStatus() {
		return getNetworkStatus();
	}

	@JavascriptInterface
	public void listen() {
		// Repeated listen calls are ignored, so at most one receiver is ever registered.
		if (receiver != null) {
			return;
		}
		receiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		activity.registerReceiver(receiver, filter);
	}

	private int getNetworkStatus() {
		int netType = 0;

		ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return netType;
		}

		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		// A missing or unavailable active network yields 0; otherwise Wi-Fi yields 2 and any other
		// type, such as cellular, yields 1.
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return netType;
		}

		if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
			netType = 2;
		} else {
			netType = 1;
		}

		return netType;
	}

}
