/*
 * Lets page script listen for and send local broadcasts. listen registers one receiver for the
 * given actions, send_Impl posts an intent that carries a data string, and each matching broadcast
 * is replayed into the page as a native-receive-broadcast window event. The broadcast manager is
 * created lazily from activity on first use, so setActivity must run before any of these calls.
 */
package org.syvarel.hybridx.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class BroadcastModule extends BaseModule {
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;

	private void dispatchEvent(String action, String data) {
		if (webView != null) {
			// data is spliced in without quotes, so it must already be a JavaScript expression;
			// for example data {"n":1} makes e.data an object, and a missing extra gives
			// e.data=null.
			String script = String.format("javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-receive-broadcast',true,true);e.action='%s';e.data=%s;window.dispatchEvent(e);})()", action, data);
			webView.evaluateJavascript(script, null);
		}
	}

	public void unlisten() {
		Log.d("BroadcastManager", activity + " unregisterReceiver()");
		if (receiver == null) {
			return;
		}
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(activity);
		}
		broadcastManager.unregisterReceiver(receiver);
		receiver = null;
	}
	
	@JavascriptInterface
	public void listen(String[] actions) {
		if (actions == null || actions.length == 0) {
			Log.e("BroadcastManager", "cannot call listen() with empty actions");
			return;
		}
		
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < actions.length; i++) {
			filter.addAction(actions[i]);
		}

		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(activity);
		}
		// Only one receiver is kept, so a second listen call drops the old filter and only the
		// newest actions are delivered.
		if (receiver != null) {
			broadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}
		receiver = new LocalReceiver();
		broadcastManager.registerReceiver(receiver, filter);
	}
	
	@JavascriptInterface
	public void send_Impl(String action, String data) {
		Intent intent = new Intent(action);
		intent.putExtra("data", data);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(activity);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private class LocalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String data = intent.getStringExtra("data");
			dispatchEvent(action, data);
		}

	}
}
