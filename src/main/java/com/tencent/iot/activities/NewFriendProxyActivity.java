/*
 * Shows a list of the contacts the device can place calls and send messages for, plus a bold
 * summary line that names up to three of them. NewFriendPresenter supplies the data: it reports a
 * load status through onLoadState and the lists through onFriendsLoaded. This activity stores
 * those lists and redraws the summary and the FriendAdapter-backed ListView from them. The
 * presenter is created and attached in onCreate and released in onDestroy. Pull-to-refresh and the
 * first load both run through startScaleUpAnimation and then presenter.loadFriends.
 */
package com.tencent.iot.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.CommonLoadingView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.iot.view.RefreshProxyQQView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;

import unnamed.NewFriendPresenter;
import unnamed.NewFriendView;
import unnamed.TextViewUtils;

public class NewFriendProxyActivity extends BaseActivity implements NewFriendView {

    private CommonLoadingView loadingView;
    private TextView errorText;
    private TextView previewText;
    private TextView headerText;
    private TextView footerText;
    private RelativeLayout previewLayout;
    private ListView friendListView;
    private RefreshProxyQQView refreshView;
    private FriendAdapter friendAdapter;
    /**
     * Backing list for FriendAdapter. onFriendsLoaded replaces it wholesale, and it starts empty
     * so getCount returns 0 before the first load.
     */
    private ArrayList<TXNewAIAudioFriendInfo> friendInfos = new ArrayList<>();
    /**
     * Source for the summary line. Only the first three entries are ever shown.
     */
    private ArrayList<TXNewAIAudioFriendInfo> previewFriends = new ArrayList<>();
    private NewFriendPresenter presenter;

    @Override
    public void clearContentViews() {
        // 0xFFFFFF & 0 is 0, so this formats to "#000000" and the icon and title are drawn in
        // black.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", (0xFFFFFF & 0)));
        setActionBarTitle("代收好友名单", String.format("#%06X", (0xFFFFFF & 0)));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_proxy);
        bindViews();
        startScaleDownAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    /**
     * Order matters here. The presenter must be attached before loadFriends so its callbacks reach
     * this view. The descriptions need headerText and footerText, which bindViews must already
     * have set.
     */
    private void startScaleDownAnimation() {
        presenter = new NewFriendPresenter();
        presenter.attachView(this);
        // friendAdapter is still null at this point, so updateLoadingVisibility always shows the
        // spinner on the first load.
        startScaleUpAnimation();
        presenter.loadFriends();
        setupDescriptions();
        refreshView.setListener(new RefreshProxyQQView.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                // On a refresh the adapter exists. If it already holds rows, the spinner stays
                // hidden and the old list remains visible while reloading.
                startScaleUpAnimation();
                presenter.loadFriends();
            }
        });
        friendAdapter = new FriendAdapter();
        friendListView.setAdapter(friendAdapter);
    }

    private void startScaleUpAnimation() {
        updateLoadingVisibility();
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner shows only while there is nothing to display, meaning there is no adapter yet or
     * it has zero rows. Otherwise it is stopped and hidden.
     */
    private void updateLoadingVisibility() {
        if (friendAdapter == null || friendAdapter.getCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        headerText = (TextView) findViewById(R.id.id_text_des_1);
        previewText = (TextView) findViewById(R.id.id_text_des_2);
        previewLayout = (RelativeLayout) findViewById(R.id.id_text_des_rl2);
        footerText = (TextView) findViewById(R.id.id_text_des_3);
        refreshView = (RefreshProxyQQView) findViewById(R.id.id_new_proxy_refresh_rl);
        friendListView = (ListView) findViewById(R.id.id_new_proxy_lv);
        errorText = (TextView) findViewById(R.id.id_refresh_error_text);
        loadingView = (CommonLoadingView) findViewById(R.id.id_common_loading_view);
    }

    @Override
    public void onLoadState(int code) {
        if (code == 0) {
            if (presenter != null) {
                presenter.reloadFriends();
            }
            if (errorText != null) {
                errorText.setVisibility(View.GONE);
            }
        } else {
            if (refreshView != null) {
                refreshView.stopRefresh();
            }
            if (loadingView != null) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
            }
            if (errorText != null) {
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFriendsLoaded(int code, ArrayList<TXNewAIAudioFriendInfo> allFriends, ArrayList<TXNewAIAudioFriendInfo> previews) {
        // Both lists are replaced by reference, not copied. The adapter reads friendInfos
        // directly, so the following notifyDataSetChanged picks up the new data.
        previewFriends = previews;
        friendInfos = allFriends;

        if (refreshView != null) {
            refreshView.stopRefresh();
        }
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
        updatePreviewText();
        friendAdapter.notifyDataSetChanged();
    }

    private void setupDescriptions() {
        SpannableStringBuilder spansTextOne = new SpannableStringBuilder();
        spansTextOne.append(getResources().getString(R.string.new_proxy_des_1));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan styleSpanLast = new StyleSpan(Typeface.BOLD);
        // These are fixed character offsets into the resource text. They only bold the intended
        // words if new_proxy_des_1 and new_proxy_des_3 keep their current wording and length.
        int startIndex = 5;
        int endIndex = 12;
        spansTextOne.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int lastStartIndex = 22;
        int LastEndIndex = 28;
        spansTextOne.setSpan(styleSpanLast, lastStartIndex, LastEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        headerText.setText(spansTextOne);

        SpannableStringBuilder spansTextForth = new SpannableStringBuilder();
        StyleSpan styleSpanForth = new StyleSpan(Typeface.BOLD);
        spansTextForth.append(getResources().getString(R.string.new_proxy_des_3));
        spansTextForth.setSpan(styleSpanForth, 3, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        footerText.setText(spansTextForth);
    }

    /**
     * Builds "prefix + names + endfix" and bolds the names. The preview row is hidden whenever no
     * name was produced.
     */
    private void updatePreviewText() {
        SpannableStringBuilder spansText = new SpannableStringBuilder();
        String previewPrefix = getResources().getString(R.string.new_proxy_des_2_prefix);
        String previewEndfix = getResources().getString(R.string.new_proxy_des_2_endfix);
        if (previewFriends != null && previewFriends.size() > 0) {
            StringBuilder names = new StringBuilder();
            // at most three names are shown in the preview
            int size = previewFriends.size() > 3 ? 3 : previewFriends.size();
            for (int i = 0; i < size; i++) {
                TXNewAIAudioFriendInfo info = previewFriends.get(i);
                if (info != null) {
                    String remark = info.remark;
                    String nickName;
                    if (info.nickName != null) {
                        nickName = new String(info.nickName);
                    }
                    if (i == size - 1) {
                        names.append("【").append(remark).append("】");
                    } else {
                        names.append("【").append(remark).append("】").append("、");
                    }
                }
            }
            String subText = names.toString();
            if (!TextUtils.isEmpty(subText)) {
                StyleSpan style = new StyleSpan(Typeface.BOLD);
                int subLength = subText.length();
                spansText.append(previewPrefix).append(subText).append(previewEndfix);
                // The bold span starts at offset 4, so it lines up with subText only when the
                // prefix string is exactly four characters. With "【A】、【B】" (length 7) it covers
                // offsets 4 to 11.
                spansText.setSpan(style, 4, 4 + subLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (previewText != null) {
            if (!TextUtils.isEmpty(spansText)) {
                previewLayout.setVisibility(View.VISIBLE);
                previewText.setText(spansText);
            } else {
                previewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ExpandRoundImageView iconView;
        TextView nameText;
        TextView descText;
        View divider;
    }

    class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friendInfos.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the friend record. Callers get the data
            // through friendInfos.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_new_proxy_friend, viewGroup, false);
                viewHolder.iconView = (ExpandRoundImageView) view.findViewById(R.id.id_item_friend_icon);
                viewHolder.nameText = (TextView) view.findViewById(R.id.id_item_friend_name);
                viewHolder.descText = (TextView) view.findViewById(R.id.item_description);
                viewHolder.divider = view.findViewById(R.id.item_divider);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (friendInfos.size() <= 0) {
                return null;
            }

            String avatorUrl = "";
            String nickName = "";
            TXNewAIAudioFriendInfo info = friendInfos.get(position);
            // The name is cleared first so a recycled row never keeps the previous friend's text
            // when this entry has no remark.
            viewHolder.nameText.setText(nickName);
            if (info != null && !TextUtils.isEmpty(info.remark)) {
                nickName = info.remark;
                avatorUrl = info.headUrl;
                viewHolder.nameText.setText(nickName);
                // Only the copy used in the description is shortened. For example "ABCDEFGH"
                // becomes "ABCDEF...", while nameText already holds the full remark.
                if (nickName.length() > 6) {
                    nickName = nickName.substring(0, 6) + "...";
                }
            }

            String message;
            // Rows alternate their example phrase: even positions show a call command and odd
            // positions a message command.
            if (position % 2 == 0) {
                message = "\"打电话给" + nickName + "\"";
            } else {
                message = "\"发消息给" + nickName + "\"";
            }
            viewHolder.descText.setText(message);

            // The default avatar is set up front. Both branches still go through Picasso, so an
            // earlier load bound to this recycled ImageView is replaced and the placeholder shows
            // when there is no URL.
            viewHolder.iconView.setImageResource(R.drawable.account_default);
            if (!TextUtils.isEmpty(avatorUrl)) {
                Picasso.with(CommonApplication.getAppContext()).load(avatorUrl).placeholder(R.drawable.account_default).into(viewHolder.iconView);
            } else {
                Picasso.with(CommonApplication.getAppContext()).load((String) null).placeholder(R.drawable.account_default).into(viewHolder.iconView);
            }

            TextViewUtils.ellipsizeText(viewHolder.nameText, 8);

            // The divider is hidden only under the last row so the list ends without a trailing
            // line.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

}
