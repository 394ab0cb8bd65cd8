/*
 * Drives the home-screen notice bar on a bare activity: a HomeNoticeWidget is built into a
 * FrameLayout, and the main looper is idled or moved forward so that the bar's timed turns run on
 * the Handler the widget was given. The shown notice is read from the AutoTextView's current data,
 * not from a child TextView. The tests cover turning, clicks, pausing and deleting; text size and
 * the reset on new data; and the private date check, which is reached by reflection.
 */
package com.wellebex.main.control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.main.R;
import com.wellebex.main.control.data.MarqueeData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.syvarel.hybridx.RemoteActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeNoticeWidgetTest {
    /**
     * Each test runs on its own test instance, so each gets a fresh activity and no notice state
     * carries over between tests.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    private static String shown(AutoTextView view) {
        return view.getCurrentData().getTitle();
    }

    @Test
    public void noticeBarShowsTurnsForwardsAndHides() throws Exception {
        FrameLayout container = new FrameLayout(home);
        home.setContentView(container);
        // The Handler runs on the main looper, so any turn the widget posts runs only when the
        // test idles or advances that looper.
        HomeNoticeWidget widget = new HomeNoticeWidget(home, new Handler(Looper.getMainLooper()));
        widget.getView(container);
        // Runs what getView posted, so the first notice is in place before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // of the four notices in the settings, the expired one and the switched-off one are left out
        assertEquals("交易时间调整", shown(widget.noticeView1));
        widget.noticeView1.performClick();
        // A click on the first notice starts no activity, unlike the click on the second notice
        // below.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Three seconds of looper time is one turn of the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("春节休市安排", shown(widget.noticeView1));
        widget.noticeView1.performClick();
        Intent forward = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18093/notice/1.html", forward.getStringExtra("uri"));
        assertEquals("春节休市安排", new JSONObject(forward.getStringExtra("options")).getString("title"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A second turn brings back the first notice, so exactly two notices are in rotation.
        assertEquals("交易时间调整", shown(widget.noticeView1));

        // the bar stands still while the home screen is away, and turns again when it is back
        widget.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The title is unchanged after three paused seconds, so onPause stops the turns without
        // moving the bar.
        assertEquals("交易时间调整", shown(widget.noticeView1));
        widget.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("春节休市安排", shown(widget.noticeView1));

        container.findViewById(R.id.home_notice_delete1).performClick();
        // The delete button hides the whole fl_home_notice container, not only the text.
        assertEquals(View.GONE, container.findViewById(R.id.fl_home_notice).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void noticeTextKeepsItsSizeAndNewNoticesStartFromTheFirst() {
        FrameLayout container = new FrameLayout(home);
        new HomeNoticeWidget(home, new Handler(Looper.getMainLooper())).getView(container);
        AutoTextView notice = container.findViewById(R.id.tv_home_notice1);
        // 14sp at density 2
        assertEquals(28f, ((TextView) notice.getChildAt(0)).getTextSize(), 0.01f);

        // Moving off the first notice before new data is set proves that setMarqueeData starts
        // again at the first item instead of keeping the old position.
        notice.showNextNotice();
        notice.setMarqueeData(Arrays.asList(new MarqueeData("2020-01-01", "2099-12-31", "y", "甲", null),
                new MarqueeData("2020-01-01", "2099-12-31", "y", "乙", null)));
        assertEquals("甲", shown(notice));
    }

    /**
     * Calls the private isWithinValidity on a widget built with a null activity and a null
     * handler; its only argument is a String array that holds the begin date, the end date and two
     * further fields.
     */
    private static boolean valid(String begin, String end) {
        return ReflectionHelpers.callInstanceMethod(HomeNoticeWidget.class,
                new HomeNoticeWidget(null, null), "isWithinValidity",
                ClassParameter.from(String[].class, new String[]{begin, end, "y", "t"}));
    }

    @Test
    public void noticeDateRule() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long day = 24 * 60 * 60 * 1000L;
        String today = format.format(new Date());
        String yesterday = format.format(new Date(System.currentTimeMillis() - day));
        String tomorrow = format.format(new Date(System.currentTimeMillis() + day));

        // Both bounds count as inside, so a range that ends today and a range that starts today
        // are both valid. A range that ended yesterday or starts tomorrow is not valid, and
        // neither is a date written with slashes.
        assertTrue(valid(yesterday, today));
        assertTrue(valid(today, tomorrow));
        assertFalse(valid("2020-01-01", yesterday));
        assertFalse(valid(tomorrow, "2099-12-31"));
        assertFalse(valid("2020/01/01", "2099-12-31"));
    }
}
