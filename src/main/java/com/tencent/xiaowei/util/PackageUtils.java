/*
 * Checks whether an app package is present on the device and opens it. On failure it falls back to
 * a toast message and, for one specific package, to a browser download page.
 */
package com.tencent.xiaowei.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.device.QLog;

import unnamed.ToastUtils;

public class PackageUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        ApplicationInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so such packages count as installed here.
            info = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // A missing package throws NameNotFoundException rather than returning null, so this check
        // is an extra guard.
        return info != null;
    }

    /**
     * 跳转到其他App
     * @param packageName 包名
     */
    public static void goOtherApp(Context context, String packageName, String downloadUrl) {

        // An empty name is only logged and execution continues; isAppInstalled then returns false,
        // so the not-installed toast is shown.
        if (TextUtils.isEmpty(packageName)) {
            QLog.e("goOtherApp", context.toString() + " url can not be null");
        }
        if (PackageUtils.isAppInstalled(context, packageName)) {
            // Any exception from getting or starting the launch intent becomes a toast instead of
            // reaching the caller.
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.getInstance().show("没有跳转成功，请确定下载了最新版本的app");
            }
        } else {
            ToastUtils.getInstance().show("没有安装APP，先去下载吧");
            //索尼耳机App未安装时打开其网页下载页
            if ("com.sony.songpal.mdr".equalsIgnoreCase(packageName)) {
                Uri uri = Uri.parse("https://www.sonystyle.com.cn/products/app/headphones_connect.htm");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
    }
}
