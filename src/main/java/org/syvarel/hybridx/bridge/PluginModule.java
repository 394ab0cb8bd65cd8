/*
 * Runs native plugins named by class from page script. execute_Impl posts to the UI thread, where
 * executePlugin loads the class by name, instantiates and caches it, and calls it with a
 * PluginContext that carries the callback id. Lookup or execution failures go back through that
 * context as an unsuccessful result. destroy calls the plugin's destroy and removes it from the
 * cache.
 */
package org.syvarel.hybridx.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import org.syvarel.hybridx.plugin.INativePlugin;
import org.syvarel.hybridx.plugin.PluginContext;

public class PluginModule extends BaseModule {
	/**
	 * One instance per class name lives here until destroy is called, so a plugin keeps its state
	 * between calls.
	 */
	private HashMap<String, INativePlugin> plugins = new HashMap<String, INativePlugin>();
	
	@JavascriptInterface
	public void execute_Impl(final String className, final String action, final String args, final String callbackId) {
		Log.d("PluginManager", "execute()");
		webView.post(() -> {
			executePlugin(callbackId, className, action, args);
		});
	}
	
	@JavascriptInterface
	public void destroy(final String className) {
		webView.post(() -> {
			if (plugins.containsKey(className)) {
				INativePlugin plugin = plugins.get(className);
				if (plugin != null) {
					plugin.destroy();
				}
				plugins.remove(className);
			}
		});
	}
	
	private void executePlugin(final String callbackId, final String className, final String action, final String args) {
		PluginContext ctx = new PluginContext(activity, webView, callbackId);
		INativePlugin plugin = null;
		
		if (plugins.containsKey(className)) {
			plugin = plugins.get(className);
		} else {
			try {
				// With initialize set to false, static initialisers wait until newInstance. A
				// class that is not an INativePlugin leaves plugin null and is never cached, so it
				// is looked up again on the next call.
				Class<?> cls = Class.forName(className, false, PluginModule.class.getClassLoader());
				if (INativePlugin.class.isAssignableFrom(cls)) {
					plugin = (INativePlugin) cls.newInstance();
					plugins.put(className, plugin);
				}
			} catch (Exception e) {
				Log.e("PluginManager", e.getMessage());
			}
		}
		
		if (plugin == null) {
			String message = String.format("Plugin: %s not found", className);
			Log.e("PluginManager", message);
			ctx.sendResult(false, message);
			return;
		}
		
		try {
			plugin.execute(ctx, action, args);
		} catch (Exception e) {
			String message = String.format("Plugin: %s execute error: %s", className, e.getMessage());
			Log.e("PluginManager", message);
			ctx.sendResult(false, message);
		}
		
	}
}
