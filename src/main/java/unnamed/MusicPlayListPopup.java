/*
 * Shows the playlist popup for the current device, with a play-mode icon, a track count and a list
 * of tracks in which the playing track is highlighted. The list, the play state and the playing
 * index are static, so setPlayData must fill them before the popup is built or refreshed; the
 * adapter and the header read them directly. Pulling down at the top of the list asks for the page
 * of tracks before the first one and puts it in front of the list. updatePlayState and
 * setCurrentIndex move the highlight when playback changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.iot.device.pulltorefresh.util.PtrXWSilentFrameLayout;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MusicPlayListPopup extends BasePopup {
    private ListView listView;
    private TextView countView;
    private PtrXWSilentFrameLayout refreshLayout;
    private TextView closeView;
    private ImageView repeatIcon;

    //播放列表相关数据
    private static int currentIndex; //播放列表播放条目的游标index
    /**
     * Static, so every instance of the popup shares and changes the same list object that
     * setPlayData received, and loadHistoryList also grows it in place.
     */
    private static ArrayList<TXAIAudioPlayInfo> playList; // 播放列表
    private static TXAINewAudioPlayState currentPlayState; //最新的音乐播放状态

    private OnRepeatClickListener repeatListener;
    private OnPlayItemClickListener itemClickListener;
    private PlayListAdapter adapter;
    private Context context;

    private String logTag = "MusicPlayerListPop";

    /**
     * 提供静态方法，用于初始化播放列表数据
     */
    public static void setPlayData(TXAINewAudioPlayState playState, ArrayList<TXAIAudioPlayInfo> playList, int index){
        // These fields are only assigned here, so the caller's list object is used as is and later
        // changes to it show in the adapter.
        MusicPlayListPopup.currentPlayState = playState;
        MusicPlayListPopup.playList = playList;
        MusicPlayListPopup.currentIndex = index;
    }

    public MusicPlayListPopup(Activity context) {
        super(context);
        // Views must be looked up before initListeners, which sets the adapter on listView and
        // calls updateHeader on repeatIcon and countView.
        initViews();
        initListeners(context);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.id_music_list);
        repeatIcon = (ImageView) findViewById(R.id.id_repeat_music_item);
        countView = (TextView) findViewById(R.id.id_music_count_item);
        refreshLayout = (PtrXWSilentFrameLayout) findViewById(R.id.id_music_list_ptr);
        closeView = (TextView) findViewById(R.id.id_close_music_list);
    }

    private void initListeners(Activity context) {

        // Set before updateHeader below, because updateHeader uses context.getString to format the
        // count and would fail if context were still null.
        this.context = context;
        adapter = new PlayListAdapter();
        listView.setAdapter(adapter);
        updateHeader();

        //toggle播放模式
        repeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != repeatListener) {
                    repeatListener.onRepeatClick();  //调用接口
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(null != itemClickListener) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
		
		/*添加关闭事件*/
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayListPopup.this.dismiss();
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) { //到达列表顶部才能执行下拉刷新
                // The pull is only handed to the refresh layout when the list is scrolled fully to
                // its top, so a downward drag in the middle of the list still scrolls.
                return isListAtTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                QLog.e(logTag, "onRefreshBegin<<>>!!!");
                loadHistoryList();
                // The refresh indicator ends as soon as the request is sent; the list changes
                // later, when the callback posts its result to the main thread.
                MusicPlayListPopup.this.refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * 加载历史播放列表的方法
     *
     * 原理是：先获取播放列表，拿第一条音乐的playid作为“上一页的最后一个”id，来获取上一页的数据
     */
    public void loadHistoryList() {
        // The first track's playId is the cursor for the page before it, so playList must hold at
        // least one item when a refresh starts.
        String tmpPlayId = playList.get(0).playId;
        final long reqDin = CommonApplication.curPlayDin;
        TDAIAudio.getPlayList(reqDin, 1, tmpPlayId, currentPlayState, true,
                new TDAIAudio.IGetPlayListCallback() {
                    @Override
                    public void onResult(int errorCode, String desc, final TXAIAudioPlayInfo[] infolist, boolean islast) {

                        // A non-zero errorCode or a null array drops the result with no change to
                        // the list or the header.
                        if (errorCode == 0 && infolist != null) {
                            //回到主线程更新列表
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果获取到的历史列表不为空，则更新数据源和当前游标
                                    int infoListSize = infolist.length;
                                    QLog.e(logTag, "getHistoryPlayList size: " + infoListSize);
                                    if (infoListSize > 0) {
                                        // Older tracks go in front of the current ones, so the
                                        // index of the playing track moves up by the number added.
                                        // For example, index 3 with 5 older tracks becomes 8 and
                                        // the same row stays highlighted.
                                        playList.addAll(0, new ArrayList<>(Arrays.asList(infolist)));
                                        currentIndex = currentIndex + infolist.length;

                                        // 更新缓存列表
                                        ArrayList<TXAIAudioPlayInfo> infoList = CommonApplication.audioPlayInfoListMap.get(reqDin);
                                        // The cache is extended only when it already holds a
                                        // non-empty list for this din. Otherwise it stays
                                        // untouched.
                                        if (null != infoList && infoList.size() > 0) {
                                            // The cache map is keyed by the device value captured
                                            // before the request, so the entry is updated even if
                                            // curPlayDin has changed since then.
                                            infoList.addAll(0, new ArrayList<>(Arrays.asList(infolist)));
                                            CommonApplication.audioPlayInfoListMap.put(reqDin, infoList);
                                        }

                                        // 更新音乐列表页面
                                        updateHeader();
                                        if (null != adapter) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

    }

    // 判断是否到达列表顶部
    private boolean isListAtTop() {
        // Returns true only if item 0 is the first visible row and that row's top is not above the
        // list's top. For example, position 0 with top -12 means the row is partly scrolled out,
        // so this returns false.
        if (listView == null) {
            return false;
        }

        // 检查第一个可见的item位置
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }

        // 检查第一个可见的item的顶部位置
        View firstVisibleItem = listView.getChildAt(0);
        if (firstVisibleItem == null) {
            return false;
        }

        return firstVisibleItem.getTop() >= 0;
    }


    private void updateHeader(){


        // The icon is only changed when there is a play state whose playState is not 0; otherwise
        // the icon keeps whatever it showed before.
        if(null != currentPlayState && currentPlayState.playState != 0){
            // Modes 0, 1 and 2 pick the shuffle, single and order icons; any other mode value
            // leaves the icon as it was.
            switch (currentPlayState.playMode){
                case 0:
                    repeatIcon.setImageResource(R.drawable.btn_music_shuffle_cycle);
                    break;
                case 1:
                    repeatIcon.setImageResource(R.drawable.btn_music_single_cycle);
                    break;
                case 2:
                    repeatIcon.setImageResource(R.drawable.btn_music_order_cycle);
                    break;
            }
        }

        if(null != playList){
            // The count string resource takes the list size as a text argument, so the count is
            // refreshed after every insert or state update.
            countView.setText(String.format(context.getString(R.string.music_list_count),String.valueOf(playList.size())));
        }

    }

    public void setRepeatListener(OnRepeatClickListener repeatListenerLis) {
        this.repeatListener = repeatListenerLis;
    }

    public void setItemClickListener(OnPlayItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getPopupLayout() {
        return inflateView(R.layout.music_popup_play_list);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.music_popup_anima);
    }

    @Override
    protected Animation createEnterAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.translate_up);
    }

    @Override
    protected Animation createExitAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.translate_down);
    }

    @Override
    public View getContentView() {
        return getRootView();
    }

    public void updatePlayState(TXAINewAudioPlayState playState){
        // A null state keeps the previous one, but the header, the index and the rows are still
        // refreshed from it.
        if(null != playState) currentPlayState = playState;
        updateHeader();
        // Recomputes currentIndex from the state's playID before the rows redraw, so the highlight
        // follows the track that is actually playing.
        locatePlayingIndex();
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCurrentIndex(int index){
        // Writes the shared static index, so any other instance of the popup also highlights the
        // new row the next time it redraws.
        currentIndex = index;
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void locatePlayingIndex(){

        // Without both a state and a list there is nothing to match, and currentIndex is left as
        // it is.
        if(null == currentPlayState || null == playList) return;

        //根据playId，更新当前播放条目的index
        for(int i=0; i< playList.size();i++){
            // Takes the first track whose playId equals the state's playID; if none matches,
            // currentIndex keeps its old value.
            if(playList.get(i).playId.equals(currentPlayState.playID)){
                currentIndex = i;
                break;
            }
        }

    }

    //播放列表适配器
    class PlayListAdapter extends BaseAdapter {

        private PlayListAdapter() {}

        @Override
        public int getCount() {
            // Reads the static list on every call, so notifyDataSetChanged is enough to show
            // inserts made by loadHistoryList.
            if(null != playList){
                return playList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(null != playList){
                return playList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever older tracks are put in front of
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and its three views are cached in a ViewHolder tag; a recycled
            // row reuses that holder without new lookups.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_music_list,parent,false);
                viewHolder.cover = convertView.findViewById(R.id.id_item_cover_iv);
                viewHolder.title = convertView.findViewById(R.id.id_item_music_title);
                viewHolder.singer = convertView.findViewById(R.id.id_item_music_singer);
                // The 20-character limit is applied once when the row is created, not each time
                // the row is bound.
                TextViewUtils.ellipsizeText(viewHolder.title, 20);
                TextViewUtils.ellipsizeText(viewHolder.singer, 20);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each field is applied only when it is non-empty; an empty title or singer leaves the
            // text view unchanged.
            if(null != playList && playList.size() >= position){

                String title = playList.get(position).songName;
                String singer = playList.get(position).singer;
                String cover = playList.get(position).cover;

                if(!TextUtils.isEmpty(title)){
                    viewHolder.title.setText(title);
                    viewHolder.title.setSingleLine();
                    viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
                }

                if(!TextUtils.isEmpty(singer)) viewHolder.singer.setText(singer);

                //加载专辑封面
                if(!TextUtils.isEmpty(cover)) Picasso.with(CommonApplication.getAppContext()).load(cover).placeholder(R.drawable.defaule_music_bg).centerCrop().resizeDimen(R.dimen.activity_list_img_cover_size, R.dimen.activity_list_img_cover_size).tag(context).into(viewHolder.cover);
                else {
                    // Cancels any cover load still pending for this recycled image view, so an
                    // earlier track's cover cannot land after the default image is set.
                    Picasso.with(CommonApplication.getAppContext()).cancelRequest(viewHolder.cover);
                    viewHolder.cover.setImageResource(R.drawable.defaule_music_bg);
                }



                // Only the row at currentIndex gets the blue text; every other row is reset to
                // black and grey, so recycled rows do not keep the highlight.
                if(position == currentIndex){ //更新正在播放的条目的标题和歌手字体颜色（#009fff,RGB:00、159、255）
                    viewHolder.title.setTextColor(Color.parseColor("#009fff"));
                    viewHolder.singer.setTextColor(Color.parseColor("#009fff"));
                }else{
                    viewHolder.title.setTextColor(Color.BLACK);
                    viewHolder.singer.setTextColor(Color.parseColor("#979ea6"));
                }

            }

            return convertView;
        }
    }

    //viewholder辅助实体类
    static class ViewHolder{
        ImageView cover;
        TextView title;
        TextView singer;

        private ViewHolder() {}
    }
}
