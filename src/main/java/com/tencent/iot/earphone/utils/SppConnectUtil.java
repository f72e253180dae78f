/*
 * Writes, checks and deletes a small owner file in the common root directory. Writing overwrites
 * the file, and the check compares the whole content with the given package and address, ignoring
 * case.
 */
package com.tencent.iot.earphone.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 记录当前占用耳机SPP连接的应用：文件内容为"包名|mac"
 */
public class SppConnectUtil {

    private static final String FILE_NAME = "spp_conn_owner";

    public static boolean updateSppConnFile(String packageName, String mac, Context context) {
        // Encodes with the platform default charset.
        return FileUtils.write(FileUtils.getCommonRootDir(context), FILE_NAME, (packageName + "|" + mac).getBytes(), false);
    }

    public static boolean isSppConnExist(String packageName, String mac, Context context) {
        try {
            // A missing or unreadable file counts as no owner.
            String content = new String(FileUtils.readFile(FileUtils.getCommonRootDir(context) + File.separator + FILE_NAME));
            return content.equalsIgnoreCase(packageName + "|" + mac);
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteSppConnFile(Context context) {
        FileUtils.deleteFile(FileUtils.getCommonRootDir(context) + File.separator + FILE_NAME);
    }
}
