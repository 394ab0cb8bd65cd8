/*
 * Base for the bridge modules: it holds the activity and WebView they act on, which stay null
 * until set through the setters, plus a helper that shows a short toast centred on screen.
 */
package org.syvarel.hybridx.bridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import org.syvarel.hybridx.HybridActivity;

public class BaseModule {
	protected HybridActivity activity;
	protected WebView webView;
	
	protected void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	public void setActivity(HybridActivity activity) {
		this.activity = activity;
	}

}
