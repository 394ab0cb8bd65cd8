/*
 * Helpers that start HybridActivity from an intent built like the app's, then reach into its
 * WebView through Robolectric shadows to read what the page received.
 */
package org.syvarel.hybridx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens a page the way the app does and reads what the page was handed. */
public final class Pages {
    private Pages() {}

    /**
     * setup() takes the activity through create, start and resume. Null params or options are
     * passed on as null extras.
     */
    public static ActivityController<HybridActivity> open(String uri, String params, String options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class)
                .putExtra("uri", uri).putExtra("params", params).putExtra("options", options);
        return Robolectric.buildActivity(HybridActivity.class, intent).setup();
    }

    /** The object the page sees as hybridWebViewBridge. */
    public static HybridWebViewBridge bridge(HybridActivity activity) {
        return (HybridWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("hybridWebViewBridge");
    }

    public static String lastScript(HybridActivity activity) {
        // Runs the main-looper tasks queued so far first, so scripts posted by callbacks are
        // evaluated before reading. The result is null if nothing has been evaluated yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }
}
