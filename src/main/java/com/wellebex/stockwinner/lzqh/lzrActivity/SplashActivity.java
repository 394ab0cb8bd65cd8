/*
 * Startup screen that builds a version record from the installed version name, a fixed version
 * number and release-time string, and the "username" intent extra. It serialises the record to
 * JSON with GsonUtil and opens HybridActivity on "index.html" with that JSON as "params".
 */
package com.wellebex.stockwinner.lzqh.lzrActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.stockwinner.lzqh.lzrBean.AppVersionInfo;
import com.wellebex.stockwinner.lzqh.lzrUtil.GsonUtil;
import com.wellebex.stockwinner.lzqh.lzrUtil.SystemInfoUtil;

import org.syvarel.hybridx.HybridActivity;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HsSysInfoUtils.a().a(this);

        String currentVersion = SystemInfoUtil.getVerName(this);
        int versionNum = 4;
        // Null when the launching intent carries no such extra; the record then simply holds null.
        String username = getIntent().getStringExtra("username");
        System.err.println("+++++++++++++++++++++接收到username:"+username+"++++++++++++++++++++++++");
        AppVersionInfo version = new AppVersionInfo("android",currentVersion,"2020-8-14",versionNum,username);

        Intent intent = new Intent(SplashActivity.this, HybridActivity.class);
        intent.putExtra("uri", "index.html");
        intent.putExtra("params", GsonUtil.toJson(version));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the splash leaves the back stack even when startActivity throws, for
            // example if HybridActivity cannot be resolved.
            finish();
        }
    }
}
