/*
 * Shows a web music page and, while no music account is bound, lays a tap-blocking placeholder
 * over it whose rectangle opens a bind dialog. onShow asks TDAppsdk for the bind state and, on the
 * main thread, adds or removes that placeholder. Every bind path ends in a BindQQMusicInfo
 * callback that calls onShow again on success, so the placeholder goes away. The three paths are
 * an IPC auth request, a QR login page whose result is polled on the next onResume through pollId
 * and pollCode, and a WX mini program whose result arrives as a local "auth" broadcast.
 * sendPlayState forwards player state into the page as a JS call.
 */
package com.tencent.iot.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.lib_api.event.EventManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.qqmusicapi.OpenIDHelper;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.QQMusicBindDialog;
import unnamed.ResponseCallback;
import unnamed.SessionIdHelper;

public class MusicListFragment extends BaseWebFragment {

    private String tag = "MusicListFragment";
    private MusicPlayBanner playBanner;
    private BroadcastReceiver authReceiver;
    private IWXAPI wxApi;
    /**
     * Counts live registrations of authReceiver. registerAuthReceiver registers only while it is 0
     * or below, the receiver decrements it after its one broadcast, and onDestroy unregisters only
     * when it is above 0.
     */
    private int receiverCount = 0;
    /**
     * Set together by a successful QR code request. pollId is the returned qrcodeId and pollCode
     * is the session id it was requested with; a non-null pollId makes onResume poll for the login
     * result.
     */
    private String pollId;
    private String pollCode;
    /**
     * Placeholder shown while unbound. Null means it is not attached, and both branches of onShow
     * test this before adding or removing it.
     */
    private View defaultView;
    private RelativeLayout listRectangle;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState){
        super.onCreateViewLazy(savedInstanceState);

        // onHide only looks up the shared play banner in the host activity, so playBanner is set
        // before the resume and visibility callbacks use it.
        onHide();
        initPlaceholder();
    }

    /**
     * lazyLoad travels in the arguments bundle under the intent_boolean_lazyLoad key.
     */
    public static MusicListFragment newInstance(boolean lazyLoad) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unRegisterEvent in onDestroy.
        EventManager.getInstance().registerEvent(this);
    }

    @Override
    protected void onResumeLazy(){
        onShow();
        super.onResumeLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterEvent(this);
        // Skipped once the broadcast has arrived, because the receiver has then already
        // unregistered itself and brought receiverCount back to 0.
        if (receiverCount > 0 && authReceiver != null) {
            LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).unregisterReceiver(authReceiver);
            receiverCount = 0;
        }
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (playBanner != null){
            // The banner is hidden here and shown again in onUserVisible and onResume.
            playBanner.refreshBanner(false);
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (playBanner != null){
            playBanner.refreshPlayState();
            playBanner.refreshBanner(true);
        }
        // Rechecks the bind state each time the page becomes visible, so a bind finished while
        // away removes the placeholder.
        onShow();
    }

    private void onHide() {
        playBanner = (MusicPlayBanner)baseActivity.findViewById(R.id.id_music_play_banner);
    }

    @Override
    protected String getPageUrl() {
        return "https://media-portal.example/music/index.html?needRefreshHeader=true&forceReloadWhenRefresh=true";
    }

    @Override
    public void updateUserId() {
        super.updateUserId();
    }

    public void onShow() {
        // Both branches post to the main handler, so the view changes run on the main thread
        // whatever thread delivers this callback.
        TDAppsdk.GetBindQQMusicInfo(new TDAppsdk.IGetBindQQMusicInfoCallback() {
            @Override
            public void onGetBindQQMusicInfoCallback(boolean isbinded, String authorization, String invalidTime,
                                                     String openAPPID, String nickname, String headPicUrl, boolean needUpdateToken,
                                                     String authUrl, String errMsg) {
                if(!isbinded) {
                    HandlerUtils.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // Already attached: repeated onShow calls while unbound add only one
                            // placeholder.
                            if(defaultView != null) return;

                            defaultView = LayoutInflater.from(CommonApplication.getAppContext()).inflate(R.layout.fragment_musiclist_default, null);
                            listRectangle = (RelativeLayout) defaultView.findViewById(R.id.music_list_rectangle);
                            listRectangle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QQMusicBindDialog.showBindDialog(baseActivity, loginOptionListener);
                                }
                            });

                            // Consuming every touch keeps the web page underneath from getting
                            // taps; only listRectangle reacts, by opening the bind dialog.
                            defaultView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });
                            getCustomViewContainer().addView(defaultView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    });
                }
                else{
                    HandlerUtils.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if(defaultView != null){
                                getCustomViewContainer().removeView(defaultView);
                                defaultView = null;
                            }
                        }
                    });
                }
            }
        });
    }

    private void initPlaceholder(){
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // pollId is set only after the QR login page was opened, so coming back from that page
        // polls for the login result. A successful poll resets pollId, so later resumes do not
        // poll again with the same id and session.
        if(pollId != null)
            pollQqLogin(pollId, pollCode);
        if (playBanner != null){
            playBanner.refreshPlayState();
            if (isUserVisible)
                playBanner.refreshBanner(true);
        }
    }

    public void sendPlayState(final TXAIAudioPlayInfo audioPlayInfo, final TXAINewAudioPlayState playState){
        // Nothing is sent without a play state or before the web client exists.
        if (playState == null || webViewClient == null)
            return;

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If a put throws, the fields added so far are kept and the partial object is
                // still sent below.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("playId",playState.playID);
                    obj.put("playUrl", playState.playUrl);
                    obj.put("playState",playState.playState);
                    obj.put("playMode", playState.playMode);
                    obj.put("appName", playState.appName);
                    obj.put("appId", playState.appID);
                    obj.put("playOffset", playState.playOffset);
                    // din comes from CommonApplication.curPlayDin, not from the play state.
                    obj.put("din", CommonApplication.curPlayDin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (webView != null)
                    webView.callJs("playStateUpdated", obj, new ResponseCallback() {
                        @Override
                        public void respond(Object o) {
                            QLog.w(tag, 2, "playStateUpdated callback : " + o);
                        }
                    });
            }
        });
    }

    private void registerAuthReceiver(){
        // Built once and reused; the counter check below keeps the same receiver from being
        // registered twice.
        if (authReceiver == null) {
            authReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Binds with the open_id and open_token extras carried by the broadcast and
                    // the fixed app id string.
                    TDAppsdk.BindQQMusicInfo("YOUR_QQMUSIC_APP_ID", intent.getStringExtra("open_id"), intent.getStringExtra("open_token"),
                            new TDAppsdk.IBindQQMusicInfoCallback() {
                                @Override
                                public void onBindQQMusicInfoCallback(int method, int code, String state) {
                                    if(code == 0) {
                                        Log.d(tag, "wx miniapp bind success");
                                        onShow();
                                    }
                                }
                            });
                    // Handles one broadcast only: it unregisters itself right after starting the
                    // bind, and the decrement lets the next launchWxMiniProgramAuth register it
                    // again.
                    LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).unregisterReceiver(this);
                    --receiverCount;
                }
            };
        }
        // Example: choosing the WX option twice before a broadcast arrives makes the first call
        // register and set the count to 1, and the second call skips registration.
        if (receiverCount <= 0) {
            LocalBroadcastManager.getInstance(CommonApplication.getAppContext()).registerReceiver(authReceiver, new IntentFilter("auth"));
            ++receiverCount;
        }
    }

    private void requestQqMusicAuth(){
        // Gets openId and musicToken over VirSpeakerIPCUtil and binds them with the fixed app id;
        // timeStamp is not used.
        VirSpeakerIPCUtil.getInstance().requestQQMusicAuth(new VirSpeakerIPCUtil.requestQQMusicAuthCallback() {
            @Override
            public void callback(String openId, String musicToken, long timeStamp) {
                TDAppsdk.BindQQMusicInfo("YOUR_QQMUSIC_APP_ID", openId, musicToken,
                        new TDAppsdk.IBindQQMusicInfoCallback() {
                            @Override
                            public void onBindQQMusicInfoCallback(int method, int code, String state) {
                                if (code == 0)
                                    onShow();
                            }
                        });
            }
        });
    }

    /**
     * Used by the QR path, which binds with the app id returned by the poll rather than the fixed
     * string.
     */
    private void bindQqMusic(String appId, String openId, String openToken) {
        TDAppsdk.BindQQMusicInfo(appId, openId, openToken,
                new TDAppsdk.IBindQQMusicInfoCallback() {
                    @Override
                    public void onBindQQMusicInfoCallback(int method, int code, String state) {
                        if(code == 0)
                            onShow();
                    }
                });
    }

    /**
     * Maps the bind dialog's three buttons to the three bind paths; any other view id does
     * nothing.
     */
    private QQMusicBindDialog.BindCallback loginOptionListener = new QQMusicBindDialog.BindCallback() {
        @Override
        public void onBindClick(View view) {
            switch (view.getId()) {
                case R.id.qqmusic_bind_login:
                    requestQqMusicAuth();
                    break;
                case R.id.qqmusic_bind_qqlogin:
                    showQqLoginQrCode();
                    break;
                case R.id.qqmusic_bind_wxlogin:
                    launchWxMiniProgramAuth();
                    break;
            }

        }
    };

    private void showQqLoginQrCode(){
        // Kept as pollCode on success, so the later poll sends the same session id along with the
        // QR code id.
        final String sessionId = SessionIdHelper.createSessionId();
        TDAppsdk.GetQQMusicLoginStatusQrCode(sessionId, new TDAppsdk.IGetQQMusicLoginStatusQrCode() {
            @Override
            public void onGetQQMusicLoginStatusQrCode(int  method, int code, String state, String qrcodeId,final String qrcodeUrl) {
                if(code == 0){
                    // Stored before leaving for the QR page, so onResume can poll when the user
                    // comes back.
                    pollId = qrcodeId;
                    pollCode = sessionId;
                    Uri uri = Uri.parse(qrcodeUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    // Opens the QR URL with ACTION_VIEW in whatever activity handles it.
                    startActivity(intent);
                }
            }
        });
    }

    private void pollQqLogin(String infoId, String sessionId){
        TDAppsdk.QQMusicLoginQrcodeAuthPoll(infoId, "YOUR_QQMUSIC_APP_ID", sessionId,
                new TDAppsdk.IQQMusicLoginQrcodeAuthPoll() {
                    @Override
                    public void onQQMusicLoginQrcodeAuthPoll(int  method, int code, String state, String openId, String openToken, long openTokenExpire, String appId) {
                        if(code == 0){
                            // Cleared only on success; a failed poll leaves pollId set, so the
                            // next onResume polls again.
                            pollId = null;
                            bindQqMusic(appId, openId, openToken);
                        }
                    }
                });
    }

    private void launchWxMiniProgramAuth(){
        // Created from the host activity the first time the WX option is chosen, then reused.
        if(wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(baseActivity, WXEntryActivity.APP_ID, true);
        }
        // Without the WX app installed nothing is sent and no receiver is registered.
        if (wxApi.isWXAppInstalled()) {
            // The current time in milliseconds, run through OpenIDHelper.getEncryptString, is
            // passed to the mini program as encryptString.
            String sessionId = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WXEntryActivity.USER_ID; // 填小程序原始id
            req.path = "pages/auth/auth?appId=YOUR_QQMUSIC_APP_ID&packageName=" + CommonApplication.application.getPackageName() + "&encryptString=" + sessionId;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);

            // Registered after the request is sent, so the auth broadcast that follows from the
            // mini program flow is received here.
            registerAuthReceiver();
        }
    }
}
