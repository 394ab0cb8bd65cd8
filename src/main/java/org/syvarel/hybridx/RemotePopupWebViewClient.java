/*
 * Handles the throwaway WebView created for a popup window. The first URL it tries to load is sent
 * to the owning activity's main WebView instead, and the popup view is destroyed.
 */
package org.syvarel.hybridx;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RemotePopupWebViewClient extends WebViewClient {
    final RemoteActivity.RemoteChromeClient owner;
    final WebView webView;

    RemotePopupWebViewClient(RemoteActivity.RemoteChromeClient owner, WebView webView) {
        this.owner   = owner;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("RemoteActivity",
              "RemoteWebChromeClient.onCreateWindow() ==> shouldOverrideUrlLoading() url=" + url);
        this.owner.activity.webView.loadUrl(url);
        webView.destroy();
        // Returning true tells WebView not to load the URL itself in the destroyed popup.
        return true;
    }
}
