/*
 * Acts as the object a WebView page calls into, and as the channel through which native code
 * raises events in that page. Each native lifecycle hook builds a short script that creates a
 * bubbling, cancelable HTMLEvents event, attaches any values as properties and dispatches it on
 * window. Each hook does nothing while webview is null. In the other direction, page script calls
 * the annotated getters, each creating its module once and binding it to the same activity and
 * webview. The peek methods let native code reach a module only if the page already created it.
 * Back presses loop through the page and come back via back() to the registered BackPressListener.
 */
package org.syvarel.hybridx;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;

import org.syvarel.hybridx.bridge.BroadcastModule;
import org.syvarel.hybridx.bridge.DeviceManager;
import org.syvarel.hybridx.bridge.PluginModule;
import org.syvarel.hybridx.bridge.SecurityModule;
import org.syvarel.hybridx.bridge.StorageBridge;
import org.syvarel.hybridx.bridge.TitleBridge;
import org.syvarel.hybridx.bridge.DialogBridge;
import org.syvarel.hybridx.bridge.LocationBridge;
import org.syvarel.hybridx.bridge.NetworkModule;
import org.syvarel.hybridx.bridge.PageModule;

public class HybridWebViewBridge {

    /**
     * Shared with every module the getters create; a null webview turns all event methods into
     * no-ops.
     */
    private HybridActivity activity;
    private WebView webview;

    /**
     * Null until setBackListener runs; until then back() does nothing.
     */
    private BackPressListener backListener = null;
    private PageModule pageManager = null;
    private TitleBridge topBarManager = null;
    private DeviceManager deviceManager = null;
    private DialogBridge widgetManager = null;
    private PluginModule pluginManager = null;
    private BroadcastModule broadcastManager = null;
    private StorageBridge storageManager = null;
    private LocationBridge locationManager = null;
    private NetworkModule     networkManager = null;
    private SecurityModule   securityManager = null;

    HybridWebViewBridge(HybridActivity activity, WebView webview) {
        this.activity = activity;
        this.webview  = webview;
    }

    /**
     * Delivers a result to the page as a 'native-page-result' event carrying requestCode,
     * completed, data and extras. Locale.US keeps the %d and %b output in ASCII whatever the
     * device locale. Data and extras go through escapeJs because they are pasted inside single
     * quotes.
     */
    public void dispatchPageResult(int requestCode, boolean isOk, String data, String extras) {
        if (webview == null) {
            return;
        }
        webview.evaluateJavascript(String.format(Locale.US,
            "javascript:(function(){" +
            "var e=document.createEvent('HTMLEvents');" +
            "e.initEvent('native-page-result',true,true);" +
            "e.requestCode=%d;" +
            "e.completed=%b;" +
            "e.data='%s';" +
            "e.extras='%s';" +
            "window.dispatchEvent(e);})()",
                requestCode, isOk, escapeJs(data), escapeJs(extras)), null);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal; null becomes "".
    private static String escapeJs(String value) {
        // A null data or extras value arrives in the page as an empty string, not the text null.
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example a'b becomes a\'b, and a line feed becomes \n, which keeps
        // the literal on one line.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    void setBackListener(BackPressListener listener) {
        this.backListener = listener;
    }

    /**
     * Annotated methods are called on the WebView's JavaScript thread rather than the main thread,
     * so the listener runs there too. The onBackPress script calls this when no page handler
     * claims the event.
     */
    @JavascriptInterface
    public void back() {
        if (this.backListener != null) {
            this.backListener.onBack();
        }
    }

    void onPageActive() {
        Log.d("HybridWebViewBridge", "onPageActive()");
        if (webview == null) {
            return;
        }
        // The event carries no data; pages listen on window for 'native-page-active'.
        webview.evaluateJavascript(
            "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-page-active',true,true);window.dispatchEvent(e);})()",
        null);
    }

    void onPageInactive() {
        Log.d("HybridWebViewBridge", "onPageInactive()");
        if (webview == null) {
            return;
        }
        webview.evaluateJavascript(
            "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-page-inactive',true,true);window.dispatchEvent(e);})()",
        null);
    }

    void onPageClose() {
        Log.d("HybridWebViewBridge", "onPageClose()");
        if (webview == null) {
            return;
        }
        webview.evaluateJavascript(
            "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-page-close',true,true);window.dispatchEvent(e);})()",
        null);
    }

    @JavascriptInterface
    public BroadcastModule getBroadcastManager() {
        // The module is created and bound to activity and webview only on the first call. Later
        // calls hand the page the same instance, so its state lasts as long as this bridge.
        if (this.broadcastManager == null) {
            this.broadcastManager = new BroadcastModule();
            this.broadcastManager.setActivity(activity);
            this.broadcastManager.setWebView(webview);
        }
        return this.broadcastManager;
    }

    @JavascriptInterface
    public DeviceManager getDeviceManager() {
        if (this.deviceManager == null) {
            this.deviceManager = new DeviceManager();
            this.deviceManager.setActivity(activity);
            this.deviceManager.setWebView(webview);
        }
        return this.deviceManager;
    }

    @JavascriptInterface
    public LocationBridge getLocationManager() {
        if (this.locationManager == null) {
            this.locationManager = new LocationBridge();
            this.locationManager.setActivity(activity);
            this.locationManager.setWebView(webview);
        }
        return this.locationManager;
    }

    @JavascriptInterface
    public NetworkModule getNetworkManager() {
        if (this.networkManager == null) {
            this.networkManager = new NetworkModule();
            this.networkManager.setActivity(activity);
            this.networkManager.setWebView(webview);
        }
        return this.networkManager;
    }

    @JavascriptInterface
    public PageModule getPageManager() {
        if (this.pageManager == null) {
            this.pageManager = new PageModule();
            this.pageManager.setActivity(activity);
            this.pageManager.setWebView(webview);
        }
        return this.pageManager;
    }

    @JavascriptInterface
    public PluginModule getPluginManager() {
        if (this.pluginManager == null) {
            this.pluginManager = new PluginModule();
            this.pluginManager.setActivity(activity);
            this.pluginManager.setWebView(webview);
        }
        return this.pluginManager;
    }

    @JavascriptInterface
    public SecurityModule getSecurityManager() {
        if (this.securityManager == null) {
            this.securityManager = new SecurityModule();
            this.securityManager.setActivity(activity);
            this.securityManager.setWebView(webview);
        }
        return this.securityManager;
    }

    @JavascriptInterface
    public StorageBridge getStorageManager() {
        if (this.storageManager == null) {
            this.storageManager = new StorageBridge();
            this.storageManager.setActivity(activity);
            this.storageManager.setWebView(webview);
        }
        return this.storageManager;
    }

    @JavascriptInterface
    public TitleBridge getTopBarManager() {
        if (this.topBarManager == null) {
            this.topBarManager = new TitleBridge();
            this.topBarManager.setActivity(activity);
            this.topBarManager.setWebView(webview);
        }
        return this.topBarManager;
    }

    @JavascriptInterface
    public DialogBridge getWidgetManager() {
        if (this.widgetManager == null) {
            this.widgetManager = new DialogBridge();
            this.widgetManager.setActivity(activity);
            this.widgetManager.setWebView(webview);
        }
        return this.widgetManager;
    }

    void onBackPress() {
        if (webview == null) {
            return;
        }
        // dispatchEvent returns false when a listener called preventDefault, so handled is true
        // and the page keeps the press. Otherwise the script falls back to the global
        // hybridWebViewBridge.back(), which works only if this object is exposed to the page under
        // that name.
        webview.evaluateJavascript(
            "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-device-backpress',true,true);var handled=!window.dispatchEvent(e);if(!handled){hybridWebViewBridge.back();}})()",
        null);
    }

    /**
     * Returns null when the page never called getBroadcastManager, so native code can skip a
     * module that was never created.
     */
    BroadcastModule peekBroadcastManager() {
        return this.broadcastManager;
    }

    void onOrientationChanged(int orientation) {
        if (webview == null) {
            return;
        }
        // The orientation integer is passed through unchanged as e.orientation.
        webview.evaluateJavascript(String.format(Locale.US,
            "javascript:(function(){var e=document.createEvent('HTMLEvents');e.initEvent('native-page-orientationchange',true,true);e.orientation=%d;window.dispatchEvent(e);})()",
            orientation), null);
    }

    @JavascriptInterface
    public String getPlatform() {
        // Constant string that lets shared page script tell it is running in this Android host.
        return "android";
    }

    NetworkModule peekNetworkManager() {
        return this.networkManager;
    }

    SecurityModule peekSecurityManager() {
        return this.securityManager;
    }

    TitleBridge peekTopBarManager() {
        return this.topBarManager;
    }
}
