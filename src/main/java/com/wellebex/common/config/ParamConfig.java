/*
 * A read-only view over the shared settings. getBoolean is true only for "true", in any letter
 * case.
 */
package com.wellebex.common.config;

import java.util.Properties;

/** The app's parameters by key; a missing key reads as null (false for getBoolean). */
public class ParamConfig {
    public static final String RISK_SERVER_ADDRESS = "risk_server_address";

    private final Properties settings;

    /**
     * Package-private, so only HsConfiguration builds it.
     */
    ParamConfig(Properties settings) {
        this.settings = settings;
    }

    public String getConfig(String key) {
        return settings.getProperty(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }
}
