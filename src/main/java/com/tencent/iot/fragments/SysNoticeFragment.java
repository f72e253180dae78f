/*
 * Displays system notices in a one-column RecyclerView backed by noticeList, while the
 * SysNoticePresenter singleton does the fetching and calls back through SysNoticeListener.
 * onCreateView wires views, adapter and listeners in that order, and setupListeners ends by
 * registering this fragment and requesting the first page. After that, pull-to-refresh and pushes
 * insert newer notices at the head of the list, and scrolling to the last row appends older ones,
 * fetched by that row's timestamp. Four flags gate refresh and load-more so each has at most one
 * call outstanding, and they stop that kind of request for good once the presenter answers it with
 * null.
 */
package com.tencent.iot.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;
import com.tencent.iot.view.ScrollChildSwipeRefreshLayout;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonPresenter;
import unnamed.DividerItemDecoration;
import unnamed.MusicUrlConstants;
import unnamed.SysNoticeListener;
import unnamed.SysNoticePresenter;

/*
* 系统消息Fragment
*/
public class SysNoticeFragment extends BaseFragment implements SysNoticeListener {
    /**
     * Static, so every instance shares it and other code can read it without a reference; it is
     * true from onResume until onPause.
     */
    public static boolean isResumed = false;
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private NoticeAdapter adapter;
    private ScrollChildSwipeRefreshLayout refreshLayout;
    private Handler mainHandler;
    private String TAG = "SysNoticeFragment";
    /**
     * Adapter positions index this list directly. Refresh and push results go in at index 0 and
     * load-more results go at the end, so newer notices sit above older ones as long as each batch
     * keeps the same order.
     */
    private List<SysNoticeInfo> noticeList = new ArrayList<>();

    /**
     * Both has-flags start true and are only ever set to false, by a null callback, so once one is
     * cleared this instance never sends the matching request again.
     */
    private boolean hasMoreData = true; //标识是否还有老数据
    private boolean hasNewData = true; //标识是否还有新数据
    private boolean isLoadingMore = false; //标识是否正在加载老数据
    private boolean isRefreshing = false;//标识是否正在刷新

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QLog.w(TAG, 2, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_auth_req,container,false);
        // findViews must run first because the other two steps use the views it looks up.
        // setupRecyclerView must come before setupListeners, which casts the layout manager that
        // setupRecyclerView installs.
        findViews();
        setupRecyclerView();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        QLog.w(TAG, 2, "onDestroy");
        super.onDestroy();
        // The listener is removed here rather than in onPause, so presenter callbacks keep
        // updating the list while the fragment is in the background.
        SysNoticePresenter.getInstance().clearListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        SysNoticePresenter.getInstance().resetAllUnReadState();
        cancelNotifications();
        QLog.w(TAG, 2, "onResume");
    }

    private void cancelNotifications() {
        // cancelAll clears every notification this app has posted, not only notice ones; the null
        // check covers a missing system service.
        NotificationManager mNotificationManager = (NotificationManager) getHostContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            mNotificationManager.cancelAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        QLog.i(TAG, 2, "onPause");
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        QLog.i(TAG, 2, "onPause");
    }

    private void setupListeners() {
        // This is reported on every onCreateView, because setupListeners runs once per view
        // creation.
        CommonApplication.reportDcStatistics("system_notice","click",null,null);
        SysNoticePresenter.getInstance().setListener(this);
        // A main-looper handler, used only to defer turning off the spinner when a pull is
        // rejected.
        mainHandler = new Handler(Looper.getMainLooper());
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.tencent.iot.R.color.bg_text_main_pressed_2),
                ContextCompat.getColor(getActivity(), com.tencent.iot.R.color.Text_BLUE),
                ContextCompat.getColor(getActivity(), com.tencent.iot.R.color.Text_BLUE));
        refreshLayout.setScrollUpChild(recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is rejected while the first fetch or an earlier refresh is still pending,
                // and also after a refresh or the first fetch has returned null.
                if (hasNewData && !isRefreshing) {
                    isRefreshing = true;
                    QLog.w(TAG, 2, "onRefresh");
                    SysNoticePresenter.getInstance().pullToRefresh();
                } else {
                    QLog.w(TAG, 2, "no data or isloading ,so no need refresh");
                    // The stop is posted rather than called directly, so it runs after the current
                    // onRefresh dispatch returns.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });

        // The cast holds because setupRecyclerView has already installed a
        // StaggeredGridLayoutManager.
        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll can reach the end of the list, so upward or zero scrolls
                // are ignored.
                if (dy <= 0) {
                    return;
                }

                int totalItemCount = layoutManager.getItemCount();
                // The array is sized by the span count, which is 1 here, so index 0 holds the last
                // visible position. Example: with 20 items, a last visible position of 19 gives 20
                // == 19 + 1 and triggers a load.
                int lastVisibleCount[] = layoutManager.findLastVisibleItemPositions(new int[]{layoutManager.getSpanCount()});
                if (totalItemCount == lastVisibleCount[0] + 1 && hasMoreData && !isLoadingMore) {
                    isLoadingMore = true;
                    // The check above makes this the last row of noticeList, and its timestamp is
                    // the cursor for fetching older notices. isLoadingMore was set first, so
                    // further scroll events do nothing until onLoadMoreData arrives.
                    long historyTime = noticeList.get(lastVisibleCount[0]).getTimeStamp();
                    QLog.w(TAG, 2, "on load more data, totalCount: " + totalItemCount + ", lastVisibleCount[0]: " + lastVisibleCount[0] + ", history time: " + historyTime);
                    SysNoticePresenter.getInstance().loadMoreData(historyTime);
                }
            }
        });

        // The spinner shows during the first fetch, and isRefreshing turns any pull during that
        // fetch into a no-op until onFirstData clears it.
        refreshLayout.setRefreshing(true);
        isRefreshing = true;
        SysNoticePresenter.getInstance().fetchFirstData();
    }

    private void setupRecyclerView() {
        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    private void findViews() {
        refreshLayout = (ScrollChildSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_auth_req_recycler_view);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.id_auth_req_empty_view);
    }


    @Override
    public void onLoadMoreData(List<SysNoticeInfo> data) {
        // Only null ends paging. An empty non-null list appends nothing and leaves hasMoreData
        // true, so the next downward scroll that reaches the end asks again.
        if (data == null) {
            hasMoreData = false;
            QLog.w(TAG, 2, "onLoadMoreData no old data");
        } else {
            QLog.w(TAG, 2, "onLoadMoreData has old data");
            noticeList.addAll(data);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Cleared in both branches, so a later scroll can start load-more again while hasMoreData
        // is still true.
        isLoadingMore = false;
    }

    @Override
    public void onPull2RefreshData(List<SysNoticeInfo> data) {
        if (data == null) {
            hasNewData = false;
            QLog.w(TAG, 2, "onPull2RefreshData no new data");
        } else {
            QLog.w(TAG, 2, "onPull2RefreshData has new data");
            // New notices go in at the head, above everything already shown.
            noticeList.addAll(0, data);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // The spinner and flag are reset in both branches, which ends the pull started in
        // onRefresh.
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
    }

    @Override
    public void onPushData(List<SysNoticeInfo> data) {
        // Pushes arrive without a request, so they touch no flags and leave the spinner alone.
        if (data == null) {
            QLog.w(TAG, 2, "onPushData no new data");
        } else {
            QLog.w(TAG, 2, "onPushData has new data");
            noticeList.addAll(0,data);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFirstData(List<SysNoticeInfo> datas) {
        if (datas != null) {
            // First data is appended, so any notices pushed before it arrived stay at the top.
            noticeList.addAll(datas);
            QLog.w(TAG, 2, "onFirstData size: " + datas.size());
            adapter.notifyDataSetChanged();
        } else {
            QLog.w(TAG, 2, "no data in first data");
            // A null first result also disables pull-to-refresh for this instance.
            this.hasNewData = false;
        }
        // Emptiness is judged on the whole list, so notices pushed earlier keep the empty view
        // hidden even when the first fetch returns null.
        emptyView.setVisibility(noticeList.size() > 0 ? View.GONE : View.VISIBLE);
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
    }

    class NoticeAdapter extends RecyclerView.Adapter<NoticeViewHolder> {
        private NoticeAdapter() {}

        @Override
        public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(NoticeViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public NoticeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_new_2_sys_notice, parent, false);
            NoticeViewHolder holder = new NoticeViewHolder(view);
            QLog.i(TAG, 2, "onCreateViewHolder");
            return holder;
        }

        public void bindHolder(final NoticeViewHolder holder, int position) {
            // The notice is looked up by the holder's layout position and captured for the click
            // listener, which each bind replaces.
            final int layoutPostion = holder.getLayoutPosition();
            final SysNoticeInfo notice = noticeList.get(layoutPostion);
            // Empty values still set the text so a recycled holder does not keep the previous
            // notice's title; the description follows the same rule, and an empty time is hidden
            // instead.
            if (!TextUtils.isEmpty(notice.getTitle())) {
                holder.titleView.setText(notice.getTitle());
            } else {
                holder.titleView.setText("");
            }

            if (!TextUtils.isEmpty(notice.getDescription())) {
                holder.descriptionView.setText(notice.getDescription());
            } else {
                holder.descriptionView.setText("");
            }

            boolean hasTime = !TextUtils.isEmpty(notice.getShowTime());
            if (!hasTime) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(notice.getShowTime());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QLog.i(TAG, 2, "click url: " + notice.getEnterStr());
                    // Entries that start with the music prefix go to CommonPresenter. Anything
                    // else, including a null or empty entry, opens LinkAccountWebActivity with the
                    // entry as linkurl.
                    if (!TextUtils.isEmpty(notice.getEnterStr()) && notice.getEnterStr().startsWith(MusicUrlConstants.MUSIC_URL_PREFIX)) {//音乐提醒
                        QLog.i(TAG, "open a music fei url!");
                        CommonPresenter.getInstance().openLinkAccountWeb(baseActivity, notice.getEnterStr());
                    } else {
                        Intent intent = new Intent(context, LinkAccountWebActivity.class);
                        intent.putExtra("linkurl", notice.getEnterStr());
                        // Title bar settings travel as a JSON string under titleBar. A
                        // JSONException is only printed, and whatever was put up to that point is
                        // still sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("backIconShow", 1);
                            jsonObject.put("show", 1);
                            jsonObject.put("closeIconShow", 1);
                            jsonObject.put("backIconCB", "$$nativeDefault$$");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("titleBar", jsonObject.toString());
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return noticeList.size();
        }
    }


    class NoticeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView timeView;
        TextView descriptionView;
        RelativeLayout linkLayout;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.id_sys_notice_title);
            timeView = (TextView) itemView.findViewById(R.id.id_sys_notice_time);
            descriptionView = (TextView) itemView.findViewById(R.id.id_sys_notice_description);
            linkLayout = (RelativeLayout) itemView.findViewById(R.id.id_sys_notice_link_rl);
        }
    }

}
