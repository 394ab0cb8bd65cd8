/*
 * Loads hs_config.properties from the app assets on the first getInstance. That one Properties
 * object is shared by ParamConfig and RuntimeConfig, so both read the same keys. A read failure is
 * only printed: the instance is still created with whatever was loaded, possibly nothing, and
 * every lookup then yields null or false. The asset is never read again.
 */
package com.wellebex.common.config;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.syvarel.hybridx.HybridApplication;

/**
 * The app's settings, read once from the asset hs_config.properties: the param config, and the
 * runtime switches.
 */
public class HsConfiguration {
    private static HsConfiguration instance;
    private final ParamConfig paramConfig;
    private final RuntimeConfig runtimeConfig;

    private HsConfiguration(Properties settings) {
        paramConfig = new ParamConfig(settings);
        runtimeConfig = new RuntimeConfig(settings);
    }

    /**
     * synchronized so that concurrent first calls load the file only once.
     */
    public static synchronized HsConfiguration getInstance() {
        if (instance == null) {
            Properties settings = new Properties();
            try (InputStream in = HybridApplication.getAppContext().getAssets().open("hs_config.properties")) {
                // Read as UTF-8 so that non-ASCII values such as Chinese text survive.
                // Properties.load on a raw InputStream would assume ISO-8859-1.
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = new HsConfiguration(settings);
        }
        return instance;
    }

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    public RuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }

    public Context getContext() {
        return HybridApplication.getAppContext();
    }
}
