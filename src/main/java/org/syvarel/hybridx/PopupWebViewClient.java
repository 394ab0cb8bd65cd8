/*
 * Redirects a popup WebView's navigation into the owning activity's main WebView, then destroys
 * the popup.
 */
package org.syvarel.hybridx;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {
    final HybridActivity.HybridChromeClient parentClient;
    final WebView webView;

    PopupWebViewClient(HybridActivity.HybridChromeClient parentClient, WebView webView) {
        this.parentClient = parentClient;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("HybridActivity", "HybridWebChromeClient.onCreateWindow() ==> shouldOverrideUrlLoading() url="+url);
        // Returning true stops the popup from loading the URL itself; the popup is destroyed right
        // after handing the URL off.
        this.parentClient.activity.webView.loadUrl(url);
        this.webView.destroy();
        return true;
    }
}
