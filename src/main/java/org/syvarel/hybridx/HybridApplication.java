/*
 * Application object that, at process start, caches the app's manifest meta-data, loads the fonts
 * it lists into TypefaceCache, and starts rendering the main page in an off-screen WebView.
 * onCreate runs these steps in this order because the last two read the cached meta-data and
 * return early when it is absent. The preloaded WebView stays here until destroyWebView releases
 * it, and getWebView returns it or null. A static application context is exposed for code that has
 * no context of its own.
 */
package org.syvarel.hybridx;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.syvarel.hybridx.ui.TypefaceCache;

public class HybridApplication extends Application {
    /**
     * Set in onCreate; it is null before that runs.
     */
    private static Context appContext;
    private ApplicationInfo appInfo = null;
    private WebView webView = null;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Pre-renders the "main-page" asset from assets/www with JavaScript and automatic image
     * loading turned off. It does nothing without appInfo, its meta-data or a main-page entry.
     */
    private void preloadMainPage() {
        // 预先创建WebView用来分析，加载，渲染main-page
        if (this.appInfo == null || this.appInfo.metaData == null) {
            return;
        }

        final String mainPage = this.appInfo.metaData.getString("main-page",null);
        if (mainPage == null) {
            return;
        }

        // 加载main page
        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(false);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(false);
        this.webView.setWebViewClient(new PreloadWebViewClient());
        this.webView.setBackgroundColor(0xFFEFEFF4);

        // clearCache(true) also drops disk-cached files, so the preload does not reuse an earlier
        // copy of the page.
        this.webView.clearCache(true);
        this.webView.clearHistory();

        this.webView.loadUrl("file:///android_asset/www/"+mainPage);
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Does nothing once the view is gone, because the field is set to null right after destroy.
     */
    public void destroyWebView() {
        if (this.webView != null) {
            this.webView.setWebViewClient(null);
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
    }

    private void loadApplicationInfo() {
        // 加载ApplicationInfo
        try {
            // On failure appInfo stays null, which makes loadFonts and preloadMainPage return
            // without doing anything.
            this.appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return;
        }
    }

    private void loadFonts() {
        // 加载字体
        if (this.appInfo == null || this.appInfo.metaData == null) {
            return;
        }

        final String fontNames = this.appInfo.metaData.getString("load-fonts",null);
        if (fontNames == null || fontNames.isEmpty()) {
            return;
        }

        final String[] aryFontNames = fontNames.split("\\|");
        for (int i=0; i<aryFontNames.length; i+=1) {
            String fontName = aryFontNames[i];
            if (fontName == null || fontName.isEmpty()) {
                continue;
            }

            String fontPath = this.appInfo.metaData.getString(fontName);
            if (fontPath==null || fontPath.isEmpty()) {
                continue;
            }

            Typeface typeFace = null;
            try {
                // A missing or unreadable asset is logged and that font is skipped; the remaining
                // fonts still load.
                typeFace = Typeface.createFromAsset(getAssets(), "www/"+fontPath);
            } catch (Exception ex) {
                Log.e("HybridApplication", ex.getMessage());
            }
            if (typeFace != null) {
                TypefaceCache.getInstance().put(fontName, typeFace);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        this.loadApplicationInfo();
        this.loadFonts();
        preloadMainPage();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("HybridApplication", "HybridApplication.onTerminate()");
    }

    /**
     * Only logs the preload's progress; it does not change any loading decision.
     */
    private class PreloadWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.d("HybridApplication", "onLoadResource() Preload: "+url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("HybridApplication", "onPageFinished() Preload: "+url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("HybridApplication", "onPageStarted() Preload: "+url);
        }
    }

}
