/*
 * Bridges file transfers between native code and app listeners. The static on* methods receive
 * progress, completion and incoming-file events keyed by a request ID and forward them to the
 * ListenerHelper singleton, while the native methods start, cancel and send transfers.
 * OnQueryAutoDownload decides whether an incoming file is fetched automatically: it prefers a
 * registered callback and otherwise falls back to a Wi-Fi or size check, which needs setContext to
 * have been called first. All state lives in two static fields, so one context and one callback
 * are shared by the whole process.
 */
package com.tencent.device.file;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.ListenerHelper;

public class DeviceFile {
    final private static String TAG = "DeviceFile";

    public static final int ONE_MB = 1024 * 1024;
    public static final int FIVE_MB = 3 * ONE_MB;

    private static Context sContext;
    private static TDAppsdk.IFileAutoDownloadQueryCallback fileAutoDownloadQueryCallback;

    public static void onTransferProgress(
            long requestID, long uiCurrentOffset, long uiTotaolSize) {
        Log.d(TAG, "onTransferProgress");

        ListenerHelper.getInstance().onFTNFileTransferProgress(
                requestID, uiCurrentOffset, uiTotaolSize);
    }

    public static void onTransferComplete(long requestID, int resultCode, TXFileTransferInfo out_info) {
        Log.d(TAG, "onTransferComplete");

        // Completion is reported even when the transfer info is null, with an empty path instead
        // of skipping the listener.
        String filePath = "";
        if (out_info != null) {
            filePath = out_info.file_path;
        }
        ListenerHelper.getInstance().onFTNFileComplete(requestID,resultCode,filePath);
    }

    public static void onTransferInCome(long requestID, long uiFileSize, TXFileTransferInfo out_info) {
        Log.d(TAG, "onTransferInCome");

        // Unlike completion, an incoming event with null info is dropped and listeners hear
        // nothing.
        if (out_info != null) {
            ListenerHelper.getInstance().onFTNFileInCome(requestID,uiFileSize,out_info.buffer_extra, out_info.business_name);
        }
    }

    /**
     * Returns false rather than throwing when the context is missing or the system call fails, so
     * the caller falls back to the size rule.
     */
    private static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return  (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A registered callback fully replaces the default rule, and cMyFaceFlag is not consulted.
     * Without a callback, a 2 MB file is fetched on any network because it is within 3 MB, while a
     * 4 MB file is fetched only on Wi-Fi.
     */
    public static boolean OnQueryAutoDownload(long uiFileSize, byte cMyFaceFlag) {
        if (fileAutoDownloadQueryCallback != null) {
            return fileAutoDownloadQueryCallback.onFileInCome(uiFileSize);
        }

        // Without a callback, download automatically on Wi-Fi or for small files
        return isWifiConnected(sContext) || (uiFileSize <= ONE_MB * 3);
    }

    public static native long init(String userName);

    public static native long uploadFile(String filePath);

    public static native long downloadFile(byte[] buffer_extra, long file_size);

    public static native void cancelTransfer(long task_id);

    public static native long sendFileTo(long task_id, String userName, byte[] buffer_extra, String businessName);

    /**
     * Must be set before auto-download queries arrive; until then sContext is null and the default
     * rule sees no Wi-Fi.
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setAudoDownloadQueryFunction(TDAppsdk.IFileAutoDownloadQueryCallback call) {
        fileAutoDownloadQueryCallback = call;
    }
}
