/*
 * Runs one video call over RTMP: a pusher sends the local camera stream and a player shows the
 * peer's stream, both bound to views inside one MWRtmpVideoView. init must run first to create the
 * pusher and player, and setVideoView must supply the view before pushing, playing or any
 * lifecycle call. Stream ids are built from the bizid, the user id and the role. Push and play
 * URLs are signed with an MD5 of the push key, the stream id and a hex expiry one day after the
 * request. stopVideo ends both directions at once, while onPause and onResume pause sending and
 * mute the peer, then undo both.
 */
package com.tencent.aiaudio.mwcallsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.tencent.aiaudio.mwcallsdk.MWCallSDKManager;
import com.tencent.aiaudio.mwcallsdk.ui.MWRtmpVideoView;
import com.tencent.aiaudio.mwcallsdk.utils.log.MWLog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RtmpRoomMgrImpl {
    /**
     * Set by init; supplies the bizid and push key for every stream id and URL built later.
     */
    private RtmpConfig mConfig;
    private TXLivePusher mPusher;
    private TXLivePlayer mPlayer;
    private MWRtmpVideoView mRootVideoView;

    private int curCameraId = 0;
    /**
     * Plain holder for the settings init needs; nothing is checked, so a null bizid turns into the
     * text "null" inside ids and URLs.
     */
    public static class RtmpConfig {
        private String bizid;
        private String pushKey;
        private ITXLivePushListener pushListener;
        private ITXLivePlayListener playListener;

        public void setBizid(String bizid) {
            this.bizid = bizid;
        }

        public void setPushKey(String pushKey) {
            this.pushKey = pushKey;
        }

        public void setPushListener(ITXLivePushListener listener) {
            this.pushListener = listener;
        }

        public void setPlayListener(ITXLivePlayListener listener) {
            this.playListener = listener;
        }

        public String getBizid() {
            return bizid;
        }

        public String getPushKey() {
            return pushKey;
        }

        public ITXLivePushListener getPushListener() {
            return pushListener;
        }

        public ITXLivePlayListener getPlayListener() {
            return playListener;
        }
    }

    public void init(RtmpConfig config) {
        mConfig = config;
        TXLivePushConfig mLivePushConfig = new TXLivePushConfig();

        // Both objects are built with the SDK manager's context, so the manager must hold a
        // context before init runs.
        mPusher = new TXLivePusher(MWCallSDKManager.getInstance().getContext());
        mPusher.setConfig(mLivePushConfig);
        mPusher.setPushListener(mConfig.getPushListener());

        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        mPlayer = new TXLivePlayer(MWCallSDKManager.getInstance().getContext());
        mPlayer.setConfig(mPlayConfig);
        mPlayer.setPlayListener(mConfig.getPlayListener());
    }

    public void setVideoView(MWRtmpVideoView videoView) {
        // A null view is ignored, and any earlier view is kept.
        if (videoView != null) {
            mRootVideoView = videoView;
        }
    }

    public String getStreamId(String userId, boolean isSponsor) {
        // The suffix keeps the two ends of a call on separate streams, e.g. bizid "b" and user
        // "u1" give "b_u1_sponsor" when isSponsor is true and "b_u1_responser" otherwise.
        if (isSponsor) {
            return mConfig.getBizid() + "_" + userId + "_sponsor";
        } else {
            return mConfig.getBizid() + "_" + userId + "_responser";
        }
    }

    public int pushVideo(String streamId) {
        // Returns this code before any URL is built when setVideoView was never given a view.
        if (null == mRootVideoView) {
            return -80005;
        }

        // The current time in seconds is passed in, and getPushUrl adds a day to it to get the
        // expiry.
        String pushUrl = getPushUrl(mConfig.getPushKey(), streamId, System.currentTimeMillis() / 1000);
        mPusher.startPusher(pushUrl);

        // The camera preview is drawn into the self view of the shared video view.
        mPusher.startCameraPreview(mRootVideoView.getSelfView());
        return 0;
    }

    public int playVide(String streamId) {
        // Play URLs are also signed with the push key, so both directions use one secret;
        // mRootVideoView must already be set here.
        String playUrl = getPlayUrl(mConfig.getPushKey(), streamId, System.currentTimeMillis() / 1000);
        mPlayer.setPlayerView(mRootVideoView.getPeerView());
        mPlayer.startPlay(playUrl, 5);

        return 0;
    }

    public int stopVideo() {
        // Preview, pusher and player are all stopped by this one call.
        mPusher.stopCameraPreview(true);
        mPusher.stopPusher();

        mPlayer.stopPlay(true);
        return 0;
    }

    public int switchCamera() {
        mPusher.switchCamera();
        return 0;
    }

    public int enableCamera(int cameraId, boolean enable) {
        return 0;
    }

    public int enableMic(boolean enable) {
        return 0;
    }

    public int enableSpeaker(boolean enable) {
        return 0;
    }

    public int getCurCameraId() {
        return 0;
    }

    private String getPushUrl(String appKey, String streamId, long expired) {
        StringBuilder url = new StringBuilder();
        url.append("rtmp://");
        url.append(mConfig.getBizid());
        url.append(".livepush.myqcloud.com/live/");
        url.append(streamId);
        url.append("?");
        url.append("bizid=");
        url.append(mConfig.getBizid());
        url.append("&");
        // logged before the signature is appended so txSecret stays out of the log
        MWLog.d("tls_sdk", "MWCall|PushUrl: " + url.toString());
        // The expiry is the given time plus 86400 seconds; if signing failed the secret is empty
        // and the URL ends with the trailing "&".
        url.append(getSecretParam(appKey, streamId, expired + 1 * 24 * 3600));
        return url.toString();
    }

    private String getPlayUrl(String appKey, String streamId, long expired) {
        StringBuilder url = new StringBuilder();
        url.append("rtmp://");
        url.append(mConfig.getBizid());
        url.append(".liveplay.myqcloud.com/live/");
        url.append(streamId);
        url.append("?");
        url.append("bizid=");
        url.append(mConfig.getBizid());
        url.append("&");
        // logged before the signature is appended so txSecret stays out of the log
        MWLog.d("tls_sdk", "MWCall|PlayUrl: " + url.toString());
        url.append(getSecretParam(appKey, streamId, expired + 1 * 24 * 3600));
        return url.toString();
    }

    private String getSecretParam(String appKey, String streamId, long expired) {
        // txTime is the upper-case hex of the expiry, e.g. 90000 becomes "15F90", and the same
        // text goes into both the hash input and the query.
        String txTime = Long.toHexString(expired).toUpperCase();
        String input = new StringBuilder()
                .append(appKey)
                .append(streamId)
                .append(txTime)
                .toString();

        // Stays null if MD5 or UTF-8 is unavailable; an empty string is then returned and the URL
        // has no signature.
        String txSecret = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            txSecret = byteArrayToHexString(
                    messageDigest.digest(input.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return txSecret == null ? ""
                :new StringBuilder()
                .append("txSecret=")
                .append(txSecret)
                .append("&")
                .append("txTime=")
                .append(txTime)
                .toString();
    }

    /**
     * Lower-case digits, so txSecret comes out in lower case while txTime is in upper case.
     */
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private String byteArrayToHexString(byte[] data) {
        // Two hex characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        char[] out = new char[data.length << 1];

        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking before the unsigned shift removes sign bits, e.g. byte 0xA7 (-89) gives
            // index 10 then 7, written "a7".
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }

        return new String(out);
    }

    private Activity getActivity(View view) {
        if (view == null) {
            return null;
        }

        Context context = view.getContext();
        // Walks down the chain of wrapped contexts until it finds an Activity, and returns null if
        // the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    public void onPause() {
        // setVideoView must have set the view, or this throws a NullPointerException; the player
        // is muted rather than stopped, so playback goes on silently.
        mRootVideoView.onPause();
        mPusher.pausePusher();
        mPlayer.setMute(true);
    }

    public void onResume() {
        mRootVideoView.onResume();
        // Reverses onPause step by step, in the same order.
        mPusher.resumePusher();
        mPlayer.setMute(false);
    }

    public void onDestroy() {
        mRootVideoView.onDestroy();
    }
}
