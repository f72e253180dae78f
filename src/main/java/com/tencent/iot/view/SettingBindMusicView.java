/*
 * A settings row that shows whether a QQ Music account is bound and lets the user bind it or send
 * an empty binding. A tap on the bind text does one of two things. When bound, it calls
 * BindQQMusicInfo with an empty openid and token. Otherwise it opens a dialog with three login
 * routes: an auth request through VirSpeakerIPCUtil, a WeChat mini program whose result arrives as
 * a local "auth" broadcast, or a QR code opened in a browser and later confirmed by
 * pollQrLoginAuth. Each successful bind is followed by a GetBindQQMusicInfo query, whose callback
 * posts updateBindState to the main handler. isBound, set there, decides what the next tap does,
 * and qrLoginToken and qrPollKey carry the QR session from requestQrLogin to pollQrLoginAuth.
 */
package com.tencent.iot.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.utils.QLog;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.qqmusicapi.OpenIDHelper;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

import unnamed.QQMusicBindDialog;
import unnamed.SessionIdHelper;

public class SettingBindMusicView extends RelativeLayout {
    private TextView itemText;
    private ImageView itemImage;
    private View divider;
    private RelativeLayout accountLayout;
    private ExpandRoundImageView accountIcon;
    private ImageView greenVipIcon;
    private TextView bindText;
    /**
     * Token from a successful QR code request, cleared after a successful poll; sent with
     * qrPollKey to QQMusicLoginQrcodeAuthPoll.
     */
    private String qrLoginToken;
    /**
     * Session id created for the QR request, kept so the poll sends the same id that requested the
     * code.
     */
    private String qrPollKey;
    /**
     * Mirrors hasInfo of the last bind-info query and is false until one reports a binding, so the
     * first tap opens the dialog.
     */
    private boolean isBound;
    /**
     * App id passed to BindQQMusicInfo on the IPC, unbind and mini program paths, placed in the
     * mini program page path, and sent with the QR poll.
     */
    private static final String wxAppId = "106";
    private static final String LogTag = "SettingBindMusicView";
    /**
     * Created lazily on the first WeChat login and reused afterwards; it handles the result the
     * mini program sends back.
     */
    private BroadcastReceiver authReceiver;
    /**
     * Keeps authReceiver registered at most once. It is raised on register and lowered when the
     * receiver is unregistered, after handling a broadcast or when the view detaches.
     */
    private int authReceiverCount = 0;
    /**
     * Created on the first WeChat login and reused for later ones.
     */
    private IWXAPI wxApi;
    /**
     * Routes the dialog's three buttons by view id; any other id is ignored.
     */
    private QQMusicBindDialog.BindCallback bindClickListener = new QQMusicBindDialog.BindCallback() {
        @Override
        public void onBindClick(View view) {
            switch (view.getId()) {
                case R.id.qqmusic_bind_login:
                    // Gets an openid and token over IPC, then binds them under wxAppId;
                    // expiresTime is not passed on.
                    VirSpeakerIPCUtil.getInstance().requestQQMusicAuth(new VirSpeakerIPCUtil.requestQQMusicAuthCallback() {
                        @Override
                        public void callback(final String openID, final String accessToken, long expiresTime) {
                            TDAppsdk.BindQQMusicInfo(wxAppId, openID, accessToken, bindQQMusicCallback);
                        }
                    });
                    break;
                case R.id.qqmusic_bind_wxlogin:
                    loginWithWeChat();
                    break;
                case R.id.qqmusic_bind_qqlogin:
                    requestQrLogin();
                    break;
            }
        }
    };

    public SettingBindMusicView(Context context) {
        this(context, null);
    }

    public SettingBindMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are inflated before attributes are read, because applyAttributes writes into
     * itemText, itemImage and divider.
     */
    public SettingBindMusicView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        applyAttributes(context, attrs);
    }

    private void initViews(final Context context) {
        // Inflating with this as root attaches the layout directly, so rootView lookups search
        // this view's own children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_bind_music_view, this);
        accountLayout = rootView.findViewById(R.id.id_music_bind_account);
        bindText = rootView.findViewById(R.id.to_bind_text);
        bindText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the bound state the button reads as unbind; the empty binding's result still
                // goes through bindQQMusicCallback, which re-queries and redraws the row.
                if (isBound == true) {
                    TDAppsdk.BindQQMusicInfo(wxAppId, "", "", bindQQMusicCallback);
                } else {
                    QQMusicBindDialog.showBindDialog(context, bindClickListener);
                }
            }
        });
        accountIcon = rootView.findViewById(R.id.id_music_account_icon);
        greenVipIcon = rootView.findViewById(R.id.id_green_account);
        itemText = rootView.findViewById(R.id.item_text);
        itemImage = rootView.findViewById(R.id.item_image);
        divider = rootView.findViewById(R.id.item_divider);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices are positions within setting_item_attrs: 3 is read as the title, 2 as the icon
        // and 0 as the divider flag, which defaults to true.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_item_attrs);
        String title = ta.getString(3);
        Drawable drawable = ta.getDrawable(2);
        boolean isDisplayDivider = ta.getBoolean(0, true);
        ta.recycle();

        // A missing or empty title keeps whatever text the layout already has.
        if (! TextUtils.isEmpty(title)) {
            itemText.setText(title);
        }

        if (drawable != null) {
            itemImage.setImageDrawable(drawable);
        } else {
            // Without an icon attribute the image is hidden so it takes no space.
            itemImage.setVisibility(GONE);
        }

        if (! isDisplayDivider) {
            divider.setVisibility(GONE);
        }
    }

    /**
     * 唤起微信，QQ音乐小程序
     */
    private void loginWithWeChat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getContext(), WXEntryActivity.APP_ID, true);
        }

        // If WeChat is not installed nothing happens: no request is sent and no receiver is
        // registered.
        if (wxApi.isWXAppInstalled()) {
            // The current time in milliseconds is encrypted and handed to the mini program through
            // the page path.
            String data = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WXEntryActivity.USER_ID; // 填小程序原始id
            req.path = "pages/auth/auth?appId=" + wxAppId + "&packageName=" + CommonApplication.application.getPackageName() + "&encryptString=" + data;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
            // Registration follows the request so the mini program's reply can be caught; calling
            // this again before a reply keeps a single registration.
            registerAuthReceiver();
        }
    }

    /*
     * 注册广播接收音乐小程序返回的值
     */
    private void registerAuthReceiver() {
        // The receiver binds with the open_id and open_token extras and refreshes on errCode 0. It
        // unregisters itself as soon as the bind is issued, whatever the outcome, so the next
        // WeChat login registers it again.
        if (authReceiver == null) {
            authReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    TDAppsdk.BindQQMusicInfo(wxAppId, intent.getStringExtra("open_id"), intent.getStringExtra("open_token"),
                            new TDAppsdk.IBindQQMusicInfoCallback() {
                        @Override
                        public void onBindQQMusicInfoCallback(int cookie, int errCode, String errMsg) {
                            if (errCode == 0) {
                                Log.d(LogTag, "wx miniapp bind success");
                                refreshBindInfo();
                            }
                        }
                    });
                    LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).unregisterReceiver(this);
                    authReceiverCount--;
                }
            };
        }
        // Repeated logins before a broadcast arrives leave the count at 1 instead of registering
        // the same receiver twice.
        if (authReceiverCount <= 0) {
            LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).registerReceiver(authReceiver,
                    new IntentFilter("auth"));
            authReceiverCount++;
        }
    }

    /**
     * Results arrive asynchronously in getBindQQMusicCallback, which redraws the row on the main
     * handler.
     */
    public void refreshBindInfo() {
        TDAppsdk.GetBindQQMusicInfo(getBindQQMusicCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only a receiver still registered and resets the count to 0, so a login after
        // reattaching registers it afresh.
        if (authReceiverCount > 0 && authReceiver != null) {
            LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).unregisterReceiver(authReceiver);
            authReceiverCount = 0;
        }
    }

    /**
     * QQ音乐登录二维码逻辑
     * 主要步骤：
     *     1.调用接口获取二维码和token
     *     2.调用浏览器打开二维码，用户扫码授权
     *     3.轮询是否授权成功
     *     4.使用授权信息绑定QQ音乐
     */
    private void requestQrLogin() {
        // The session id is stored as qrPollKey only if the QR request succeeds.
        String sessionId = SessionIdHelper.createSessionId();
        TDAppsdk.GetQQMusicLoginStatusQrCode(sessionId, new TDAppsdk.IGetQQMusicLoginStatusQrCode() {
            @Override
            public void onGetQQMusicLoginStatusQrCode(int cookie, int errCode, String errMsg, String token, String qrimage_data) {
                // On any error nothing is stored and no browser opens, so a later pollQrLoginAuth
                // keeps any earlier session.
                if (errCode == 0) {
                    qrLoginToken = token;
                    qrPollKey = sessionId;
                    // qrimage_data is treated as a URI and opened with ACTION_VIEW, which lets
                    // another app show the code for scanning.
                    Uri qrcodeUrl = Uri.parse(qrimage_data);
                    Intent intent = new Intent(Intent.ACTION_VIEW, qrcodeUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns at once when no QR session is stored. Otherwise it polls with the stored token and
     * session id, and on errCode 0 binds with the appId, openid and token the poll returns, not
     * with wxAppId.
     */
    public void pollQrLoginAuth() {
        if (qrLoginToken == null && qrPollKey == null) {
            return;
        }

        TDAppsdk.QQMusicLoginQrcodeAuthPoll(qrLoginToken, SettingBindMusicView.wxAppId, qrPollKey, new TDAppsdk.IQQMusicLoginQrcodeAuthPoll() {
            @Override
            public void onQQMusicLoginQrcodeAuthPoll(int cookie, int errCode, String errMsg, String openid, String accessToken, long expiresTime, String appId) {
                if (errCode == 0) {
                    // Cleared before binding, so a repeated poll after success finds no session
                    // and returns early.
                    qrLoginToken = null;
                    qrPollKey = null;
                    bindQQMusic(appId, openid, accessToken);
                }
            }
        });
    }

    private void bindQQMusic(String appId, String openid, String accessToken) {
        TDAppsdk.BindQQMusicInfo(appId, openid, accessToken, bindQQMusicCallback);
    }

    /**
     * Shared by the IPC, unbind and QR paths. It logs the result and on errCode 0 re-queries bind
     * info; on failure the row is left unchanged.
     */
    TDAppsdk.IBindQQMusicInfoCallback bindQQMusicCallback = new TDAppsdk.IBindQQMusicInfoCallback() {
        @Override
        public void onBindQQMusicInfoCallback(int cookie, int errCode, String errMsg) {
            QLog.d(LogTag, 2, "OnBindMusicInfoResult cookie = " + cookie + " errCode = " + errCode + " errMsg = " + errMsg);
            // 主动查询一次绑定信息,回调走IGetBindQQMusicInfoCallback;
            if (errCode == 0) {
                TDAppsdk.GetBindQQMusicInfo(getBindQQMusicCallback);
            }
        }
    };

    /**
     * Posts the update to the main handler so the view changes happen on the UI thread, whichever
     * thread delivers this callback.
     */
    TDAppsdk.IGetBindQQMusicInfoCallback getBindQQMusicCallback = new TDAppsdk.IGetBindQQMusicInfoCallback() {
        @Override
        public void onGetBindQQMusicInfoCallback(final boolean hasInfo, final String openID, final String anonymousOpenID, final String accessToken,
                                                 final String headUrl, final String nickname,final boolean isMainUin,
                                                 final String startTime, final String endTime) {
            QLog.d(LogTag, 2, "onGetBindQQMusicInfoCallback hasInfo = " + hasInfo + " headUrl = " + headUrl +  " nickName = " + nickname +
                        " isGreenVip = " + isMainUin + " greenVipStartTime = " + startTime + " greenVipEndTime = " + endTime);
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateBindState(hasInfo, openID, anonymousOpenID, accessToken, headUrl, nickname, isMainUin, startTime, endTime);
                }
            });
        }
    };

    private void updateBindState(boolean hasInfo, String openID, String anonymousOpenID, String accessToken,
                                 String headUrl, String nickName, boolean isMainUin, String startTime, String endTime) {
        // isBound is set before the views so the next tap on bindText matches the state now shown.
        isBound = hasInfo;
        if (hasInfo == true) {
            accountLayout.setVisibility(VISIBLE);
            // Picasso shows account_default until headUrl loads into the round account icon.
            Picasso.with(getContext())
                    .load(headUrl)
                    .placeholder(R.drawable.account_default)
                    .into(accountIcon);
            // isMainUin picks the light diamond; otherwise the dark one is shown.
            greenVipIcon.setImageResource(isMainUin ? R.drawable.green_diamond_light : R.drawable.green_diamond_dark);
            bindText.setText("解绑");
        } else {
            accountLayout.setVisibility(GONE);
            bindText.setText("去绑定");
        }
    }

    public void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * A null or empty text is ignored, so this cannot clear the title.
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            itemText.setText(text);
        }
    }

    /**
     * Disables the row and sets the title to black when enabled or grey when not; a colour parse
     * failure is only logged.
     */
    public void setItemEable(boolean enable) {
        setEnabled(enable);
        String color = enable ? "#000000" : "#999999";
        try {
            itemText.setTextColor(Color.parseColor(color));
        }catch (Exception e){
            com.tencent.device.QLog.d("SettingItemView", "setItemEable color fail");
        }
    }

    /**
     * Passing false does nothing, so it cannot undo an earlier centring; the cast assumes itemText
     * sits in a RelativeLayout.
     */
    public void setTextCenter(boolean center) {
        if (center) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemText.setLayoutParams(params);
        }
    }
}
