/*
 * Exercises the shell around the web pages. It covers how the launcher reaches HybridActivity,
 * what HybridApplication prepares at start, and which URLs a page may load or must hand to other
 * apps. It also covers how WebView dialogs, back presses, lifecycle changes and results from other
 * screens turn into answers or events for the page. Each test builds its own activities through
 * Robolectric or Pages. It reads the page's side through the shadow WebView's last loaded URL or
 * data, or through Pages.lastScript.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.syvarel.hybridx.ui.TypefaceCache;

import com.wellebex.stockwinner.lzqh.lzrActivity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class HybridShellTest {
    /**
     * The application the Robolectric runner creates from the manifest for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensIndexWithVersionParams() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The splash screen finishes itself during setup; the page it starts is recorded on the
        // application's shadow, which is where the next step takes it from.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());

        HybridActivity page = Robolectric.buildActivity(HybridActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
        // The page's params are JSON built by the shell, carrying the platform and the current
        // version.
        JSONObject params = new JSONObject(Pages.bridge(page).getPageManager().getParams());
        assertEquals("android", params.getString("platform"));
        assertEquals("1.0.4", params.getString("currentVersion"));
        assertEquals("期货赢家", page.getSupportActionBar().getTitle());
    }

    @Test
    public void applicationPreloadsMainPageAndLoadsFonts() {
        HybridApplication hybridApp = (HybridApplication) app;
        // At start, the application preloads the main page in its own WebView and registers the
        // icon font under the key "iconfont".
        assertEquals("file:///android_asset/www/index.html", shadowOf(hybridApp.getWebView()).getLastLoadedUrl());
        assertNotNull(TypefaceCache.getInstance().get("iconfont"));

        // an app that declares no meta-data starts with nothing to preload
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        HybridApplication bare = new HybridApplication();
        // attachBaseContext is protected in ContextWrapper, so reflection gives the new
        // application its base context before onCreate, as the framework would.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, bare, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        bare.onCreate();
        // With no meta-data, onCreate leaves the WebView null instead of loading a page.
        assertNull(bare.getWebView());
    }

    @Test
    public void mainPageIsRebuiltWhenRecreated() {
        // A null page path falls back to the main page, both when the page is first created and
        // after recreate().
        ActivityController<HybridActivity> controller = Pages.open(null, null, null);
        controller.recreate();
        assertEquals("file:///android_asset/www/index.html", shadowOf(controller.get().webView).getLastLoadedUrl());
    }

    @Test
    public void translucentTopBarColourOpensThePage() {
        HybridActivity page = Pages.open("index.html", null, "{\"topBarBackgroundColor\":\"#80336699\"}").get();
        ActivityManager.TaskDescription recents = ReflectionHelpers.getField(page, "mTaskDescription");
        // The top bar colour's alpha is dropped for the recents entry: 0x80336699 is recorded as
        // the opaque 0xFF336699.
        assertEquals(0xFF336699, recents.getPrimaryColor());
    }

    @Test
    public void onlyLocalPagesLoad() {
        // A remote URL is never loaded as a page; the WebView gets an error page through
        // loadDataWithBaseURL instead, so getLastLoadedUrl stays null.
        HybridActivity remote = Pages.open("https://example.com/", null, null).get();
        assertNull(shadowOf(remote.webView).getLastLoadedUrl());
        assertTrue(shadowOf(remote.webView).getLastLoadDataWithBaseURL().data.contains("禁止访问远程页面"));

        // A relative path that climbs out of the web asset folder is refused the same way, with a
        // different message.
        HybridActivity outside = Pages.open("../../shared_prefs/x.xml", null, null).get();
        assertNull(shadowOf(outside.webView).getLastLoadedUrl());
        assertTrue(shadowOf(outside.webView).getLastLoadDataWithBaseURL().data.contains("禁止访问应用目录以外的页面"));
    }

    @Test
    public void linksRouteByScheme() {
        HybridActivity page = Pages.open("index.html", null, "{\"title\":\"T\"}").get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        // Links under the asset folder load in the same WebView. Other file URLs are swallowed
        // (true is returned), and the loaded URL stays as it was.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "file:///android_asset/www/detail.html"));
        assertEquals("file:///android_asset/www/detail.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "file:///data/data/secret.html"));
        assertEquals("file:///android_asset/www/detail.html", shadowOf(page.webView).getLastLoadedUrl());

        // Remote links are handed to RemoteActivity with the address in the "uri" extra instead of
        // being loaded here.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/news"));
        Intent remote = shadowOf(page).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("https://example.com/news", remote.getStringExtra("uri"));

        // no phone permission yet: it is asked for instead of dialing
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        // Robolectric records a permission request as a started activity with this action, so it
        // must be taken off the queue before the dial intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
        // The phone permission is requested with code 100; once it is granted, the same link opens
        // the dialer with ACTION_DIAL rather than placing a call.
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());

        // Downloads are not fetched by the page; the URL is opened with ACTION_VIEW for another
        // app to handle.
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 1);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a.pdf", view.getDataString());
    }

    @Test
    public void jsDialogsAnswerThePage() {
        HybridActivity page = Pages.open("index.html", null, null).get();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();

        // The receiver passed in does nothing, so each check reads the result stored in the
        // JsResult itself after the dialog's button has run.
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(page.webView, "", "hello", alert);
        // The dialogs are support-library AlertDialogs, so the latest dialog is taken from
        // ShadowDialog and cast, rather than read through ShadowAlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(page.webView, "", "sure?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(result -> { });
        chrome.onJsPrompt(page.webView, "", "name?", "Li", prompt);
        AlertDialog promptDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the prompt unchanged returns its default value.
        promptDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li", prompt.getStringResult());
    }

    @Test
    public void backAndLifecycleReachThePage() {
        ActivityController<HybridActivity> controller = Pages.open("index.html", null, null);
        HybridActivity page = controller.get();

        // Back is offered to the page as an event first; the activity does not finish here.
        page.onBackPressed();
        assertTrue(Pages.lastScript(page).contains("native-device-backpress"));
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The event carries the Configuration orientation value, which is 2 for landscape.
        page.onConfigurationChanged(landscape);
        assertTrue(Pages.lastScript(page).contains("e.orientation=2"));

        controller.pause();
        assertTrue(Pages.lastScript(page).contains("native-page-inactive"));
        controller.resume();
        assertTrue(Pages.lastScript(page).contains("native-page-active"));

        // the page did not handle back: it calls back() and the page closes
        Pages.bridge(page).back();
        // The page's call to back() finishes the activity once the posted task runs; a pause after
        // that sends a close event instead of an inactive one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        controller.pause();
        assertTrue(Pages.lastScript(page).contains("native-page-close"));
    }

    @Test
    public void resultsOfOtherScreensReachThePage() {
        HybridActivity page = Pages.open("index.html", null, null).get();
        // The result code becomes the completed flag (RESULT_OK gives true), and the "result"
        // extra is passed as a single-quoted string with its apostrophe escaped.
        page.onActivityResult(42, Activity.RESULT_OK, new Intent().putExtra("result", "it's done"));
        String script = Pages.lastScript(page);
        assertTrue(script.contains("native-page-result"));
        assertTrue(script.contains("e.requestCode=42;e.completed=true;"));
        assertTrue(script.contains("e.extras='it\\'s done'"));

        ValueCallback<Uri[]> callback = value -> { };
        // The chooser intent from createIntent is started for a result with request code 2000.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        assertEquals(2000, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }
}
