/*
 * Native plugin for the hybrid layer that answers with device identifiers. execute stores the
 * context and activity, then checks a permission set that depends on the API level. It either
 * reports "noPermissions" and asks the user, or calls getUfxInfo. getUfxInfo gathers values from
 * HsSysInfoUtils.a(), the IP from IPUtil and the MAC from MacUtil, packs them into DeepSupervise
 * and sends the JSON back through the stored PluginContext. The action and params arguments are
 * not read.
 */
package com.wellebex.stockwinner.lzqh.lzrPlugin;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.stockwinner.lzqh.lzrBean.DeepSupervise;
import com.wellebex.stockwinner.lzqh.lzrUtil.GsonUtil;
import com.wellebex.stockwinner.lzqh.lzrUtil.IPUtil;
import com.wellebex.stockwinner.lzqh.lzrUtil.MacUtil;

import org.syvarel.hybridx.plugin.INativePlugin;
import org.syvarel.hybridx.plugin.PluginContext;

import pub.devrel.easypermissions.EasyPermissions;

public class DeepSupervisePlugin implements INativePlugin {

    private static final String TAG = "DeepSupervisePlugin";

    private Activity mActivity;
    private PluginContext pluginContext;

    @Override
    public void execute(PluginContext context, String action, String params) {

        pluginContext = context;
        mActivity = context.getActivity();
        // 检查权限
        String[] perms;
        // READ_PHONE_NUMBERS exists only from API 26, so older devices check the same set without
        // it.
        if (Build.VERSION.SDK_INT >= 26) {
            perms = new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else {
            perms = new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        boolean hasPermission = EasyPermissions.hasPermissions(mActivity, perms);
        if (!hasPermission) {
            // The failure result goes out before the permission dialog is shown, so a first call
            // gets "noPermissions" and the caller must call again once the user grants; 112 is the
            // request code handed to EasyPermissions.
            context.sendResult(false, "noPermissions");
            EasyPermissions.requestPermissions(mActivity, "应用需要访问您的设备信息以便进行穿透式监管信息采集", 112, perms);
        } else {
            getUfxInfo();
        }
    }

    private void getUfxInfo() {
        String collectInfo = HsSysInfoUtils.a().b();
        String keyVersion = HsSysInfoUtils.a().c();
        // Integer.parseInt throws NumberFormatException if the returned text is not a decimal
        // integer, and nothing in execute catches it.
        int code = Integer.parseInt(HsSysInfoUtils.a().d());
        if (code > 0) {
            String errorInfo = HsSysInfoUtils.a().e();
            Log.d(TAG, "execute: " + errorInfo);
        }
        String ip = IPUtil.getIPAddress(mActivity);
        String mac = MacUtil.getWlanMacAddress();
        // getWlanMacAddress returns "" rather than null when no up, non-virtual "wlan0" interface
        // has a hardware address, and in that case the code falls back to the interface bound to
        // the IP.
        if (mac == null || TextUtils.isEmpty(mac)) {
            mac = MacUtil.getMacAddress(ip);
        }
        DeepSupervise supervise = new DeepSupervise(ip, mac, collectInfo);
        supervise.setKeyVersion(keyVersion);
        supervise.setCode(code);
        String result = GsonUtil.toJson(supervise);
        pluginContext.sendResult(true, result);
    }

    @Override
    public void destroy() {

    }

}
