/*
 * Reads facts about the running app from PackageManager: the version code and name, the app label,
 * and a SHA-1 digest of the installed APK file found through the package's publicSourceDir. Each
 * method catches the failure it expects and returns a default, "" for strings or 0 for the version
 * code.
 */
package com.wellebex.stockwinner.lzqh.lzrUtil;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class SystemInfoUtil {


    /**
     * 获取apk的sha1值
     */
    public static String getHash(Context context){
        String hash = "";
        String path = getApkPath(context);
        MessageDigest sha = null;
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        int read;
        try {
            sha = MessageDigest.getInstance("SHA-1");
            // If getApkPath returned "", this constructor throws FileNotFoundException and the
            // method ends up returning "".
            fis = new FileInputStream(new File(path));
            // Reads in 1024-byte chunks; read returns -1 at end of file, which ends the loop, and
            // only the bytes actually read are fed to the digest.
            while ((read = fis.read(buffer)) > 0) {
                sha.update(buffer, 0, read);
            }
            byte[] hashData = sha.digest();
            // Signum 1 keeps the digest non-negative, and %040x left-pads to 40 hex digits, the
            // full 160-bit SHA-1 length, so a leading zero byte is not dropped.
            BigInteger hashInt = new BigInteger(1, hashData);
            hash = String.format("%040x", hashInt);
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * 获取 APK 的路径
     * */
    private static String getApkPath(Context context) {
        String apkPath = "";
        try {
            apkPath = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkPath;
    }
    /**
     * 获取APP名称
     */
    public static synchronized String getAppName(Context context) {
        String appName = "";
        try {
            appName = context.getResources().getString(
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取应用内部版本号
     * */
    public static int getVersionCode(Context context) {
        //返回应用版本号（端标）
        int versionNumber = 0;
        try {
            versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * 得到版本名
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            // versionName is null when the manifest sets none, so this can return null as well as
            // "".
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
