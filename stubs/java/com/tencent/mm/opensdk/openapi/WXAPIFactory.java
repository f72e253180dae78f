// Stand-in for the WeChat open SDK's API factory (outside SDK; WeChat sign-in service). There is no
// WeChat app: sendReq answers at once the way WeChat would, by starting the app's
// <package>.wxapi.WXEntryActivity with the result, which handleIntent then hands to the
// IWXAPIEventHandler. The answer comes from the data file wechat/auth.properties on the class path
// (result=ok|cancel, code=<auth code>, extMsg=<mini-program reply>); without it the user cancels.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.InputStream;
import java.util.Properties;

public class WXAPIFactory {

    /**
     * The appId and checkSignature arguments are ignored here, while the real factory keeps the
     * app id and uses checkSignature to decide whether to verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class WXApiImpl implements IWXAPI {
        private static final String KEY_TYPE = "_wxapi_command_type";
        private final Context context;

        WXApiImpl(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here and nothing is registered, while the real SDK registers the app id
            // with WeChat and reports whether that worked.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, while the real SDK reports whether WeChat is actually
            // installed on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Properties answer = new Properties();
            try (InputStream in = WXAPIFactory.class.getClassLoader().getResourceAsStream("wechat/auth.properties")) {
                if (in != null) {
                    answer.load(in);
                }
            } catch (Exception ignored) {
            }
            boolean ok = "ok".equals(answer.getProperty("result"));
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_TYPE, req.getType());
            intent.putExtra("_wxapi_baseresp_errcode", ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                intent.putExtra("_wxapi_sendauth_resp_token", answer.getProperty("code"));
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                intent.putExtra("_wxapi_launch_wxminiprogram_ext_msg", answer.getProperty("extMsg"));
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(KEY_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(KEY_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                    mini.extMsg = intent.getStringExtra("_wxapi_launch_wxminiprogram_ext_msg");
                    resp = mini;
                    break;
                default:
                    resp = new SendMessageToWX.Resp();
                    break;
            }
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
            // Only onResp is ever called here, while the real SDK also passes requests that WeChat
            // starts the app with to onReq.
            handler.onResp(resp);
            return true;
        }
    }
}
