/*
 * Reads the witness recording options from ParamConfig by key and forwards the final result to
 * CloudRoomJSAPI. The string getters return null for a missing key.
 */
package com.wellebex.cloudroom.util;

import com.wellebex.cloudroom.JSAPI.CloudRoomJSAPI;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

/** The video witness's recording settings, from the app's settings, and its answer to the caller. */
public class CloudRoomUtils {
    private static final CloudRoomUtils instance = new CloudRoomUtils();
    private final ParamConfig settings = HsConfiguration.getInstance().getParamConfig();

    public static CloudRoomUtils getInstance() {
        return instance;
    }

    public String getVideoWinType() {
        return settings.getConfig("cloudroom_video_win_type");
    }

    /** "1" 9:16, "2" square, "3" 3:4. */
    public String getVideoProportionType() {
        return settings.getConfig("cloudroom_video_proportion_type");
    }

    public int getMinRecordTime() {
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric setting. A
        // setting of "30" gives 30.
        return Integer.parseInt(settings.getConfig("cloudroom_min_record_time"));
    }

    public int getMaxRecordTime() {
        // Same parsing rule as the minimum, including the exception on a missing key.
        return Integer.parseInt(settings.getConfig("cloudroom_max_record_time"));
    }

    /** The statement the customer reads while recording. */
    public String getStateContent() {
        return settings.getConfig("cloudroom_statement");
    }

    public void callJSFunc(String code, String info, int resultType) {
        CloudRoomJSAPI.getInstance().callJSFunc(code, info, resultType);
    }
}
