/*
 * Configures a layout-inflated WebView in its constructor so pages can run JavaScript, keep DOM
 * storage and ask to open new windows, all before any page loads.
 */
package org.syvarel.hybridx;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of RemoteActivity's layout, set up for remote pages that run scripts and open
 * popups.
 */
public class RemoteWebView extends WebView {
    public RemoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, a page's request for a new window is handed to the
        // chrome client instead of loading in this view.
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
    }
}
