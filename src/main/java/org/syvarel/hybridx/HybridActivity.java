/*
 * Hosts a page from the app's `www` asset folder in a WebView and links it to native features.
 * `onCreate` sets up the toolbar from inherited settings, reuses a preloaded WebView on the main
 * page when one is offered, configures it, attaches the clients and the JavaScript bridge, and
 * loads only URLs that pass `isLocalPageUrl`. Results from capture, crop, picker and other
 * activities come back through `onActivityResult`, keyed by request code. They go either to
 * processing tasks or straight to the bridge with the stored `callbackId`. Lifecycle events reach
 * the bridge as page active, inactive and close calls, and leaving the page runs from the page
 * through `onBack` and `ActivityHandler`.
 */
package org.syvarel.hybridx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.syvarel.hybridx.bridge.BroadcastModule;
import org.syvarel.hybridx.bridge.NetworkModule;
import org.syvarel.hybridx.bridge.TitleBridge;
import org.syvarel.hybridx.media.UriFileHelper;
import org.syvarel.hybridx.task.ImageProcessTask;
import org.syvarel.hybridx.task.VideoProcessTask;
import org.syvarel.hybridx.views.imagecropper.CropImage;
import org.syvarel.hybridx.views.imagecropper.CropImageView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HybridActivity extends BaseActivity implements BackPressListener, EasyPermissions.PermissionCallbacks {

    /**
     * Pending answer for the page's file input. It is stored by `onShowFileChooser`, used once by
     * the 2000 branch of `onActivityResult`, then cleared so the next chooser starts with its own
     * callback.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Turns back requests from the bridge into `navigateBack` calls on the thread that created it,
     * which is the main thread because it is built in `onCreate`.
     */
    private ActivityHandler handler;

    /**
     * Taken from the launching intent's "params" extra, so it is null when the caller gave none.
     */
    private String pageParams; // 加载的页面的参数
    private HybridWebViewClient pageClient = null;
    private HybridChromeClient chromeClient = null;
    private DownloadStartListener downloadListener = null;

    /**
     * The fullscreen view currently shown in place of the WebView, or null. While it is set, the
     * back key hides it instead of reaching the page.
     */
    private View customView = null;
    /**
     * Stays true until the first `onResume` has run, so the resume that follows creation does not
     * send a page-active event.
     */
    private boolean firstResume = true;
    /**
     * Makes the native-ready event fire once per activity, on the first finished page load only.
     */
    private boolean pageReadyNotified = false;
    private RelativeLayout modalProgressBar; // 模态进度条

    /**
     * The capture target is not assigned in this class. The 2001, 2002 and 2003 branches read
     * `captureUri` to decide success and to delete the file on failure, while `capturePath` is
     * what the processing tasks receive.
     */
    public Uri captureUri = null;
    public String capturePath = null;
    /**
     * Id of the page request waiting for a media result, set through `setCallbackId`. There is one
     * slot for all media requests, so a newer request replaces the id of an older one.
     */
    private int callbackId;

    WebView webView;
    /**
     * Created in `onCreate` after the WebView is ready. Lifecycle, menu and result handling all
     * reach the page through it.
     */
    private HybridWebViewBridge bridge;

    // region Page Methods

    private void initPageParams() {
        // Called early in `onCreate`, before the bridge exists, so `getPageParams` already has its
        // value when the page first asks.
        Intent intent = getIntent();
        pageParams = intent.getStringExtra("params");
        Log.d("HybridActivity", "mPageParams = " + pageParams);
    }

    private void navigateBack() {
        // Calls the superclass directly because this class's own `onBackPressed` hands the key to
        // the page, and calling that here would loop back into the page instead of leaving.
        super.onBackPressed();
    }

    /**
     * Request codes 2000 to 2009 belong to this activity's own flows; any other code is treated as
     * a page request id. Failed media flows always report false with empty strings, so the page's
     * callback is still answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("HybridActivity", String.format("onActivityResult(%d, %d)", requestCode, resultCode));
        String msg = "";
        boolean success = (resultCode == Activity.RESULT_OK);

        // Only the file chooser started in `onShowFileChooser` uses 2000. The callback is answered
        // even on cancel, with whatever `parseResult` gives for that result code.
        if (requestCode == 2000) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        } else if (requestCode == 2001) {
            // A photo capture succeeds only when the result is OK and a target URI was set. A
            // failure removes the placeholder file so it does not linger.
            if (success && captureUri != null) {
                new ImageProcessTask(this, bridge, callbackId).execute(capturePath);
            } else {
                UriFileHelper.deleteUri(this, captureUri);
                bridge.dispatchPageResult(callbackId, false, "", "");
            }
        } else if (requestCode == 2002) {
            if (success && captureUri != null) {
                // After capture the photo goes to the cropper with guidelines on, a rectangular
                // frame and a requested size of 400 by 400. Its result returns under 2005, where
                // it is processed like a direct capture.
                CropImage.activity(captureUri).setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.RECTANGLE).setRequestedSize(400, 400).start(this, 2005);
            } else {
                UriFileHelper.deleteUri(this, captureUri);
                bridge.dispatchPageResult(callbackId, false, "", "");
            }
        } else if (requestCode == 2003) {
            if (success && captureUri != null) {
                // Same flow as 2001, but the captured file goes to the video task.
                new VideoProcessTask(this, bridge, callbackId).execute(capturePath);
            } else {
                UriFileHelper.deleteUri(this, captureUri);
                bridge.dispatchPageResult(callbackId, false, "", "");
            }
        } else if (requestCode == 2004) {
            // nothing to do
        } else if (requestCode == 2005) {
            if (!success) {
                bridge.dispatchPageResult(callbackId, false, "", "");
            } else {
                // The cropper returns a URI, which is turned into a file path because the image
                // task works on paths.
                String path = UriFileHelper.getFilePath(this, CropImage.getActivityResult(data).getUri());
                new ImageProcessTask(this, bridge, callbackId).execute(path);
            }
        } else if (requestCode == 2006) {
            // nothing to do
        } else if (requestCode == 2007) {
            if (!success) {
                bridge.dispatchPageResult(callbackId, false, "", "");
            } else {
                // All selected paths go to one task call, so a single result covers the whole
                // selection under the one `callbackId`.
                ArrayList<String> filePaths = data.getStringArrayListExtra("selected-paths");
                new ImageProcessTask(this, bridge, callbackId).execute(filePaths.toArray(new String[0]));
            }
        } else if (requestCode == 2008) {
            if (!success) {
                bridge.dispatchPageResult(callbackId, false, "", "");
            } else {
                ArrayList<String> filePaths = data.getStringArrayListExtra("selected-paths");
                new VideoProcessTask(this, bridge, callbackId).execute(filePaths.toArray(new String[0]));
            }
        } else if (requestCode == 2009) {
            // The authentication result is passed on only when the bridge already holds a security
            // manager. Otherwise it is dropped without a reply.
            if (bridge != null && bridge.peekSecurityManager() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    bridge.peekSecurityManager().notifyAuthResult(true);
                } else {
                    bridge.peekSecurityManager().notifyAuthResult(false);
                }
            }
        } else {
            // For page-started activities the request code itself is handed back as the callback
            // id. `msg` stays empty unless the result is OK and carries a "result" string extra.
            if (success && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    msg = extras.getString("result");
                }
            }

            bridge.dispatchPageResult(requestCode, success, "", msg);
        }
    }

    /**
     * Order of handling: a fullscreen view is closed first; otherwise the page decides, and it
     * leaves by calling back into `onBack`. If there is no bridge, the key does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.d("HybridActivity", "HybridActivity.onBackPressed()");
        if (customView != null) {
            chromeClient.onHideCustomView();
        } else {
            if (bridge != null) {
                bridge.onBackPress();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 切换横屏或竖屏时会调用这里，配置和语言变化时也会调用这里
        if (bridge != null) {
            // Sent before the superclass runs, and also for language or other configuration
            // changes that arrive here, with whatever orientation the new configuration reports.
            bridge.onOrientationChanged(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The handler and page params come first, then the toolbar so the WebView
     * can be placed below it, then the WebView, its settings, clients and bridge, and loading
     * comes last so every client is in place before the first callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HybridActivity", "onCreate()");
        this.setContentView(R.layout.activity_hybrid);
        this.handler = new ActivityHandler(this);
        this.initPageParams();

        // Prepare Toolbar
        RelativeLayout rootView = findViewById(R.id.hybrid_rootview);
        Toolbar toolbar = findViewById(R.id.hybrid_toolbar);
        if (toolbar != null) {
            // A zero colour means none was configured, so the theme's toolbar colour stays.
            if (topBarBackgroundColor != 0) {
                toolbar.setBackgroundColor(topBarBackgroundColor);
            }

            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            // The Up arrow reaches `onOptionsItemSelected` as `android.R.id.home`, which leaves
            // the page without asking it first.
            actionBar.setHomeButtonEnabled(!isMainPage); // 主页不显示关闭按钮
            actionBar.setDisplayHomeAsUpEnabled(!isMainPage);
            if (this.title != null) {
                actionBar.setTitle(this.title);
            }
            if (this.subTitle != null) {
                actionBar.setSubtitle(this.subTitle);
            }
            // The title is still applied before hiding, so showing the bar later displays it.
            if ("hidden".equalsIgnoreCase(topBarVisibility)) {
                actionBar.hide();
            }
        }

        if ("hidden".equalsIgnoreCase(topBarShadowVisibility)) {
            View shadowView = (View) findViewById(R.id.hybrid_toolbar_shadow);
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
        }

        // Prepare Webview
        ApplicationInfo appInfo = getApplicationInfo();
        // Remote inspection of the page is turned on only in builds whose manifest is marked
        // debuggable.
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 生产环境时关闭调试
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // A preloaded WebView is reused only on a fresh start. When the activity is recreated from
        // saved state, the preloaded one is destroyed and a new one is built below, which also
        // happens if the application offers none.
        if (isMainPage) {
            Application app = this.getApplication();
            if (app instanceof HybridApplication) {
                // 尝试使用预加载的 WebView
                HybridApplication hybridApp = (HybridApplication) app;
                WebView preloadedWebView = hybridApp.getWebView();
                if (savedInstanceState == null)
                    webView = preloadedWebView;
                else
                    hybridApp.destroyWebView();
            }
        }

        if (webView == null) {
            webView = new WebView(this);
            Log.d("HybridActivity", "No-Preload");
        }

        // JavaScript, DOM storage and multiple windows must stay on for the bridge, the ready
        // event and `onCreateWindow` to work.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js自动打开窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setUseWideViewPort(true); // 适应分辨率
        webSettings.setLoadWithOverviewMode(true); // 自适应屏幕
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Resources are not served from the cache, so a page sees its current files on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(false); // 页面加载完成后在onPageFinished()中重新开启图片加载
        webSettings.setTextZoom(100); // 禁止WebView内部对文字大小的二次调整

        // The per-WebView third-party cookie setting is only available from Lollipop, so older
        // devices keep the platform default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // 允许第三方保存Cookie
        }

        pageClient = new HybridWebViewClient();
        chromeClient = new HybridChromeClient();
        downloadListener = new DownloadStartListener();
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        // Zero again means unset, and the fixed default colour is used instead.
        if (pageBackgroundColor != 0) {
            webView.setBackgroundColor(pageBackgroundColor);
        } else {
            webView.setBackgroundColor(0xFFEFEFF4);
        }
        webView.requestFocusFromTouch();

        // The bridge becomes `window.hybridWebViewBridge` in the page. Setting this activity as
        // its back listener is what lets the page's back request reach `onBack`.
        bridge = new HybridWebViewBridge(this, webView);
        bridge.setBackListener(this);
        webView.addJavascriptInterface(bridge, "hybridWebViewBridge");

        // The WebView fills the rest of the screen under the toolbar. It is inserted at child
        // index 1 of the root layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.hybrid_toolbar);

        // 每个 WebView 只能被添加到一个 Layout 中，因此如果当前WebView已经包含在某个Layout中，需要将它从那个Layout中删除
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        rootView.addView(webView, 1, params);
        modalProgressBar = (RelativeLayout) findViewById(R.id.modal_progressbar);
        if (uri != null && !uri.isEmpty()) {
            if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("www.")) {
                // 禁止加载线上的URL，因为所有的线上链接都应该通过 PageManager.openUrl(..) 方法打开，而不是作为应用首页加载链接
                showErrorPage("错误的调用", "禁止访问远程页面", "请使用PageManager.openUrl(...)打开远程页面");
            } else {
                String pageUrl = "file:///android_asset/www/" + uri;
                if (isLocalPageUrl(Uri.parse(pageUrl))) {
                    webView.loadUrl(pageUrl);
                } else {
                    showErrorPage("错误的调用", "禁止访问应用目录以外的页面", "请指定位于应用 www 目录中的页面");
                }
            }
        } else {
            showErrorPage("未指定页面", "未指定要载入的页面", "请通过Manifest文件或PageManager的open()/openForResult()方法指定要加载的页面");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d("HybridActivity", "onDestroy()");
        // Listeners started by the bridge are stopped before the WebView goes, and the clients are
        // detached before `destroy` so no callback reaches this activity while it is being torn
        // down.
        BroadcastModule broadcastModule = bridge.peekBroadcastManager();
        if (broadcastModule != null) {
            broadcastModule.unlisten();
        }
        NetworkModule networkModule = bridge.peekNetworkManager();
        if (networkModule != null) {
            networkModule.stopListening();
        }
        RelativeLayout root = (RelativeLayout) findViewById(R.id.hybrid_rootview);
        root.removeView(webView);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.setDownloadListener(null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        webView = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow leaves without consulting the page. Every other item id goes to the
        // top-bar manager that created the items in `onPrepareOptionsMenu`.
        if (itemId == android.R.id.home) {
            this.navigateBack();
        } else {
            TitleBridge mgr = bridge.peekTopBarManager();
            if (mgr != null) {
                mgr.onMenuItemClick(itemId);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("HybridActivity", "onPause()");
        if (bridge != null) {
            bridge.onPageInactive();
        }
        // `onPageClose` follows `onPageInactive` only when the activity is finishing. An ordinary
        // pause, such as opening another screen, sends the inactive event alone.
        if (isFinishing()) { // activity即将销毁，例如多页面切换，或者直接关闭应用时, pause -> stop -> then
            if (bridge != null) {
                bridge.onPageClose();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms){
        // Only a permanent denial brings up the settings dialog. A plain denial does nothing, and
        // the link that needed the permission is not retried.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is cleared and rebuilt each time, so items from the page replace the previous
        // set instead of piling up.
        menu.clear();

        TitleBridge mgr = bridge.peekTopBarManager();
        if (mgr != null) {
            mgr.populateMenu(menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        // A success toast needs at least one grant and no denials. An empty result array, as when
        // a request is interrupted, counts as a failure.
        int success = 0;
        int failure = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                success++;
            } else {
                failure++;
            }
        }

        Log.d("HybridActivity", "授权成功：" + success + " 失败：" + failure);
        if (success > 0 && failure == 0) {
            super.showToast("授权成功");
        } else {
            super.showToast("授权失败");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        // Nothing is restored here; on recreation `onCreate` rebuilds the WebView and reloads the
        // page.
        Log.d("HybridActivity", "onRestoreInstanceState()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HybridActivity", "onResume()");
        // Skipped on the first resume because the page is still loading then; every later resume
        // tells the page it is visible again.
        if (bridge != null && !firstResume) {
            bridge.onPageActive();
        }
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("HybridActivity", "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("HybridActivity", "onStart()");
    }

    @Override
    protected void onStop() {
        Log.d("HybridActivity", "onStop()");
        // Stops any load still in progress while the activity is hidden; the page stays as it is.
        if (webView != null) {
            webView.stopLoading();
        }
        super.onStop();
    }

    // endregion

    public String getPageParams() {
        return pageParams;
    }

    /**
     * Both progress methods depend on `modalProgressBar`, which is looked up in `onCreate`, so
     * they must not be called before it runs.
     */
    public void hideProgress() {
        modalProgressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        modalProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the media activity is started, because the result branches read this
     * value when the result arrives.
     */
    public void setCallbackId(int value) {
        this.callbackId = value;
    }

    private void updateTitle(String title) {
        if (title == null || title.contains(".htm") || title.startsWith("file://") || title.startsWith("http://") || title.startsWith("https://")) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
    }

    /**
     * Posts message 100 instead of calling `navigateBack` directly. The leave then runs on the
     * handler's thread, whichever thread the bridge calls from.
     */
    @Override
    public void onBack() {
        Message message = new Message();
        message.what = 100;
        handler.sendMessage(message);
    }

    /**
     * All three must hold: the scheme is file, there is no host, and the path lies under
     * `/android_asset/www/`. Segments are then checked one by one, so "/android_asset/www/../x"
     * passes the prefix test but fails on "..".
     */
    private boolean isLocalPageUrl(Uri pageUri) {
        String path = pageUri.getPath();
        String host = pageUri.getHost();
        if (!"file".equalsIgnoreCase(pageUri.getScheme()) || (host != null && !host.isEmpty())
                || path == null || !path.startsWith("/android_asset/www/")) {
            return false;
        }
        for (String segment : pageUri.getPathSegments()) {
            if ("..".equals(segment) || ".".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The error is only logged and toasted. The WebView keeps whatever it rendered for the failed
     * load.
     */
    private void showLoadError(int errorCode, String description, String failingUrl) {
        Log.e("HybridActivity", failingUrl + " [" + errorCode + "] " + description);
        super.showToast(description);
    }

    /**
     * Replaces the page with a minimal HTML document that shows the description and message in its
     * body, with the title text as the document title.
     */
    private void showErrorPage(String titleText, String titleDescription, String message) {
        String html = String.format("<html><head><title>%s</title>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>" +
                "</head><body>ERROR: %s。<br><br>%s</body></html>", titleText, titleDescription, message);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    class HybridChromeClient extends WebChromeClient {
        final HybridActivity activity = HybridActivity.this;
        /**
         * Saved in `onShowCustomView` and told in `onHideCustomView`, so the WebView learns that
         * fullscreen ended.
         */
        private CustomViewCallback customViewCallback = null;

        private HybridChromeClient() {}

        // 交互对话框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Each dialog must end in confirm or cancel on the `JsResult`, or the page's `alert`
            // call never returns. Dismissing with the back key therefore cancels.
            final JsResult res = result;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HybridActivity.this);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> res.confirm());
            dialogBuilder.setOnCancelListener(dialog -> res.cancel());
            dialogBuilder.create();
            dialogBuilder.show();
            return true;
        }

        // 交互确认框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            final JsResult res = result;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HybridActivity.this);
            dialogBuilder.setTitle("请确认");
            dialogBuilder.setMessage(message);
            // The dialog cannot be dismissed, so the page's `confirm` always ends through one of
            // the two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> res.confirm());
            dialogBuilder.setNeutralButton(android.R.string.cancel, (dialog, which) -> res.cancel());
            dialogBuilder.create();
            dialogBuilder.show();
            return true;
        }

        // 交互输入框
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt's message becomes the dialog title, and OK returns whatever is in the
            // text box at that moment.
            final JsPromptResult res = result;
            LinearLayout layout = new LinearLayout(HybridActivity.this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(20, 30, 20, 25);
            final EditText editBox = new EditText(HybridActivity.this);
            editBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editBox.setFocusable(true);
            editBox.setFocusableInTouchMode(true);
            layout.addView(editBox);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HybridActivity.this);
            dialogBuilder.setTitle(message);
            dialogBuilder.setView(layout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> res.confirm(editBox.getText().toString()));
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> res.cancel());
            dialogBuilder.create();
            dialogBuilder.show();
            // The default text is set after the dialog is shown, with the cursor at its end, so
            // the user can keep typing or replace it.
            editBox.setText(defaultValue);
            editBox.setSelection(defaultValue.length());
            editBox.requestFocus();

            return true;
        }

        // 更新加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // 更新标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
        }

        // 全屏显示网页的某个特定区域，比如视频
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While one fullscreen view is shown, a second request is refused at once by telling
            // its callback that it is hidden.
            if (customView != null) { // Only one at a time.
                callback.onCustomViewHidden();
                return;
            }

            // 设置不透明背景色
            view.setBackgroundColor(Color.BLACK);

            // The WebView and the fullscreen view trade places in the same parent;
            // `onHideCustomView` undoes this by re-adding the WebView at index 0.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);

            customView = view;
            customViewCallback = callback;
            setFullscreen(true);
        }

        // 当 WebView 的 'a' 标签使用 'target=_blank' 属性时会打开这个方法
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // For links with target `_blank`, a bare WebView is handed back to the caller through
            // the transport message. It is given `PopupWebViewClient` and is not added to any
            // layout here.
            Log.d("HybridActivity", "HybridWebChromeClient.onCreateWindow()");
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new PopupWebViewClient(this, newWebView));
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.d("HybridActivity", "HybridWebChromeClient.onCloseWindow()");
            // When the page closes its window, the main WebView steps back one entry, if it has
            // one.
            if (webView.canGoBack()) { // 页面内触发关闭窗口，默认执行后退操作
                webView.goBack();
            }
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so extra calls from the back key or the WebView
            // do nothing.
            if (customView == null)
                return;

            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            customView = null;
            parent.addView(webView, 0);
            customViewCallback.onCustomViewHidden();
            setFullscreen(false);
        }

        // 设置文件选择回调
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored before launching so the 2000 result can answer it. If no app
            // can handle the intent, it is cleared and false tells the WebView the chooser was not
            // shown.
            HybridActivity.this.filePathCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 2000); // 处理结果参见onActivityResult方法中的2000分支
                return true;
            } catch (ActivityNotFoundException e) {
                HybridActivity.this.filePathCallback = null;
                return false;
            }
        }
    }

    private static class ActivityHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed activity; once it is
         * collected, messages are dropped.
         */
        private WeakReference<HybridActivity> activityRef;

        ActivityHandler(HybridActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            HybridActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (message.what == 100) {
                activity.navigateBack();
            }
        }
    }

    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are never handled by the WebView itself. The URL goes to any app that can
            // view it, and if none exists a toast names the MIME type.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("未找到匹配的应用以打开文件类型：" + mimetype);
            }
        }
    }

    private class HybridWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.d("HybridWebViewClient", "onLoadResource() url: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("HybridWebViewClient", "onPageFinished() url: " + url);

            // Images were turned off in `onCreate` and are turned back on at the first finished
            // load; the check skips the call on later loads.
            WebSettings settings = view.getSettings();
            if (!settings.getLoadsImagesAutomatically())
                settings.setLoadsImagesAutomatically(true); // 页面加载完成后，重新开启图片加载（在 onCreate 方法中关闭了图片自动加载功能）
            updateTitle(view.getTitle());

            // Sends a bubbling, cancelable DOM event named "native-ready" on `window`, so the page
            // knows the bridge is present. The flag is never reset, so a later navigation inside
            // this activity does not get the event again.
            if (!pageReadyNotified) {
                pageReadyNotified = true;
                webView.evaluateJavascript("javascript:(function(){var event=document.createEvent('HTMLEvents');event.initEvent('native-ready',true,true);window.dispatchEvent(event);})();", null);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("HybridWebViewClient", "onPageStarted() url: " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadError(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书无效时中止加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果返回 true 表示由应用程序自行处理页面中的 hyper-link 点击事件（即使这次处理失败了也返回true），即不让WebView处理点击效果
            // 如果返回 false 表示由WebView继续默认处理，通常用于处理http或者https之类的网址链接
            // 浏览过程中也可以通过返回true，加载file://路径来实现WebView内部多XHTML组件的显示切换

            Uri uri = Uri.parse(url);
            String protocol = uri.getScheme();

            // A file URL that passes the same check as the first page is loaded explicitly. A
            // blocked one is only logged, and true stops the WebView from loading it.
            if (protocol.equals("file")) {
                // Ignore. Let the webview to load local pages.
                if (isLocalPageUrl(uri)) {
                    view.loadUrl(url);
                } else {
                    Log.w("HybridWebViewClient", "shouldOverrideUrlLoading() blocked url: " + url);
                }
            } else if (protocol.equals("http") || protocol.equals("https")) {
                // ========================================================
                // IMPORTANT Rules:
                //
                // All pages which you want this app to open must not
                // whose URIs must not start with "http://" or "https://" but starts with "file://".
                //
                // Any pages which were opened from outside (i.e. local web page, remote web page)
                // whose URIs starts with "http://" or "https://" should be opened with a new activity.
                // ========================================================

                // 使用自己内置的浏览器打开链接
                Intent intent = new Intent(HybridActivity.this, RemoteActivity.class);
                // Web links open in a separate `RemoteActivity` that receives this page's options,
                // so the local page stays in this WebView.
                intent.putExtra("uri", url);
                intent.putExtra("options", options);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("HybridWebViewClient", e.getMessage());
                }
            } else if (protocol.equals("tel")) {
                // Without the permission, the request goes out under code 100 and the link is not
                // followed; the user has to tap it again after granting. This code is separate
                // from `ActivityHandler`'s message 100.
                if (EasyPermissions.hasPermissions(HybridActivity.this, Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("未找到匹配的拨号应用");
                    }
                } else {
                    EasyPermissions.requestPermissions(HybridActivity.this, "此功能需要电话权限", 100, Manifest.permission.CALL_PHONE);
                }
            } else if (protocol.equals("smsto")) {
                if (EasyPermissions.hasPermissions(HybridActivity.this, Manifest.permission.SEND_SMS)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("未找到匹配的短信应用");
                    }
                } else {
                    EasyPermissions.requestPermissions(HybridActivity.this, "此功能需要短信权限", 102, Manifest.permission.SEND_SMS);
                }
            } else if (protocol.equals("mailto")) {
                // Mail links need no permission and go straight to a mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("未找到匹配的电子邮件应用");
                }
            } else if (protocol.equals("geo")) {
                // geo:39.91,116.39?q=beijing
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("未找到匹配的地图应用");
                }
            } else {
                // Unknown schemes go back to the WebView for default handling.
                return false;
            }

            // Every branch handled above reports the link as consumed, even when no app could be
            // started.
            return true;
        }
    }
}
