/*
 * Byte-level file helpers rooted in the app's external files directory, falling back to internal
 * storage.
 */
package com.tencent.iot.earphone.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 应用的公共文件目录（OTA固件、调试录音等）
     */
    public static String getCommonRootDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why there
        // is an internal fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean write(String dir, String fileName, byte[] data, boolean append) {
        if (data == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            // Creates missing folders. The mkdirs result is not checked, so a failure shows up as
            // the IOException below.
            folder.mkdirs();
        }
        // With append set to false, an existing file is truncated.
        try (FileOutputStream fos = new FileOutputStream(new File(folder, fileName), append)) {
            fos.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until the end of the stream. A missing file throws
            // FileNotFoundException to the caller.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when the file is absent and when deletion fails.
        return file.exists() && file.delete();
    }
}
