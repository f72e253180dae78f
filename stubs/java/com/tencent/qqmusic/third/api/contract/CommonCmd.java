// Stand-in for the QQ Music third-party API's helper commands (outside SDK). Each one opens the QQ
// Music app through its qqmusic:// scheme; the result bundle holds "code" 0 when the app could be
// started, else 1.
package com.tencent.qqmusic.third.api.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CommonCmd {

    private static Bundle open(Context context, String cmd, String params) {
        Bundle result = new Bundle();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("qqmusic://qq.com/other/aidl?p=" + Uri.encode("{\"cmd\":\"" + cmd + "\"" + params + "}")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            result.putInt("code", 0);
        } catch (Exception e) {
            result.putInt("code", 1);
            result.putString("error", String.valueOf(e.getMessage()));
        }
        return result;
    }

    public static Bundle loginQQMusic(Context context, String callbackUrl) {
        return open(context, "login", ",\"callbackurl\":\"" + callbackUrl + "\"");
    }

    public static Bundle startQQMusicProcess(Context context, String callerPackage) {
        return open(context, "open", ",\"pkg\":\"" + callerPackage + "\"");
    }

    public static Bundle verifyCallerIdentity(Context context, String appId, String callerPackage, String encryptString, String callbackUrl) {
        return open(context, "verify", ",\"appId\":\"" + appId + "\",\"pkg\":\"" + callerPackage
                + "\",\"encryptString\":\"" + encryptString + "\",\"callbackurl\":\"" + callbackUrl + "\"");
    }
}
