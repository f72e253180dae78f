/*
 * Shows a web skill page and sends a discovery request to a fixed endpoint each time it resumes or
 * becomes visible, only logging the reply. onBackKey lets the page take over the back key.
 */
package com.tencent.iot.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.device.QLog;
import com.tencent.iot.earphone.netmodule.NetRequstCallback;
import com.tencent.iot.earphone.netmodule.RequestManager;

import org.json.JSONArray;

public class SkillListFragment extends BaseWebFragment {

    public static SkillListFragment newInstance(boolean lazyLoad) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        SkillListFragment fragment = new SkillListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    protected String getPageUrl() {
        return "https://skill-cloud.example/skillmall?_bid=2595&needRefreshHeader=true&forceReloadWhenRefresh=true";
    }

    /**
     * Returns true when the key is handled here, and false to let the default back behaviour run.
     * A non-empty leftClickAction wins: the marker $$nativeDefault$$ hands the key back to native
     * handling, and any other value is dispatched to the page as an event with an empty argument
     * array. The key is consumed even when webView is null. Without an action, the web view's own
     * history is used.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(leftClickAction)) {
                if ("$$nativeDefault$$".equals(leftClickAction)) {
                    return false;
                }
                if (webView != null) {
                    JSONArray array = new JSONArray();
                    webView.dispatchEvent(leftClickAction, array);
                }
                return true;
            } else if (webView != null && webView.canGoBack()) {
                // Stops any load in progress before going back one page.
                webView.stopLoading();
                webView.goBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends an empty body and only logs the code and response. The same request goes out again
        // from onUserVisible.
        RequestManager.getInstance().sendRequest("https://skill-cloud.example/cgi-bin/app/smarthome_discovery", "", false, new NetRequstCallback() {
            @Override
            public void onCallback(int code, String msg) {
                QLog.e("SkillListFragment", "onResume code: " + code + " ; response: " + msg);
            }
        });
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        RequestManager.getInstance().sendRequest("https://skill-cloud.example/cgi-bin/app/smarthome_discovery", "", false, new NetRequstCallback() {
            @Override
            public void onCallback(int code, String msg) {
                QLog.e("SkillListFragment", "onVisible code: " + code + " ; response: " + msg);
            }
        });
    }
}
