/*
 * Robolectric tests of RemoteActivity. Each test opens the activity on a fixed https URL and
 * drives its WebChromeClient or menu directly. The tests check the progress bar, the action bar
 * title, finishing, and how a popup window's navigation is handled.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
    private RemoteActivity open(String options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class)
                .putExtra("uri", "https://example.com/").putExtra("options", options);
        return Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    @Test
    public void showsRemotePageWithProgressAndTitle() {
        RemoteActivity page = open(null);
        assertEquals("https://example.com/", shadowOf(page.webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        ProgressBar progress = page.findViewById(R.id.remote_progressbar);

        chrome.onProgressChanged(page.webView, 40);
        // A progress below 100 is shown on the bar.
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(page.webView, 100);
        // At 100 the bar is hidden with GONE.
        assertEquals(View.GONE, progress.getVisibility());

        chrome.onReceivedTitle(page.webView, "行情");
        assertEquals("行情", page.getSupportActionBar().getTitle());
        // A title that is a URL must not replace the title already shown, so "行情" stays.
        chrome.onReceivedTitle(page.webView, "https://example.com/a.html");
        assertEquals("行情", page.getSupportActionBar().getTitle());

        // A title given in options takes precedence over any title the page reports.
        RemoteActivity titled = open("{\"title\":\"公告\"}");
        shadowOf(titled.webView).getWebChromeClient().onReceivedTitle(titled.webView, "行情");
        assertEquals("公告", titled.getSupportActionBar().getTitle());
    }

    @Test
    public void closeItemFinishes() {
        RemoteActivity page = open(null);
        // A menu item with id -1 is expected to finish the activity.
        page.onOptionsItemSelected(new RoboMenuItem(-1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void popupNavigationLoadsInMainView() {
        RemoteActivity page = open(null);
        // The array keeps the same WebViewTransport that goes into message.obj, so the popup
        // WebView set by onCreateWindow can be read back afterwards.
        WebView.WebViewTransport[] transport = new WebView.WebViewTransport[1];
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = page.webView.new WebViewTransport();
        transport[0] = (WebView.WebViewTransport) message.obj;
        // Returning true means the popup request is accepted and a WebView was attached to the
        // transport.
        assertTrue(shadowOf(page.webView).getWebChromeClient().onCreateWindow(page.webView, false, true, message));

        WebView popup = transport[0].getWebView();
        // The popup's first navigation is taken over (true) and loaded in the main view instead,
        // and the popup is then destroyed.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.com/popup"));
        assertEquals("https://example.com/popup", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }
}
