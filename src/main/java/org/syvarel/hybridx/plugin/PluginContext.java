/*
 * Carries one plugin call's activity and page callback, and sends the result back by running a
 * script in the page.
 */
package org.syvarel.hybridx.plugin;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One plugin call: the page's activity, and the page callback named by callbackId that receives
 * the result.
 */
public class PluginContext {
    private final Activity activity;
    private final WebView webView;
    private final String callbackId;

    public PluginContext(Activity activity, WebView webView, String callbackId) {
        this.activity = activity;
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void sendResult(boolean success, String result) {
        // Without a page or a callback name, the result is dropped without any notice.
        if (webView == null || callbackId == null || callbackId.isEmpty()) {
            return;
        }
        // Example: callbackId cb, success true and result ok give cb(true,"ok") followed by
        // cb=undefined, so the page callback runs at most once; quote escapes the result into a
        // JavaScript string literal.
        String script = String.format("javascript:(function(){" +
                "if(typeof %s ==='function'){%s(%b,%s);%s=undefined;}" +
                "})();", callbackId, callbackId, success, JSONObject.quote(result), callbackId);
        webView.evaluateJavascript(script, null);
    }
}
