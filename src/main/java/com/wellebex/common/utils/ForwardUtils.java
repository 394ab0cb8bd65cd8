/*
 * Turns an intent carrying a URL and a title into a launch of RemoteActivity. Any other page id is
 * only logged, and nothing opens.
 */
package com.wellebex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.Hybrid;
import org.syvarel.hybridx.RemoteActivity;

/** Opens an app page by its id; "1-90" is a web page (extras key_url and activity_title_key). */
public class ForwardUtils {
    public static void forward(Activity activity, String pageId, Intent intent) {
        if (!"1-90".equals(pageId)) {
            Log.w("ForwardUtils", "no page " + pageId);
            return;
        }
        intent.setClass(activity, RemoteActivity.class);
        // Copies key_url into the extra named by Hybrid.Params.URI.
        intent.putExtra(Hybrid.Params.URI, intent.getStringExtra("key_url"));
        try {
            // The options are a JSON object holding the title, such as {"title":"News"}. If the
            // title extra is absent, put with null leaves the key out, giving {}.
            intent.putExtra(Hybrid.Params.OPTIONS, new JSONObject().put("title", intent.getStringExtra("activity_title_key")).toString());
        } catch (JSONException e) {
            // A JSON error only drops the options, and the page still opens.
            Log.e("ForwardUtils", e.getMessage());
        }
        activity.startActivity(intent);
    }
}
