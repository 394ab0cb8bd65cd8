/*
 * A second read-only view over the same loaded settings. "TRUE" also counts as on, while any other
 * text or a missing key is off.
 */
package com.wellebex.common.config;

import java.util.Properties;

/** Feature switches; a switch is on when its setting is "true". */
public class RuntimeConfig {
    private final Properties settings;

    RuntimeConfig(Properties settings) {
        this.settings = settings;
    }

    public boolean isEnabled(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }
}
