/*
 * Drives each native module of HybridWebViewBridge against one HybridActivity and checks the
 * result on Android's side: started intents, action bar state, dialogs, files, permission
 * requests, and the JavaScript sent back to the page. A module call that touches the UI is
 * followed by idle(), which runs the tasks posted to the main looper before anything is asserted.
 * Calls that answer the page at once are checked straight after. Callbacks and events are read
 * through Pages.lastScript, which holds only the most recent script, so each assertion must
 * directly follow the call that produced it.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.syvarel.hybridx.widget.DropDownView;
import org.syvarel.hybridx.widget.TabsView;

import com.wellebex.stockwinner.lzqh.lzrActivity.SplashActivity;

/**
 * The class-wide shadow replaces Robolectric's LocationManager, so adding a GpsStatus listener
 * reports success and removing one does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeModulesTest.GpsStatusDevice.class)
public class BridgeModulesTest {

    /** A device of the manifest's target SDK, where GpsStatus listeners still work. */
    @Implements(LocationManager.class)
    public static class GpsStatusDevice extends ShadowLocationManager {
        /**
         * Returning true tells the caller the listener was accepted, but nothing is recorded, so
         * no GPS status callbacks ever arrive.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly opened index
     * page and bridge, and state left by one test cannot reach another.
     */
    private final HybridActivity page = Pages.open("index.html", "{}", null).get();
    private final HybridWebViewBridge bridge = Pages.bridge(page);

    /**
     * Runs every task queued on the main looper; the tests call this after module calls whose
     * effects only show once those tasks have run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageModuleOpensAndClosesPages() {
        // The params JSON is passed through untouched as the "params" extra, next to the page path
        // under "uri".
        bridge.getPageManager().open_Impl("detail.html", "{\"id\":7}", null);
        idle();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("detail.html", opened.getStringExtra("uri"));
        assertEquals("{\"id\":7}", opened.getStringExtra("params"));

        // Launching for a result uses the given class name and carries request code 9 unchanged
        // into the started intent.
        bridge.getPageManager().launchForResult(RemoteActivity.class.getName(), "p", 9);
        idle();
        assertEquals(9, shadowOf(page).getNextStartedActivityForResult().requestCode);

        // Passing true gives RESULT_OK, the text travels as the "result" extra, and the page
        // finishes in the same step.
        bridge.getPageManager().closeWithResult(true, "ok");
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("ok", shadowOf(page).getResultIntent().getStringExtra("result"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void topBarModuleSetsTitleTabsAndMenu() {
        bridge.getTopBarManager().setTitles("行情", "沪深");
        idle();
        assertEquals("行情", page.getSupportActionBar().getTitle());
        assertEquals("沪深", page.getSupportActionBar().getSubtitle());

        // Index 0 selects the first tab; selecting tab 1 afterwards needs no idle(), because the
        // change event reaches the page at once with e.index=1.
        bridge.getTopBarManager().setTitleTabs(new String[]{"自选", "持仓"}, 0);
        idle();
        TabsView tabs = (TabsView) page.getSupportActionBar().getCustomView();
        assertEquals(2, tabs.getChildCount());
        bridge.getTopBarManager().setTitleTabSelected(1);
        assertTrue(Pages.lastScript(page).contains("native-topbar-titletabchange") );
        assertTrue(Pages.lastScript(page).contains("e.index=1"));

        // The drop-down starts on the entry at the given index, so 1 selects the second of the
        // three; choosing entry 2 sends that index back to the page.
        bridge.getTopBarManager().setTitleOptions(new String[]{"日线", "周线", "月线"}, 1);
        idle();
        DropDownView options = (DropDownView) page.getSupportActionBar().getCustomView();
        assertTrue(options.isShown());
        assertEquals("周线 \u25BC", ((TextView) options.getSelectedView()).getText().toString());
        options.setSelection(2);
        idle();
        assertTrue(Pages.lastScript(page).contains("native-topbar-titleoptionchange"));
        assertTrue(Pages.lastScript(page).contains("e.index=2"));

        // an icon that is no hex code point leaves the item with its title
        bridge.getTopBarManager().setMenuItems_Impl("[{\"id\":4,\"content\":\"更多\",\"icon\":\"更多\"},"
                + "{\"id\":3,\"content\":\"搜索\",\"icon\":\"e600\"}]");
        idle();
        // A RoboMenu stands in for the options menu; onPrepareOptionsMenu fills it from the items
        // set above, keyed by each item's id.
        Menu menu = new RoboMenu(page);
        page.onPrepareOptionsMenu(menu);
        assertEquals("更多", menu.findItem(4).getTitle());
        assertEquals("搜索", menu.findItem(3).getTitle());
        // Only the hex code point becomes an icon drawable, and the title stays the item's content
        // either way; clicking the item reports the click to the page.
        assertNotNull(menu.findItem(3).getIcon());
        page.onOptionsItemSelected(menu.findItem(3));
        assertTrue(Pages.lastScript(page).contains("native-topbar-menuitemclick"));
    }

    @Test
    public void widgetModuleShowsDialogsAndLoading() {
        // The prompt answers through a three-argument callback: a success flag, the preset user
        // name and the typed password.
        bridge.getWidgetManager().prompt_Impl(3, "user", "onInput");
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.alert_view_password)).setText("p'w");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The single quote in the password reaches the script unescaped, since the values are
        // written inside double quotes.
        assertTrue(Pages.lastScript(page).contains("onInput(true,\"user\",\"p'w\")"));

        bridge.getWidgetManager().confirm_Impl("sure?", "onConfirm");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Pages.lastScript(page).contains("onConfirm(false)"));

        bridge.getWidgetManager().showLoading();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.modal_progressbar).getVisibility());
        bridge.getWidgetManager().hideLoading();
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.modal_progressbar).getVisibility());
    }

    @Test
    public void broadcastAndNetworkModulesDispatchEvents() {
        // The page must listen for an action before it is sent. The send then reaches the page
        // without idle(), with the action in single quotes and the data inlined as JSON.
        bridge.getBroadcastManager().listen(new String[]{"quote"});
        bridge.getBroadcastManager().send_Impl("quote", "{\"price\":1}");
        String script = Pages.lastScript(page);
        assertTrue(script.contains("e.action='quote';e.data={\"price\":1};"));

        // The status value comes from Robolectric's default network state. After listen(), the
        // connectivity broadcast is expected to raise the event with no idle() in between.
        assertEquals(1, bridge.getNetworkManager().getStatus());
        bridge.getNetworkManager().listen();
        page.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(Pages.lastScript(page).contains("network-status-changed"));
    }

    @Test
    public void storageModuleKeepsFiles() {
        // Save writes the file and append adds to it, and both keep line endings byte for byte, so
        // \n and \r\n survive the round trip; after remove, reading the missing file gives an
        // empty string.
        assertTrue(bridge.getStorageManager().save("notes.txt", "多\n"));
        assertTrue(bridge.getStorageManager().append("notes.txt", "空\r\n"));
        assertEquals("多\n空\r\n", bridge.getStorageManager().read("notes.txt"));
        assertTrue(bridge.getStorageManager().files_Impl().contains("notes.txt"));
        assertTrue(bridge.getStorageManager().remove("notes.txt"));
        assertEquals("", bridge.getStorageManager().read("notes.txt"));
    }

    @Test
    public void locationModuleReportsPosition() {
        // Without location permission, the module asks for it with request code 1 instead of
        // locating.
        bridge.getLocationManager().locate_Impl("onLocated");
        idle();
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);

        // With both permissions and the GPS provider enabled, the second call registers for
        // updates, and the simulated fix reaches the callback as success, latitude and longitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.getLocationManager().locate_Impl("onLocated");
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        shadowOf(manager).simulateLocation(location);
        assertTrue(Pages.lastScript(page).contains("onLocated(true,31.23,121.47)"));
    }

    @Test
    public void pluginModuleRunsPluginsByClassName() throws Exception {
        // the launcher hands the device to the terminal-information collector
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A class name that cannot be found fails the callback with a message naming that class.
        bridge.getPluginManager().execute_Impl("no.such.Plugin", "", "", "onPlugin");
        assertTrue(Pages.lastScript(page).contains("onPlugin(false,\"Plugin: no.such.Plugin not found\")"));

        String plugin = "com.wellebex.stockwinner.lzqh.lzrPlugin.DeepSupervisePlugin";
        bridge.getPluginManager().execute_Impl(plugin, "", "", "onPlugin");
        // Lacking permissions, the plugin fails with noPermissions and requests them with code
        // 112; granting exactly the permissions it asked for lets the next run succeed.
        assertTrue(Pages.lastScript(page).contains("onPlugin(false,\"noPermissions\")"));
        assertEquals(112, shadowOf(page).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(page).getLastRequestedPermission().requestedPermissions);
        bridge.getPluginManager().execute_Impl(plugin, "", "", "onPlugin");
        String script = Pages.lastScript(page);
        // Cuts the callback's argument out of the script: 14 is the length of "onPlugin(true,",
        // and the script clears the callback right after calling it.
        String json = script.substring(script.indexOf("onPlugin(true,") + 14, script.indexOf(");onPlugin=undefined"));
        // nextValue reads the argument whether it is an object literal or a quoted string holding
        // one, and toString turns either into text JSONObject can parse.
        JSONObject result = new JSONObject(new org.json.JSONTokener(json).nextValue().toString());
        assertTrue(result.getString("collectInfo").contains("MODEL@"));
        assertEquals(1, result.getInt("code"));
        // Passes when keyVersion is absent or empty.
        assertFalse(result.has("keyVersion") && !result.getString("keyVersion").isEmpty());
    }
}
