/*
 * Routes an incoming deep-link URI by its host. "device" links carry a Base64 payload that is
 * decoded and checked as a device QR-code URL. "xwapp" links open the welcome screen with the
 * bundle attached. A null URI, or an empty or other host, is ignored. Activities start with
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can launch them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bind.activity.DeviceScanActivity;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.device.appsdk.utils.DeviceScannerUtil;
import com.tencent.iot.activities.WelcomeActivity;

public class IntentRouter {
    private static String TAG = "BaseIntentUtil";
    public static void route(Context context, Uri uri, Bundle bundle) {
        if (uri == null) return;

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) return;

        if (host.equals("device")) {
            handleDeviceUri(context, uri, bundle);
        }else if(host.equals("xwapp")){
            openWelcome(context, uri, bundle);
        }

    }

    private static void openWelcome(Context context, Uri uri, Bundle bundle) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        //传参数
        intent.putExtra("data", bundle);
        //表示将要启动的Activity和活动栈中已有的防到同一个活动栈中。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void handleDeviceUri(Context context, Uri uri, Bundle bundle){
        if (uri == null) return;

        if (uri.getQueryParameter("data") == null)
            return;

        // Malformed Base64 makes decode throw IllegalArgumentException, which ends routing here.
        byte[] strBase64Decode;
        try {
            strBase64Decode = Base64.decode(uri.getQueryParameter("data"), Base64.DEFAULT);//获取data数据，通过Base64解码
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "base 64 decode failed", e);
            return;
        }
        if(strBase64Decode == null)
            return;;

        // The decoded bytes become text in the platform default charset.
        String strDeviceUrl = new String(strBase64Decode);//构造通过Base64解码的url
        Log.e(TAG, "base 64 decode : " + strDeviceUrl);
        DeviceScannerUtil.DeviceQRCodeParser deviceQRCodeParser = new DeviceScannerUtil.DeviceQRCodeParser();
        // There are three outcomes. A parsed device QR code stores its pid, serial and token in
        // the bind model, then opens the scan screen. The exact main-page URL, compared ignoring
        // case, opens the welcome screen with the same bundle. Anything else shows a toast saying
        // the code is not a valid device QR code.
        if (deviceQRCodeParser.parseQRCodeUrl(strDeviceUrl)) {
            Log.e(TAG, "parse qrcode success, need start DeviceScanActivity");
            BindBaseModel.getInstance().setBindInfo(deviceQRCodeParser.pid, deviceQRCodeParser.strDevSN, deviceQRCodeParser.strDevToken);
            Intent intent = new Intent(context, DeviceScanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("https://vendor.example/device/main".equalsIgnoreCase(strDeviceUrl)){
            openWelcome(context, uri, bundle);
        }else{
            Toast.makeText(context, "不是有效的设备二维码!", Toast.LENGTH_SHORT).show();
        }
    }
}
