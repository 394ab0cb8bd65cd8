/*
 * Activity that shows one web page in a WebView under a toolbar, styled by the settings
 * BaseActivity parsed. Its web view client keeps http and https navigation in the same view and
 * cancels loads that hit certificate errors. The chrome client drives the progress bar and title,
 * opens popups in a separate WebView, and swaps full-screen custom views in and out. Downloads are
 * handed to other apps by URL. Back walks the WebView history before closing the activity, and
 * that history survives recreation through the saved instance state.
 */
package org.syvarel.hybridx;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.syvarel.hybridx.ui.TextDrawable;

public class RemoteActivity extends BaseActivity {

    /**
     * Set in onCreate and set to null in onDestroy, which is why onSaveInstanceState checks it for
     * null.
     */
    RemoteWebView webView;
    private ProgressBar progressBar;
    private View customView = null; // CustomView发生时，不能显示真正的WebView
    private RemoteWebViewClient webViewClient = null;
    private RemoteChromeClient chromeClient = null;
    private ExternalDownloadListener downloadListener = null;

    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity closes only when there is no history
        // left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate must run first, because it sets the theme and fills the title,
        // colors, uri and isMainPage that are read below.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_remote);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.remote_toolbar);
        if (toolbar != null) {
            // The toolbar replaces its theme color only when a top bar color was configured.
            if (this.topBarBackgroundColor != 0) {
                toolbar.setBackgroundColor(this.topBarBackgroundColor);
            }
            setSupportActionBar(toolbar);
        }

        // 让Toolbar成为ActionBar
        // 标题栏属性
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            // The up arrow is shown on every page except the main page.
            actionBar.setHomeButtonEnabled(!this.isMainPage);
            actionBar.setDisplayHomeAsUpEnabled(!this.isMainPage);
            if (this.title != null) {
                actionBar.setTitle(this.title);
            }
            if (this.subTitle != null) {
                actionBar.setSubtitle(this.subTitle);
            }
        }

        this.webViewClient = new RemoteWebViewClient();
        this.chromeClient = new RemoteChromeClient();
        this.downloadListener = new ExternalDownloadListener();

        this.webView = (RemoteWebView) this.findViewById(R.id.remote_webview);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setDownloadListener(this.downloadListener);

        // Only a non-empty custom user agent replaces the WebView default.
        if (this.userAgent != null && !this.userAgent.equals("")) {
            this.webView.getSettings().setUserAgentString(this.userAgent);
        }

        this.progressBar = (ProgressBar) findViewById(R.id.remote_progressbar);

        // After recreation, the saved history and current page are restored instead of loading uri
        // again.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            if (this.uri==null || this.uri.isEmpty()) {
                showErrorPage("未指定页面", "未指定要载入的页面", "");
            } else {
                this.webView.loadUrl(this.uri);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id -1 marks the close action handled in onOptionsItemSelected; the item is always
        // shown in the bar.
        MenuItem menuItemCloseWindow = menu.add(0, -1, 0, "关闭");
        menuItemCloseWindow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        final TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = RemoteActivity.this.getTheme();
        // Because resourceId is read after resolving with resolveRefs true, the theme attribute
        // must point at a color resource; the close glyph then matches the theme's foreground.
        theme.resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, typedValue, true);
        int iconColor = getResources().getColor(typedValue.resourceId);

        TextDrawable iconDrawable = new TextDrawable(RemoteActivity.this);
        iconDrawable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        iconDrawable.setTextColor(iconColor);
        iconDrawable.setAlignment(Layout.Alignment.ALIGN_CENTER);
        iconDrawable.setText("✕");
        menuItemCloseWindow.setIcon(iconDrawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from the layout and destroyed before super.onDestroy, which ends
        // the process when this is the main page.
        final RelativeLayout rootView = (RelativeLayout) this.findViewById(R.id.remote_rootview);
        rootView.removeView(this.webView);
        this.webView.removeAllViews();
        this.webView.destroy();
        this.webView = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up behaves like back: it goes to the previous history entry if there is one, and
        // otherwise finishes.
        if (id == android.R.id.home) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.finish();
            }
        } else if (id == -1) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Stores the WebView's back/forward list in the bundle that onCreate later passes to
            // restoreState.
            this.webView.saveState(outState);
        }
    }

    private void updateTitle(String title) {
        if (title == null || title.startsWith("file://") || title.startsWith("http://") || title.startsWith("https://") || title.endsWith(".html") || title.endsWith(".htm")) {
            // ignore title when it like a url
            return;
        }
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
    }

    private void showErrorPage(String title, String caption, String message) {
        // Builds a minimal HTML page from the three strings and loads it with a null base URL.
        String dataString = String.format(
            "<html>" +
                "<head>" +
                "<title>%s</title>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>" +
                "</head>" +
                "<body>ERROR: %s。<br><br>%s</body>" +
                "</html>",
            title, caption, message
        );
        this.webView.loadDataWithBaseURL(null, dataString, "text/html", "UTF-8", null);
    }

    /**
     * Chrome client bound to this activity; it shares customView and webView with the activity so
     * it can swap full-screen content in and out.
     */
    class RemoteChromeClient extends WebChromeClient {
        final RemoteActivity activity = RemoteActivity.this;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        private RemoteChromeClient() {}

        @Override
        public void onCloseWindow(WebView window) {
            Log.d("RemoteActivity", "HybridWebChromeClient.onCloseWindow()");
            if (RemoteActivity.this.webView.canGoBack()) {
                RemoteActivity.this.webView.goBack();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Each popup gets a fresh WebView, handed back through the transport message, and
            // RemotePopupWebViewClient receives this client and the new view. Returning true tells
            // WebView that a window was supplied.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new RemotePopupWebViewClient(this, newWebView));
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onHideCustomView() {
            if (RemoteActivity.this.customView == null) {
                return;
            }
            // Reverses onShowCustomView: the custom view leaves the parent that held the WebView,
            // and the WebView returns at index 0, the bottom of the child order. Only then is the
            // page told that the custom view is hidden.
            ViewGroup rootVG = (ViewGroup) RemoteActivity.this.customView.getParent();
            rootVG.removeView(RemoteActivity.this.customView);
            RemoteActivity.this.customView = null;
            rootVG.addView(RemoteActivity.this.webView, 0);
            this.customViewCallback.onCustomViewHidden();
            RemoteActivity.this.setFullscreen(false);
        }

        /**
         * Returning false in these three handlers leaves alert, confirm and prompt dialogs to
         * WebView's default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Progress 100 hides the bar; any lower value shows the bar again if it was hidden and
            // updates it.
            if (progress == 100) {
                RemoteActivity.this.progressBar.setVisibility(View.GONE);
            } else {
                if (RemoteActivity.this.progressBar.getVisibility() == View.GONE) {
                    RemoteActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
                RemoteActivity.this.progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title given in the options wins over any title the page reports.
            if (RemoteActivity.this.title != null) {
                // ignore title when title specify
                return;
            }
            updateTitle(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view can be shown at a time; a second request is dismissed at once
            // through its own callback.
            if (RemoteActivity.this.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            view.setBackgroundColor(Color.BLACK);
            // The custom view takes the WebView's place in the same parent, on a black background,
            // and the window then goes full screen.
            ViewGroup rootVG = (ViewGroup) RemoteActivity.this.webView.getParent();
            rootVG.removeView(RemoteActivity.this.webView);
            rootVG.addView(view);
            RemoteActivity.this.customView = view;
            this.customViewCallback = callback;
            RemoteActivity.this.setFullscreen(true);
        }
    }

    private class RemoteWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Rereads the page title when loading ends, subject to the same fixed-title rule and
            // URL-like filter as onReceivedTitle.
            if (RemoteActivity.this.title != null) {
                // ignore title when title specify
                return;
            }
            updateTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every failed load appears as a toast showing the error code and description.
            showToast(errorCode+": "+description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels that load; no path here lets the load proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links are loaded in this same view. Other schemes, or a URL with no
            // scheme, return false and are left to WebView's default handling.
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }
    }

    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened with ACTION_VIEW so another app can fetch or show it;
            // when no app can, a toast names the MIME type.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                RemoteActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                RemoteActivity.this.showToast("未找到匹配的应用以打开文件类型："+mimetype);
            }
        }
    }
}
