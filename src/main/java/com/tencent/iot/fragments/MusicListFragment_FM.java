/*
 * Hosts two WebContentFragment tabs in a pager, each loading one web page, and keeps the host
 * activity's music play banner in step with this fragment's visibility. onPageSelected caches the
 * selected tab's web client and web view.
 */
package com.tencent.iot.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.tencent.iot.view.AdvancedWebView;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.iot.webviewclient.BaseWebviewClient;
import com.tencent.xiaowei.R;

import java.util.Arrays;

public class MusicListFragment_FM extends BaseViewPagerFragment{

    private String tag = "MusicListFragment_FM";
    private MusicPlayBanner playBanner;
    private BaseWebviewClient webClient;
    private AdvancedWebView webView;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState){
        super.onCreateViewLazy(savedInstanceState);
        initPager();
        setupFragments();
    }

    private void setupFragments() {
        // Both lists hold the two pages in the same order, one entry per tab.
        setupTabs(Arrays.asList(new BaseFragment[]{
                        WebContentFragment.newInstance(true,"https://speaker-portal.example/music/index.html?needRefreshHeader=true&forceReloadWhenRefresh=true"),
                        WebContentFragment.newInstance(true,"https://speaker-portal.example/media/fm.html?needRefreshHeader=true&forceReloadWhenRefresh=true")}),
                Arrays.asList(new String[]{
                        "https://speaker-portal.example/music/index.html?needRefreshHeader=true&forceReloadWhenRefresh=true",
                        "https://speaker-portal.example/media/fm.html?needRefreshHeader=true&forceReloadWhenRefresh=true"}));
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (playBanner != null){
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
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        // The cast holds because setupFragments adds only WebContentFragment tabs.
        webClient = ((WebContentFragment) getCurrentFragment()).webViewClient;
        webView = ((WebContentFragment) getCurrentFragment()).webView;
    }

    private void initPager() {
        // Looked up in the host activity, so the null checks skip banner updates if that layout
        // lacks the view.
        playBanner = (MusicPlayBanner)baseActivity.findViewById(R.id.id_music_play_banner);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // The play state is refreshed on every resume, but the banner is shown only while the
        // fragment is user-visible.
        if (playBanner != null){
            playBanner.refreshPlayState();
            if (isUserVisible)
                playBanner.refreshBanner(true);
        }
    }
}
