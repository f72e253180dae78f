/*
 * A web page fragment that loads one URL taken from its arguments and keeps its action bar hidden.
 * newInstance stores a lazy-load flag and the URL in the arguments bundle. onCreate copies the URL
 * into a field that getPageUrl returns, and the inflateLayout override hides the bar once the base
 * layout has been inflated.
 */
package com.tencent.iot.fragments;

import android.os.Bundle;
import android.view.View;

import com.tencent.iot.view.CustomActionBar;

public class WebContentFragment extends BaseWebFragment {
    private static String URL_KEY = "tab_url";
    private String url;

    public static WebContentFragment newInstance(boolean isLazyLoad,String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", isLazyLoad);
        bundle.putString(URL_KEY, url);
        WebContentFragment fragment = new WebContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShow();
    }

    private void onShow() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Without arguments, url stays null and getPageUrl returns null.
            url  = arg.getString(URL_KEY);
        }
    }

    @Override
    public void inflateLayout(int resId) {
        super.inflateLayout(resId);
        // This runs after super.inflateLayout, so the base layout is already inflated when the bar
        // is detached and hidden.
        onHide();
    }

    private void onHide() {
        webViewClient.setActionBar((CustomActionBar) null);
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected String getPageUrl() {
        return url;
    }

    @Override
    protected boolean isActionBarAvailable() {
        return false;
    }
}
