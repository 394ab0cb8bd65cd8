/*
 * Bridges device location to a WebView page. The page calls locate_Impl for a single fix or
 * startLocate_Impl for continuous updates, and each call is posted to the WebView, where
 * permissions are checked and a provider is picked in the order GPS, network, passive. When GPS is
 * picked, onGpsStatusChanged checks the satellite count once and may switch to network or passive.
 * Fixes arrive in onLocationChanged and become a script that calls the page's named global
 * function with (true, latitude, longitude), or with (false) when no provider can be used. The
 * fields hold the latest request only, so each new request replaces the previous one.
 */
package org.syvarel.hybridx.bridge;

import android.Manifest;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Iterator;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 地理位置管理
 */
public class LocationBridge extends BaseModule implements GpsStatus.Listener,
        LocationListener {

    /**
     * Set when the first satellite-status event after a GPS start is handled, so the satellite
     * check runs once per request; it is reset to false each time GPS is chosen.
     */
    private boolean gpsChecked;
    /**
     * True for startLocate_Impl, which keeps updating; false for locate_Impl, where reportLocation
     * unregisters after the first fix.
     */
    private boolean useDistance;
    /**
     * Minimum distance in meters passed to every requestLocationUpdates call, including the
     * fallback ones in onGpsStatusChanged: 1000 for single fixes, at least 1 for continuous
     * updates.
     */
    private float minDistance;
    /**
     * Name of the page's global JavaScript function that receives results; it is inserted verbatim
     * into the generated scripts, and a null or empty value suppresses every callback.
     */
    private String callbackName;

    /**
     * 获取最近一次定位信息
     *
     * @param callbackName {
     *                     success bool 是否定位成功
     *                     latitude double 纬度
     *                     longitude double 经度
     *                     }
     */
    @JavascriptInterface
    public void locate_Impl(final String callbackName) {
        // JavascriptInterface methods are called on a background thread, so the permission check,
        // provider setup and script evaluation are queued onto the WebView.
        webView.post(() -> deliverResult(callbackName));
    }

    /**
     * GPS 状态变化事件
     *
     * @param event 事件类型
     */
    @Override
    public void onGpsStatusChanged(int event) {
        //      GpsStatus.GPS_EVENT_FIRST_FIX   初次定位
        //      GpsStatus.GPS_EVENT_SATELLITE_STATUS    卫星状态改变
        //      GpsStatus.GPS_EVENT_STARTED     定位启动
        //      GpsStatus.GPS_EVENT_STOPPED     定位结束
        if (GpsStatus.GPS_EVENT_SATELLITE_STATUS == event) {
            // Only the first satellite-status event of a request is evaluated; later ones return
            // immediately.
            if (!this.gpsChecked) {
                this.gpsChecked = true;
            } else {
                return;
            }
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (null == locationManager) {
                return;
            }
            // The status listener is removed at once, so the count below is a single snapshot from
            // the first status event.
            locationManager.removeGpsStatusListener(this);
            //获取 卫星颗数的默认最大值
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
            int count = 0;
            // Counts satellites with a nonzero signal-to-noise ratio and stops once the count
            // passes maxSatellites. Example: 5 satellites are listed and 3 have an SNR above 0, so
            // count is 3.
            while (iters.hasNext() && count <= maxSatellites) {
                GpsSatellite next = iters.next();
                if (next.getSnr() != 0) {
                    count++;
                }
            }
            Log.d("XLocationManager", "Found valid satellites: " + count);
            // Fewer than 4 usable satellites drops GPS. Its updates are removed first so GPS and
            // the replacement are not both registered, then network and then passive are tried
            // with the same 1000 ms interval and minDistance. With 4 or more satellites, GPS stays
            // active.
            if (count < 4) {
                locationManager.removeUpdates(this);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, this.minDistance, this);
                    return;
                }
                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, this.minDistance, this);
                    return;
                }
                // With neither fallback enabled, the page receives (false), but only when a
                // callback name was given.
                if (null != this.callbackName && !this.callbackName.isEmpty()) {
                    webView.post(() -> notifyFailure());
                }
            }
        }

    }

    /**
     * 位置发生变化
     *
     * @param location 位置信息
     */
    @Override
    public void onLocationChanged(final Location location) {
        // reportLocation runs through the WebView's queue, like every other step in this class.
        webView.post(() -> reportLocation(location));
    }

    /**
     * 启动定位
     *
     * @param distance     部位距离
     * @param callbackName {
     *                     success bool 是否定位成功
     *                     latitude double 纬度
     *                     longitude double 经度
     *                     }
     */
    @JavascriptInterface
    public void startLocate_Impl(final float distance, final String callbackName) {
        // Same queuing as locate_Impl; distance becomes minDistance after clamping in
        // startLocatingWithDistance.
        webView.post(() -> startLocatingWithDistance(distance, callbackName));
    }

    /**
     * 停止定位
     */
    @JavascriptInterface
    public void stopLocate() {
        // Unregisters both listeners; callbackName and the mode flags keep their values until the
        // next request overwrites them.
        webView.post(this::removeListeners);
    }

    /**
     * 清除事件监听
     */
    private void removeListeners() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            return;
        }
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
    }

    /**
     * 直接提示失败
     */
    private void notifyFailure() {
        // Calls callbackName(false) only if the global is a function, then sets it to undefined so
        // that function is called at most once; all three %s receive the same name.
        String script = String.format(Locale.US,
                "javascript:(function(){" +
                        "if(typeof %s ==='function'){" +
                        "%s(false);" +
                        "%s=undefined;" +
                        "}" +
                        "})();",
                this.callbackName,
                this.callbackName,
                this.callbackName);
        webView.evaluateJavascript(script, null);
    }

    /**
     * 提交定位结果
     *
     * @param location 位置信息
     */
    private void reportLocation(Location location) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            return;
        }
        // In single-fix mode both listeners are removed on the first fix, even when no callback
        // name is set. Continuous mode keeps them until stopLocate or a new request.
        if (!this.useDistance) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        if (null == this.callbackName || this.callbackName.isEmpty()) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Log.d("XLocationManager", "Location Changed: latitude=" + latitude
                + " longitude=" + longitude);
        // The coordinates are concatenated rather than formatted, so String.format fills only the
        // three name placeholders. Latitude 31.2304 and longitude 121.4737 give
        // name(true,31.2304,121.4737). The function is then set to undefined, so later fixes find
        // no function and do nothing unless the page assigns it again.
        String template = "javascript:(function(){" +
                "if(typeof %s ==='function'){" +
                "%s(true," + latitude + "," + longitude + ");" +
                "%s=undefined;" +
                "}" +
                "})();";
        String js = String.format(Locale.US,
                template,
                this.callbackName,
                this.callbackName,
                this.callbackName);
        webView.evaluateJavascript(js, null);
    }

    /**
     * 获取最近一次定位信息
     *
     * @param callbackName 执行函数名
     */
    private void deliverResult(String callbackName) {
        // Both coarse and fine permission must be held. Otherwise the system request starts with
        // request code 1 and the method returns without calling the page back for this request.
        boolean result = EasyPermissions.hasPermissions(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (!result) {
            EasyPermissions.requestPermissions(activity,
                    "该功能需要访问您的位置信息",
                    1,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            return;
        }
        // Clears any earlier request before the shared fields are overwritten, so only one request
        // is registered at a time.
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
        this.useDistance = false;
        // Single-fix mode uses a 1000 ms minimum time and a 1000 m minimum distance for whichever
        // provider is chosen.
        this.minDistance = 1000f;
        this.callbackName = callbackName;
        // The first enabled provider is registered and the method returns. Only GPS also installs
        // the status listener that may later switch to network or passive.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.gpsChecked = false;
            locationManager.addGpsStatusListener(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (null == this.callbackName || this.callbackName.isEmpty()) {
            return;
        }
        //无法获取位置信息
        String template = "javascript:(function(){" +
                "if(typeof %s ==='function'){" +
                "%s(false);" +
                "%s=undefined;" +
                "}" +
                "})();";
        String js = String.format(Locale.US,
                template,
                this.callbackName,
                this.callbackName,
                this.callbackName);
        webView.evaluateJavascript(js, null);
    }

    /**
     * 启动定位
     *
     * @param dm           距离
     * @param callbackName 执行函数名
     */
    private void startLocatingWithDistance(float dm, String callbackName) {
        boolean result = EasyPermissions.hasPermissions(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (!result) {
            EasyPermissions.requestPermissions(activity,
                    "该功能需要访问您的位置信息",
                    1,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            return;
        }
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
        // Continuous mode clamps the distance to at least 1 m: 0 or 0.5 becomes 1, while 25 stays
        // 25. The provider chain and failure script then match deliverResult.
        this.useDistance = true;
        this.minDistance = dm;
        if (this.minDistance < 1) {
            this.minDistance = 1;
        }
        this.callbackName = callbackName;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.gpsChecked = false;
            locationManager.addGpsStatusListener(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, this.minDistance, this);
            return;
        }
        if (null == this.callbackName || this.callbackName.isEmpty()) {
            return;
        }
        //无法获取位置信息
        String template = "javascript:(function(){" +
                "if(typeof %s ==='function'){" +
                "%s(false);" +
                "%s=undefined;" +
                "}" +
                "})();";
        String js = String.format(Locale.US,
                template,
                this.callbackName,
                this.callbackName,
                this.callbackName);
        webView.evaluateJavascript(js, null);
    }

    /**
     * Provider status and enable or disable changes are ignored; providers are switched only when
     * a request starts and in the one-time satellite check.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
