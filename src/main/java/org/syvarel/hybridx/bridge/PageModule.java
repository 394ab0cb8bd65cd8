/*
 * Gives page script control over navigation, media capture and picking, page results and
 * full-screen mode. Each script-facing method hands its work to the UI thread with webView.post,
 * because JavascriptInterface calls arrive on a WebView background thread. The private helpers
 * then build an intent and start an activity from activity. Start failures are logged, and a
 * missing activity also shows a toast. Capture and pick store a callback id on the activity and
 * start for a result under fixed request codes. When permissions are missing they only request
 * them and return, so the caller must call again once access is granted.
 */
package org.syvarel.hybridx.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.io.File;

import org.syvarel.hybridx.components.album.Album;
import org.syvarel.hybridx.components.album.loader.ColorImageLoader;
import org.syvarel.hybridx.media.MediaFileHelper;

import pub.devrel.easypermissions.EasyPermissions;

public class PageModule extends BaseModule {
	@JavascriptInterface
	public void open_Impl(final String uri, final String params, final String options) {
		// post returns at once, so script gets no signal of whether the page opened; a failure
		// only reaches the log or a toast.
		webView.post(() -> {
			openHybridActivity(uri, params, options);
		});
	}
	
	@JavascriptInterface
	public void openForResult_Impl(final String uri, final String params, final String options, final int requestCode) {
		Log.d("PageManager", String.format("openForResult('%s', '%s', '%s', %d)", uri, params, options, requestCode));
		webView.post(() -> {
			openHybridActivityForResult(uri, params, options, requestCode);
		});
	}
	
	@JavascriptInterface
	public void openUrl_Impl(final String url, final boolean useBrowser, final String options) {
		webView.post(() -> {
			// useBrowser sends the url through openFile as a plain ACTION_VIEW intent with no
			// type, letting the system choose a handler; otherwise the url opens in RemoteActivity
			// with the options string.
			if (useBrowser) {
				openFile(url, null);
			} else {
				openRemoteActivity(url, options);
			}
		});
	}
	
	@JavascriptInterface
	public void launch(final String className, final String params) {
		// The null check runs on the calling thread before posting, so a null name never reaches
		// setClassName.
		if (className == null) {
			Log.e("PageManager", "launch() className cannot be null");
			return;
		}
		
		webView.post(() -> {
			launchActivity(className, params);
		});
	}
	
	@JavascriptInterface
	public void launchForResult(final String className, final String params, final int requestCode) {
		if (className == null) {
			Log.e("PageManager", "launch() className cannot be null");
			return;
		}
		
		webView.post(() -> {
			launchActivityForResult(className, params, requestCode);
		});
	}
	
	@JavascriptInterface
	public void view(final String uri, final String mimeType) {
		webView.post(() -> {
			openFile(uri, mimeType);
		});
	}
	
	@JavascriptInterface
	public void capture(final String mediaType, final boolean sourceCamera, final int callbackId) {
		webView.post(() -> {
			captureMedia(callbackId, mediaType, sourceCamera);
		});
	}
	
	@JavascriptInterface
	public void pick(final String mediaTypes, final boolean multiMode, final boolean editMode, final int callbackId) {
		webView.post(() -> {
			pickMedia(callbackId, mediaTypes, multiMode, editMode);
		});
	}
	
	@JavascriptInterface
	public String getParams() {
		// This is read on the calling thread without post, unlike the other calls here.
		return activity.getPageParams();
	}
	
	@JavascriptInterface
	public void closeWithResult(final boolean success, final String result) {
		Log.d("PageManager", String.format("closeWithResult(%b, '%s')", success, result));
		// Setting the result and finishing happen in one posted task, so the result is in place
		// before the activity closes.
		webView.post(() -> {
			setResultAndFinish(success, result);
		});
	}
	
	@JavascriptInterface
	public void close() {
		webView.post(() -> {
			finish();
		});
	}
	
	/**
	 * 全屏/退出全屏
	 */
	@JavascriptInterface
	public void setFullScreen(boolean fullscreen) {
		webView.post(() -> {
			applyFullScreen(fullscreen);
		});
	}
	
	@JavascriptInterface
	public int getOrientation() {
		Log.d("PageManager", "PageManager.getOrientation()");
		// Returns the Configuration value unchanged, for example 1 for portrait and 2 for
		// landscape.
		int orientation = webView.getContext().getResources().getConfiguration().orientation;
		return orientation;
	}
	
	private void openHybridActivity(String url, String pageParams, String options) {
		Intent intent = new Intent();
		// setClassName resolves the name inside this app's own package, so only the app's
		// HybridActivity can match.
		intent.setClassName(activity, "org.syvarel.hybridx.HybridActivity");
		intent.putExtra("uri", url);
		intent.putExtra("params", pageParams);
		intent.putExtra("options", options);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "Activity not found with className: org.syvarel.hybridx.HybridActivity");
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void openHybridActivityForResult(String url, String pageParams, String options, int requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, "org.syvarel.hybridx.HybridActivity");
		intent.putExtra("uri", url);
		intent.putExtra("params", pageParams);
		intent.putExtra("options", options);
		try {
			// The result returns to activity under the requestCode chosen by the caller.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "Activity not found with className: org.syvarel.hybridx.HybridActivity");
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void openRemoteActivity(String url, String options) {
		Intent intent = new Intent();
		intent.setClassName(activity, "org.syvarel.hybridx.RemoteActivity");
		intent.putExtra("uri", url);
		intent.putExtra("options", options);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "Activity not found with className: org.syvarel.hybridx.RemoteActivity");
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void openFile(String absPath, String fileType) {
		if (absPath == null || absPath.isEmpty()) {
			return;
		}
		
		// The scheme selects a permission gate: tel needs CALL_PHONE and sms needs SEND_SMS. When
		// the permission is missing, it is requested and the method returns without opening
		// anything, so the caller must try again after it is granted.
		Uri uri = Uri.parse(absPath);
		String scheme = uri.getScheme();
		if ("tel".equals(scheme)) {
			if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
				EasyPermissions.requestPermissions(activity, "此功能需要电话权限", 100, Manifest.permission.CALL_PHONE);
				return;
			}
		} else if ("sms".equals(scheme)) {
			if (!EasyPermissions.hasPermissions(activity, Manifest.permission.SEND_SMS)) {
				EasyPermissions.requestPermissions(activity, "此功能需要短信权限", 102, Manifest.permission.SEND_SMS);
				return;
			}
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A non-empty fileType is sent together with the uri through setDataAndType; null or empty
		// sets only the data.
		if (fileType != null && !fileType.isEmpty()) {
			intent.setDataAndType(uri, fileType);
		} else {
			intent.setData(uri);
		}
		
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "无法打开文件("+absPath+")");
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void finish() {
		activity.finish();
	}
	
	private void setResultAndFinish(boolean success, String result) {
		// success maps to RESULT_OK and anything else to RESULT_CANCELED; either way the result
		// string travels in the result extra.
		int resultCode = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		Intent intent = new Intent();
		intent.putExtra("result", result);
		activity.setResult(resultCode, intent);
		activity.finish();
	}
	
	private void launchActivity(String activityName, String pageParams) {
		Intent intent = new Intent();
		// activityName must be a full class name in this app's package; a wrong name throws
		// ActivityNotFoundException, and the toast shows that name.
		intent.setClassName(activity, activityName);
		intent.putExtra("params", pageParams);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "Activity not found with className: "+activityName);
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void launchActivityForResult(String activityName, String pageParams, int requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, activityName);
		intent.putExtra("params", pageParams);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, "Activity not found with className: "+activityName);
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void captureMedia(int callbackId, String mediaType, boolean sourceCamera) {
		String[] permissions = new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		
		// Camera access and both storage permissions must all be held; otherwise they are
		// requested under code 104 and nothing is captured on this call.
		if (!EasyPermissions.hasPermissions(activity, permissions)) {
			EasyPermissions.requestPermissions(activity, "此功能需要相机与存储权限", 104, permissions);
			return;
		}
		
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			showToast(activity, "外部存储当前不可用");
			return;
		}
		
		// The callback id is stored only after both early returns, so a permission or storage
		// failure leaves the previous id in place.
		activity.setCallbackId(callbackId);
		String action;
		int code;
		File file;
		Uri uri;
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera");
		
		// Matching is by substring with image tested first. "image/jpeg" takes the image branch
		// with code 2002 when sourceCamera is true and 2001 otherwise, and "image,video" also
		// takes the image branch.
		if (mediaType.contains("image")) {
			action = MediaStore.ACTION_IMAGE_CAPTURE;
			code = sourceCamera ? 2002 : 2001;
			file = MediaFileHelper.createMediaFile(activity, directory, "IMG", "jpg");
			uri = MediaFileHelper.getImageUri(activity, file);
		} else if(mediaType.contains("video")) {
			action = MediaStore.ACTION_VIDEO_CAPTURE;
			code = 2003;
			file = MediaFileHelper.createMediaFile(activity, directory, "VDO", "mp4");
			uri = MediaFileHelper.getVideoUri(activity, file);
		} else {
			showToast(activity, "未知的媒体类型");
			return;
		}
		
		// The uri and absolute path are stored on the activity because this method returns before
		// the capture finishes.
		activity.captureUri = uri;
		activity.capturePath = file.getAbsolutePath();
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, true);
		// The grant flags let the receiving capture app read and write the uri passed in
		// EXTRA_OUTPUT.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //临时赋予读写权限
		try {
			activity.startActivityForResult(intent, code);
		} catch (ActivityNotFoundException e) {
			Log.e("PageManager", e.getMessage());
			showToast(activity, e.getMessage());
		} catch (Exception e) {
			Log.e("PageManager", e.getMessage());
		}
	}
	
	private void pickMedia(int callbackId, String mediaTypes, boolean multiMode, boolean editMode) {
		String[] permissions = new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		
		if (!EasyPermissions.hasPermissions(activity, permissions)) {
			EasyPermissions.requestPermissions(activity, "此功能需要存储权限", 103, permissions);
			return;
		}
		
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			showToast(activity, "外部存储当前不可用");
			return;
		}
		
		activity.setCallbackId(callbackId);
		boolean isImage;
		int code;
		// The same substring rule as capture applies: image wins over video and selects 2007,
		// video alone selects 2008, and anything else shows a toast after the callback id is
		// already set.
		if (mediaTypes.contains("image")) {
			isImage = true;
			code = 2007;
		} else if (mediaTypes.contains("video")) {
			isImage = false;
			code = 2008;
		} else {
			showToast(activity, "未知的媒体类型");
			return;
		}
		
		// multiMode allows up to 9 selections; otherwise at most 1.
		int maxImages = multiMode ? 9 : 1;
				
		Album.builder()
		.title(isImage ? "选择图片" : "选择视频")
		.showImage(isImage) //显示图片
		.showVideo(!isImage) //显示视频
		.maxCount(maxImages) //设置最大选择图片数量
	    .showCamera(true) //展示拍照图片
	    .imageLoader(new ColorImageLoader()) //设置图片加载器
	    .editable(editMode)
	    .start(activity, code); //开始选择
		
	}
	
	private void applyFullScreen(boolean isFullScreen) {
		int uiOptions = 0;
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		// Leaving full screen writes 0, which clears every system UI flag on the decor view,
		// including any flags set elsewhere.
		uiOptions = isFullScreen ? flags : uiOptions;
	    activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
}
