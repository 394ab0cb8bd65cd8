/*
 * Builds the home-screen notice strip. getView parses notice entries from a configuration string,
 * keeps those that pass the flag, switch and date checks, and inflates the layout into the given
 * parent. It then hands the list to an AutoTextView that moves on every 3 seconds. The notices
 * list is shared with the AutoTextView by reference. The rotation Runnable and its Handler are
 * created in getView, then stopped by onPause and restarted by onResume, and both do nothing until
 * getView has run. Tapping the text opens the current notice's URL, and the close button hides the
 * whole strip.
 */
package com.wellebex.main.control.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.data.MarqueeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeNoticeWidget extends DataInterface {

	AutoTextView noticeView1;
	private AutoTextView noticeView2;
	boolean useManagerCenter = false;

	private List<MarqueeData> notices;
	private Handler rotationHandler;
	private Runnable rotation;

	public HomeNoticeWidget(Activity activity, Handler handler) {
		super(activity, handler);
		notices = new ArrayList<MarqueeData>();
	}

	@Override
	public void onCreate() {
		setUp();
	}

	@Override
	public void onResume() {
		if (rotation != null) {
			// Removing the callback first leaves only one pending copy of the rotation, so
			// resuming twice does not double the speed. The next move comes 3000 ms later.
			rotationHandler.removeCallbacks(rotation);
			rotationHandler.postDelayed(rotation, 3000);
		}
	}

	@Override
	public void onPause() {
		if (rotation != null) {
			// Once the callback is removed nothing posts it again, so the text stays still until
			// onResume.
			rotationHandler.removeCallbacks(rotation);
		}
	}

	@Override
	public void receiveData(INetworkEvent event) {

	}

	private void setUp() {
	}


	/**
	 * Fields 0 and 1 must parse as yyyy-MM-dd. Valid when both parse, begin is not after now, and
	 * the end day has not passed.
	 */
	private boolean isWithinValidity(String[] informations) {
		String beginData = informations[0];
		String endData = informations[1];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date beginDate = null;
		try {
			beginDate = format.parse(beginData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date endDate = null;
		try {
			endDate = format.parse(endData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date nowDate = new Date(System.currentTimeMillis());
		if (endDate == null || beginDate == null) {
			return false;
		} else if (beginDate.getTime() > nowDate.getTime() || endDate.getTime() + 24 * 60 * 60 * 1000L <= nowDate.getTime()) {
			return false;
		}
		return true;
	}

	private boolean isValidNotice(String[] informations) {
		// Field 2 is compared without case, so both n and N reject the entry before the switch or
		// the dates are checked. The caller has already made sure there are at least 4 fields.
		if ("n".equals(informations[2].toLowerCase())) {
			return false;
		}
		// 是否设置公告开关
		boolean isCommonNoticeSwitchOpen = HsConfiguration.getInstance().getRuntimeConfig().isEnabled("is_common_notice_switch_open");
		// When the runtime switch is off, every entry is rejected.
		if (!isCommonNoticeSwitchOpen) {
			return false;
		}
		// 是否在有效期
		return isWithinValidity(informations);
	}

	@Override
	public void getView(ViewGroup mainView) {
		useManagerCenter = HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter");
		useManagerCenter = false;
		if (!useManagerCenter || "tzyjhlqh".equals(Tool.getAppType()) || "tzyjmkqh".equals(Tool.getAppType()) || "tzyjlzqh".equals(Tool.getAppType())) {
			String commonNotice = HsConfiguration.getInstance().getParamConfig().getConfig("homeaffiche_ex_new");
			String[] informations = commonNotice.split("\\;");
			for (int i = 0; i < informations.length; i++) {
				// Entries are split on semicolons and fields on commas. String.split drops
				// trailing empty fields, so an entry ending in one comma after four values counts
				// as 4 fields.
				String[] fields = informations[i].split("\\,");
				// A malformed or rejected entry is skipped.
				if (fields.length != 4 && fields.length != 5) {
					continue;
				}
				if (!isValidNotice(fields)) {
					continue;
				}
				MarqueeData newData = null;
				if (fields.length == 5) {
					newData = new MarqueeData(fields[0], fields[1], fields[2], fields[3], fields[4]);
				} else if (fields.length == 4) {
					// A 4-field entry gets null as the fifth argument, so it has no URL and a tap
					// on it does nothing.
					newData = new MarqueeData(fields[0], fields[1], fields[2], fields[3], null);
				}
				if (newData != null) {
					// Entries are appended to notices in the order they appear in the string, and
					// nothing here clears the list.
					notices.add(newData);
				}
			}
		} else {
			String str = PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).getString("manager_center_notice", "");
			try {
				JSONObject object = JSONObject.parseObject(str);
				String itemString = object.getString("items");
				JSONArray array = JSONArray.parseArray(itemString);
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject noticeObj = (JSONObject) array.get(i);
						String summary = noticeObj.getString("summary");
						String endDate = noticeObj.getString("end_date");
						String beginData = noticeObj.getString("begin_date");
						String forcedFlag = noticeObj.getString("forced_flag");
						String forwardPage = noticeObj.getString("forward_page");
						MarqueeData newData = null;
						if (Tool.isEmpty(forwardPage)) {
							newData = new MarqueeData(endDate, forcedFlag, beginData, summary, null);

						} else {
							newData = new MarqueeData(endDate, forcedFlag, beginData, summary, forwardPage);

						}
						notices.add(newData);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int res = R.layout.home_notice_layout;
		// inflate with a parent attaches the layout to mainView and returns mainView, so the
		// lookups below search the whole parent.
		View mDittoView = mLayoutInflater.inflate(res, mainView);
		noticeView1 = (AutoTextView) mDittoView.findViewById(R.id.tv_home_notice1);
		noticeView2 = (AutoTextView) mDittoView.findViewById(R.id.tv_home_notice2);
		final FrameLayout noticeLayout = (FrameLayout) mDittoView.findViewById(R.id.fl_home_notice);

		ImageButton btn = (ImageButton) mDittoView.findViewById(R.id.home_notice_delete1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the frame does not stop the rotation callbacks.
				noticeLayout.setVisibility(View.GONE);
			}
		});

		// The list is handed over before the first post, so the rotation's first run already has
		// the notices. With an empty list each run only increases the tick.
		noticeView1.setMarqueeData(notices);

		// 每3秒滚动一条公告
		final Handler handler = new Handler();
		// Runs once at once, then reposts itself every 3000 ms until onPause; onResume starts it
		// again. The first run moves past item 0 straight away.
		rotationHandler = handler;
		// The Handler created just above runs on the Looper of the thread that calls getView.
		// rotationHandler points to the same Handler so that onPause and onResume can remove and
		// repost this Runnable.
		rotation = new Runnable() {
			@Override
			public void run() {
				// Posting again before moving on keeps the 3000 ms spacing measured from the start
				// of each run.
				handler.postDelayed(this, 3000);
				noticeView1.showNextNotice();
			}

		};
		handler.post(rotation);
		noticeView1.setOnClickListener(clickListener);
	}

	/**
	 * Reads the item on screen at the moment of the tap. Items without a URL do nothing, and a
	 * null title falls back to the default label.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			MarqueeData data = noticeView1.getCurrentData();
			if (data != null && data.getUrl() != null) {
				intent.putExtra("key_url", data.getUrl());
				String title = data.getTitle();
				intent.putExtra("activity_title_key", title == null ? "公告" : title);
				ForwardUtils.forward(activity, "1-90", intent);
			}
		}
	};

}
