/*
 * Lets page script drive the host activity's support action bar: title and subtitle, visibility, a
 * tab strip or drop-down as the custom view, and options-menu items described in JSON. Script
 * calls post to the UI thread, and every helper quietly returns when there is no activity, WebView
 * or action bar. Menu items are stored as a JSON string; refreshOptionsMenu invalidates the menu,
 * and populateMenu builds items from that string when handed a Menu. User actions travel back as
 * DOM events dispatched on window, carrying a tab or option index or a menu item id.
 */
package org.syvarel.hybridx.bridge;

import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.R;
import org.syvarel.hybridx.ui.TextDrawable;
import org.syvarel.hybridx.ui.TypefaceCache;
import org.syvarel.hybridx.widget.DropDownView;
import org.syvarel.hybridx.widget.TabsView;

public class TitleBridge extends BaseModule implements
        DropDownView.ItemSelectListener,
        TabsView.TabSelectListener {

    /**
     * Raw JSON array text from setMenuItems_Impl. It is kept until replaced and parsed again on
     * every populateMenu call.
     */
    private String menuItemsJson;

    public TitleBridge() {
        super();
        menuItemsJson = null;
    }

    private void hideActionBar() {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.hide();
    }

    /**
     * Builds a fresh TabsView on every call, wires its selection to this bridge, and selects
     * `which` only after it is placed in the bar.
     */
    private void showTitleTabs(String[] titles, int which) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.setDisplayShowCustomEnabled(true);

        // Custom display was enabled just above, so a null or empty list clears the custom view
        // while leaving custom display on.
        if (titles == null || titles.length == 0) {
            bar.setCustomView(null);

            return;
        }

        TabsView tabs = new TabsView(activity);
        tabs.listener(this);

        for (String title : titles) {
            TabsView.TabButton button = new TabsView.TabButton(activity);
            button.setText(title);
            tabs.addTab(button);
        }

        // Giving the strip at least the bar's current height lets it fill the bar vertically.
        int height = bar.getHeight();
        tabs.setMinimumHeight(height);
        ActionBar.LayoutParams lps = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        bar.setCustomView(tabs, lps);
        tabs.selectTab(which);
    }

    private void showActionBar() {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.show();
    }

    /**
     * Fires 'native-topbar-titletabchange' on window with e.index set to the tab index. Locale.US
     * keeps %d as ASCII digits so the script stays valid JavaScript under any device locale; for
     * example, which=2 gives e.index=2.
     */
    @Override
    public void onTabSelected(int which) {
        if (webView != null) {
            String script = "javascript:(function(){" +
                    "var e=document.createEvent('HTMLEvents');" +
                    "e.initEvent('native-topbar-titletabchange',true,true);" +
                    "e.index=%d;" +
                    "window.dispatchEvent(e);" +
                    "})()";
            script = String.format(Locale.US, script, which);
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Each JSON item may carry id, mode, content, icon and name. mode 1 (the default) keeps the
     * item always on the bar, and any other value sends it to the overflow. An item keeps only its
     * title when its icon is empty, its font (default "iconfont") is not in TypefaceCache, or its
     * icon does not parse.
     */
    public void populateMenu(Menu menu) {
        if (menu == null) {
            return;
        }

        if (menuItemsJson == null || menuItemsJson.isEmpty()) {
            return;
        }

        try {
            JSONArray items = new JSONArray(menuItemsJson);
            int size = items.length();

            for (int i = 0; i < size; i++) {
                // An element that is not an object makes getJSONObject throw, which ends the whole
                // loop in the catch below; items added before it stay in the menu.
                JSONObject item = items.getJSONObject(i);

                if (item == null) {
                    continue;
                }

                int id = item.optInt("id");
                int mode = item.optInt("mode", 1);
                String title = item.optString("content");
                String icon = item.optString("icon");
                String font = item.optString("name");
                // optInt gives 0 when id is missing, and optString gives "" rather than null for a
                // missing title or icon.
                MenuItem mi = menu.add(Menu.NONE, id, Menu.NONE, title);

                if (mode == 1) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }

                if (icon == null || icon.isEmpty()) {
                    continue;
                }

                if (font == null || font.isEmpty()) {
                    font = "iconfont";
                }

                TypefaceCache cache = TypefaceCache.getInstance();
                Typeface tf = cache.get(font);

                if(tf == null){
                    continue;
                }

                TypedValue tv = new TypedValue();
                // The icon colour comes from a theme attribute, so glyphs match the bar's
                // foreground colour in the current theme.
                activity.getTheme().resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, tv, true);
                int color = activity.getResources().getColor(tv.resourceId);

                // the icon is a hex code point drawn with the icon font; an item whose icon is
                // not one keeps only its title
                String text;
                try {
                    // For example, icon "e600" parses to 58880 and becomes one character drawn at
                    // 22dip. NumberFormatException from parsing and an out-of-range code point
                    // from toChars are both IllegalArgumentException.
                    int codepoint = Integer.parseInt(icon, 16);
                    text = new String(Character.toChars(codepoint));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                TextDrawable drawable = new TextDrawable(activity);
                drawable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
                drawable.setTextColor(color);
                drawable.setAlignment(Layout.Alignment.ALIGN_CENTER);
                drawable.setTypeface(tf);
                drawable.setText(text);
                mi.setIcon(drawable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires 'native-topbar-titleoptionchange' with the chosen drop-down position in e.index,
     * formatted with Locale.US like the tab event.
     */
    @Override
    public void onPositionSelected(int which) {
        if (webView != null) {
            String script = "javascript:(function(){" +
                    "var e=document.createEvent('HTMLEvents');" +
                    "e.initEvent('native-topbar-titleoptionchange',true,true);" +
                    "e.index=%d;" +
                    "window.dispatchEvent(e);" +
                    "})()";
            script = String.format(Locale.US, script, which);
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Reports a menu item id to the page as a 'native-topbar-menuitemclick' event with e.id. It is
     * a plain public method, so page script cannot call it.
     */
    public void onMenuItemClick(int id) {
        if (webView == null) {
            return;
        }

        String script = "javascript:(function(){" +
                "var e=document.createEvent('HTMLEvents');" +
                "e.initEvent('native-topbar-menuitemclick',true,true);" +
                "e.id=%d;" +
                "window.dispatchEvent(e);" +
                "})()";
        script = String.format(Locale.US, script, id);
        webView.evaluateJavascript(script, null);
    }

    /**
     * Like every entry point here, it only posts to the UI thread, because action bar views may be
     * touched only there.
     */
    @JavascriptInterface
    public void hide(boolean animation) {
        webView.post(this::hideActionBar);
    }

    /**
     * The field is set at once on the calling thread, and the posted invalidation later causes the
     * menu to be rebuilt on the UI thread.
     */
    @JavascriptInterface
    public void setMenuItems_Impl(String items) {
        menuItemsJson = items;
        webView.post(this::refreshOptionsMenu);
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        webView.post(() -> showTitle(title));
    }

    @JavascriptInterface
    public void setTitleOptionSelected(int which) {
        webView.post(() -> selectTitleOption(which));
    }

    @JavascriptInterface
    public void setTitleOptions(final String[] options, final int which) {
        webView.post(() -> showTitleOptions(options, which));
    }

    @JavascriptInterface
    public void setTitleTabSelected(int which) {
        webView.post(() -> selectTitleTab(which));
    }

    @JavascriptInterface
    public void setTitleTabs(final String[] titles, final int which) {
        webView.post(() -> showTitleTabs(titles, which));
    }

    @JavascriptInterface
    public void setTitles(String title, String subTitle) {
        webView.post(() -> showTitleAndSubtitle(title, subTitle));
    }

    @JavascriptInterface
    public void show(boolean animation) {
        webView.post(this::showActionBar);
    }

    /**
     * Removes any tab strip or drop-down and clears the subtitle, but custom display stays
     * enabled.
     */
    private void showTitle(String title) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.setCustomView(null);
        bar.setTitle(title);
        bar.setSubtitle(null);
    }

    private void showTitleAndSubtitle(String title, String subTitle) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.setCustomView(null);
        bar.setTitle(title);
        bar.setSubtitle(subTitle);
    }

    /**
     * Mirrors showTitleTabs with a drop-down instead of tabs: its items use
     * R.layout.view_title_list_item, and its selection is reported through onPositionSelected.
     */
    private void showTitleOptions(String[] options, int which) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        bar.setDisplayShowCustomEnabled(true);

        if (options == null || options.length == 0) {
            bar.setCustomView(null);

            return;
        }

        DropDownView spinner = new DropDownView(activity);
        spinner.setListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter(activity, R.layout.view_title_list_item);

        for (String option : options) {
            adapter.add(option);
        }

        spinner.setAdapter(adapter);
        ActionBar.LayoutParams lps = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        bar.setCustomView(spinner, lps);
        spinner.setSelection(which);
    }

    /**
     * Acts only while the bar's custom view is a TabsView; after setTitle or setTitleOptions the
     * call does nothing.
     */
    private void selectTitleTab(int which) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        View title = bar.getCustomView();

        if (title instanceof TabsView) {
            ((TabsView) title).selectTab(which);
        }
    }

    /**
     * Invalidating the options menu makes the activity recreate it, which is how a new
     * menuItemsJson becomes visible.
     */
    private void refreshOptionsMenu() {
        if (webView == null || activity == null) {
            return;
        }

        activity.invalidateOptionsMenu();
    }

    /**
     * Acts only while the bar's custom view is a DropDownView; otherwise the call is ignored.
     */
    private void selectTitleOption(int which) {
        if (webView == null || activity == null) {
            return;
        }

        ActionBar bar = activity.getSupportActionBar();

        if (bar == null) {
            return;
        }

        View title = bar.getCustomView();

        if (title instanceof DropDownView) {
            ((DropDownView) title).setSelection(which);
        }
    }
}
