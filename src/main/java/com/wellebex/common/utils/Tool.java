/*
 * Static helpers that read identifying values from the settings and build the op_station JSON text
 * sent to servers.
 */
package com.wellebex.common.utils;

import android.os.Build;

import com.wellebex.common.config.HsConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class Tool {
    public static String getAppType() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("app_type");
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, so "  " returns true.
        return value == null || value.trim().isEmpty();
    }

    public static String getChannel() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("channel");
    }

    /** The terminal that makes the request, as the servers take it: platform, device and model. */
    public static String getOpStation() {
        // A missing terminal_platform setting leaves that key out, because org.json's put with
        // null removes it. A JSON error gives empty text.
        try {
            return new JSONObject().put("terminal_platform", HsConfiguration.getInstance().getParamConfig().getConfig("terminal_platform"))
                    .put("terminal_device", "Android").put("terminal_model", Build.MODEL).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
