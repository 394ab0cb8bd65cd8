/*
 * Contract for native plugins: execute runs one action with its params, and destroy releases the
 * plugin.
 */
package org.syvarel.hybridx.plugin;

/**
 * A native plugin the page runs through PluginModule by its class name. It answers through the
 * given context.
 */
public interface INativePlugin {
    void execute(PluginContext context, String action, String params);

    void destroy();
}
