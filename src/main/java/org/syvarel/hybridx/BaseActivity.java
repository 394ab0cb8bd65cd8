/*
 * Base activity that reads page settings, chooses a theme and colors the system bars before any
 * subclass builds its views. onCreate takes a URI and a JSON options string from the launching
 * intent. It fills any setting the options left unset from this activity's manifest meta-data, and
 * takes the URI from the application's "main-page" meta-data when the intent has none. Subclasses
 * call super.onCreate first and then read the protected fields it filled. A zero in a color field
 * means no color was set.
 */
package org.syvarel.hybridx;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Page address from the intent, or the application's main-page meta-data when the intent gives
     * none; it may stay null.
     */
    protected String uri =null;
    /**
     * Raw JSON options string as received from the intent; it is parsed only in onCreate.
     */
    protected String options =null;
    protected String title =null;
    protected String subTitle =null;
    protected String topBarVisibility =null;
    protected String topBarShadowVisibility =null;
    protected String topBarForegroundStyle =null;
    protected String userAgent =null;
    /**
     * Parsed ARGB colors use 0 as "unset", so a color that parses to 0 (fully transparent black)
     * is treated the same as no color at all.
     */
    protected int topBarBackgroundColor = 0;
    protected int naviBarBackgroundColor = 0;
    /**
     * 1 means portrait, 2 landscape and 3 unspecified; 0 or any other value leaves the requested
     * orientation untouched.
     */
    protected int orientation = 0;
    /**
     * True when the intent carries neither uri nor options, or when the options say so; it decides
     * the up button in subclasses and the process exit in onDestroy.
     */
    protected boolean isMainPage = false;
    protected boolean isFullscreen = false;
    protected int pageBackgroundColor = 0;

    /**
     * Writes the decor view's system UI flags wholesale. True hides the status and navigation bars
     * in sticky immersive mode, with the layout extending under them. False writes 0, which clears
     * every flag, including ones set elsewhere.
     */
    protected void setFullscreen(boolean enableFullscreen) {
        final int flags = (enableFullscreen ?
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY):
            (0)
        );
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen below is still applied before any content view exists, because
        // subclasses set their layout only after this method returns.
        super.onCreate(savedInstanceState);
        Log.d("BaseActivity","onCreate()");

        Intent intent = getIntent();
        this.uri = intent.getStringExtra(Hybrid.Params.URI);
        this.options = intent.getStringExtra(Hybrid.Params.OPTIONS);
        // When neither extra is present, this is the root page. If options are present, isMainPage
        // is replaced later by the options' own flag, which defaults to false; for example, uri
        // null with options "" still leaves isMainPage false.
        if (this.uri==null && this.options==null) {
            this.isMainPage = true;
        }

        String topBarColorString = null;
        String naviBarColorString = null;
        String pageColorString = null;
        try {
            // Options take precedence over manifest meta-data: each field set here is filled from
            // meta-data below only while it is still null. A malformed string throws in the
            // JSONObject constructor, so no field is set and only the log records it.
            if (this.options!=null && !this.options.isEmpty()) {
                final JSONObject optionsObj = new JSONObject(this.options);
                // optString without a fallback yields "" for a missing key, so title and subTitle
                // are non-null whenever the options were parsed.
                this.title = optionsObj.optString("title");
                this.subTitle = optionsObj.optString("subTitle");
                this.topBarVisibility = optionsObj.optString("topBarVisibility", null);
                this.topBarShadowVisibility = optionsObj.optString("topBarShadowVisibility", null);
                this.topBarForegroundStyle = optionsObj.optString("topBarForegroundStyle", null); // 可能是dark或light，用来定下theme，所以必须提前
                topBarColorString = optionsObj.optString("topBarBackgroundColor", null); // 颜色设置要在setTheme()之后
                naviBarColorString = optionsObj.optString("naviBarBackgroundColor", null);
                this.userAgent = optionsObj.optString("userAgent", null);
                // Read from the key "orientations"; unlike the other settings, it has no meta-data
                // fallback.
                this.orientation = optionsObj.optInt("orientations", 0);
                this.isMainPage = optionsObj.optBoolean("isMainPage", false);
                this.isFullscreen = optionsObj.optBoolean("isFullscreen", false);
                pageColorString = optionsObj.optString("pageBackgroundColor", null);
            }
        } catch (JSONException ex) {
            Log.e("BaseActivity",ex.getMessage());
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // The application-wide main-page value is only a fallback; a uri from the intent always
        // wins.
        if (appInfo != null && appInfo.metaData!=null && this.uri==null) {
            this.uri = appInfo.metaData.getString("main-page",null);
        }

        ActivityInfo activityInfo = null;
        try {
            // Reads the meta-data declared for this activity component, so each activity can carry
            // its own defaults.
            activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        if (activityInfo != null && activityInfo.metaData!=null) {
            if (this.topBarVisibility==null) {
                this.topBarVisibility = activityInfo.metaData.getString("topbar-visibility", null);
            }
            if (this.topBarShadowVisibility==null) {
                this.topBarShadowVisibility = activityInfo.metaData.getString("topbar-shadow-visibility", null);
            }
            if (this.topBarForegroundStyle==null) {
                this.topBarForegroundStyle = activityInfo.metaData.getString("topbar-foreground-style", null); // 可能是dark或light，用来定下theme，所以必须提前
            }
            if (topBarColorString==null) {
                topBarColorString = activityInfo.metaData.getString("topbar-background-color", null); // 颜色设置要在setTheme()之后
            }
            if (naviBarColorString==null) {
                naviBarColorString = activityInfo.metaData.getString("navibar-background-color", null);
            }
            if (pageColorString==null) {
                pageColorString = activityInfo.metaData.getString("page-background-color", null);
            }
            // A boolean has no unset state, so meta-data can switch full screen on but can never
            // switch off what the options enabled.
            if (this.isFullscreen==false) {
                this.isFullscreen = activityInfo.metaData.getBoolean("fullscreen", false);
            }
        }

        // Any value other than "dark", including null, gets the other theme; the comparison
        // ignores case.
        if ("dark".equalsIgnoreCase(this.topBarForegroundStyle)) {
            // 黑色导航栏
            this.setTheme(R.style.ActivityThemeLight);
        } else {
            // 白色导航栏
            this.setTheme(R.style.ActivityThemeDark);
        }

        // Color.parseColor throws for strings it cannot parse; catching the error leaves the field
        // at 0, which later code reads as unset.
        if (topBarColorString != null) {
            try {
                this.topBarBackgroundColor = Color.parseColor(topBarColorString);
            } catch (Exception ex) {
                Log.e("BaseActivity", "TopBar Color: "+topBarColorString+" may be an invalid color");
            }
        }
        if (naviBarColorString != null) {
            try {
                this.naviBarBackgroundColor = Color.parseColor(naviBarColorString);
            } catch (Exception ex) {
                Log.e("BaseActivity", "NaviBar Color: "+naviBarColorString+" may be an invalid color");
            }
        }

        if (pageColorString != null) {
            try {
                this.pageBackgroundColor = Color.parseColor(pageColorString);
            } catch (Exception ex) {
                Log.e("BaseActivity", "pageBackgroundColor Color: "+pageColorString+" may be an invalid color");
            }
        }

        // The status bar gets the top bar color darkened by 20%. The recents entry uses the
        // undarkened color made opaque (it takes no other) and the title, or "" when the title is
        // null.
        if (this.topBarBackgroundColor != 0) {
            final int darkColor = this.darkenColor(this.topBarBackgroundColor);
            this.getWindow().setStatusBarColor(darkColor);
            setTaskDescription(new ActivityManager.TaskDescription(this.title==null?"":this.title, null, this.topBarBackgroundColor | 0xFF000000));
        }
        else {
            this.getWindow().setStatusBarColor(Color.BLACK);
        }
        // The navigation bar falls back from its own color to the undarkened top bar color, and
        // then to black.
        if (this.naviBarBackgroundColor != 0) {
            this.getWindow().setNavigationBarColor(this.naviBarBackgroundColor);
        } else if (this.topBarBackgroundColor != 0) {
            this.getWindow().setNavigationBarColor(this.topBarBackgroundColor);
        } else {
            this.getWindow().setNavigationBarColor(Color.BLACK);
        }

        if (this.orientation != 0) {
            if (this.orientation == 1) {
                // Portrait
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (this.orientation == 2) {
                // Landscape
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Landscape also sets the immersive full-screen flags, the same set that
                // setFullscreen(true) writes.
                this.getWindow().getDecorView().setSystemUiVisibility(
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                );
            } else if (this.orientation == 3) {
                // Rotate
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Runs after the orientation step, so the flags it writes replace the ones written for
        // landscape.
        this.setFullscreen(this.isFullscreen);
        Log.d("BaseActivity","BaseActivity.onCreate() isMainPage="+this.isMainPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BaseActivity","onDestroy() isMainPage="+this.isMainPage);
        // Destroying the main page ends the whole process, not only this activity, unless it is
        // only being recreated for a configuration change.
        if (this.isMainPage && !isChangingConfigurations()) {
            Log.d("BaseActivity","MainPage Destroyed, App Exit...");
            System.exit(0);
        }
    }

    /**
     * Scales each RGB channel to about 80% with integer math (c - c*2/10) and forces full opacity,
     * dropping the input alpha. For example, 0x80FF3366 gives red 255-51=204, green 51-10=41 and
     * blue 102-20=82, so the result is 0xFFCC2952.
     */
    protected int darkenColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // 増加黒値作为阴影色
        red = red - (red*2/10);
        green = green - (green*2/10);
        blue = blue - (blue*2/10);

        if (red < 0x00) red = 0x00;
        if (green < 0x00) green = 0x00;
        if (blue < 0x00) blue = 0x00;

        return Color.argb(255, red, green, blue);
    }

    /**
     * Shows a short toast centered on the screen instead of at the default bottom position.
     */
    protected void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
