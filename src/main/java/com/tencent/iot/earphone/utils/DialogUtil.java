/*
 * Starts the connection activity with the connect flag, address, title and message as extras,
 * unless its static isSppConnDialogShow flag is already set.
 */
package com.tencent.iot.earphone.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.iot.earphone.SppConnActivity;

public class DialogUtil {

    /**
     * 弹出耳机连接确认(conn=true)或提示对话框
     */
    public static void showDialog(Context context, boolean conn, String mac, String title, String message) {
        if (SppConnActivity.isSppConnDialogShow) {
            return;
        }
        Intent intent = new Intent(context, SppConnActivity.class);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conn", conn);
        intent.putExtra("mac", mac);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }
}
