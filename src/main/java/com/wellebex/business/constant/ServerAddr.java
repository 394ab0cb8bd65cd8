/*
 * Builds the server URLs once, when the class loads, from the configured server_address.
 */
package com.wellebex.business.constant;

import com.wellebex.common.config.HsConfiguration;

/** Server URLs, built from the setting server_address. */
public class ServerAddr {
    public static final String BASE_URL = HsConfiguration.getInstance().getParamConfig().getConfig("server_address");

    /**
     * This is plain concatenation, so server_address must already end with its path separator.
     */
    public static final String UN_PUSH_MSG_URL = BASE_URL + "unPushMsg.json";
}
