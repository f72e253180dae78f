/*
 * Builds an authenticated form body from the IM engine's own uin, its A2 bytes and the SDK app id.
 * It then posts that body through AsyncRequestUtil, so the callback fires on the main thread.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.TDAppsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceCgiRequest {

	private static String TAG = "DeviceAsyncNetUtil";

	/**
	 * Writes two lowercase hex digits per byte, so {0x0A, -1} gives "0aff".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}

	public static void requestWithAuth(String url,
									   String params, final AsyncRequestUtil.ResultCallback callback) {
		long selfUin = TencentIMEngine.getSelfUin();
		byte[] bytesA2 = TencentIMEngine.getA2();
		String appId = TDAppsdk.getAppId();
		try {
			String content1 = "tinyId="+selfUin + "&" + "A2="+ URLEncoder.encode(new String(bytesA2),"UTF-8");
			String content2 = "tinyId="+selfUin + "&" + "A2="+ Base64.encodeToString(bytesA2,android.util.Base64.DEFAULT).replaceAll("\n","");
			String content4 = "tinyId="+selfUin + "&" + "A2="+ bytesToHex(bytesA2) + "&appId="+appId;

			// Only the hex form of A2 plus appId is sent. Extra params are joined with "&" only
			// when they are non-empty.
			String content = content4;
			if(!TextUtils.isEmpty(params)){
				content = content+"&"+params;
			}

			Log.e("cgi", "pinjie: "+ url);

			AsyncRequestUtil.postAsync(url,
					content, callback);
		} catch (UnsupportedEncodingException e) {

			// If encoding fails, no request is made and the callback is never invoked.
			e.printStackTrace();
		}

	}
}
