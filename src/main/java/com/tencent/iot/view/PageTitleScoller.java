/*
 * A two-tab title bar whose tabs, indexes 0 and 1, change colour on selection and move a slider
 * view under the chosen title. Clicking a title selects it and then notifies the TabSelectListener
 * given in setData. A pager can also drive updateSliderPosition with its scroll offset, and getUrl
 * maps the selected index into the urls list from setData.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

import java.util.List;

public class PageTitleScoller extends RelativeLayout {
    private TextView qqMusicTitle;
    private TextView fmTitle;
    /**
     * Stays 0 until setData or selectTab sets it, and getIndex reports -1 while urls is null.
     */
    private int selectedIndex;
    private Context context;
    private View scrollSlider;
    private TabSelectListener tabListener;

    public PageTitleScoller(Context context) {
        this(context, null);
    }

    public PageTitleScoller(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTitleScoller(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
        initViews();
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private List<String> urls;

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_page_titles, this);
        qqMusicTitle = findViewById(R.id.id_qq_music_title);
        fmTitle = findViewById(R.id.id_qq_fm_title);
        scrollSlider = findViewById(R.id.id_scroll_slider);
        qqMusicTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                if (tabListener != null) {
                    tabListener.onTabSelected(0);
                }
            }
        });
        fmTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                if (tabListener != null) {
                    tabListener.onTabSelected(1);
                }
            }
        });
    }

    /**
     * Sets the index without calling selectTab, so the colours and slider stay as they are until a
     * tab is selected.
     */
    public void setData(List<String> urls, int selectedIndex, TabSelectListener listener) {
        this.selectedIndex = selectedIndex;
        this.urls = urls;
        tabListener = listener;
    }

    public void selectTab(int tabNumber) {
        this.selectedIndex = tabNumber;
        // Places the slider with no offset from the titles' current positions; before layout,
        // their widths and X values are still 0.
        updateSliderPosition(tabNumber, 0, 0);
        switch (tabNumber) {
            case 0: {
                qqMusicTitle.setTextColor(getResources().getColor(com.tencent.iot.R.color.black));
                fmTitle.setTextColor(getResources().getColor(com.tencent.iot.R.color.black_gray));
            }
            break;
            case 1: {
                qqMusicTitle.setTextColor(getResources().getColor(com.tencent.iot.R.color.black_gray));
                fmTitle.setTextColor(getResources().getColor(com.tencent.iot.R.color.black));
            }

            // Any number other than 0 or 1 still updates selectedIndex and moves the slider to the
            // second title's position, but leaves the colours unchanged.
            default:
        }

    }

    public int getIndex() {
        if (urls == null) return -1;
        return selectedIndex;
    }

    public void updateSliderPosition(int curPageIdx, float positionOffset, int positionOffsetPixels) {
        int sliderWidth = scrollSlider.getWidth();
        int qqMusicX = (int) qqMusicTitle.getX();
        int qqMusicWidth = qqMusicTitle.getWidth();
        int fmX = (int) fmTitle.getX();
        // startX centres the slider under the first title, and deltaX is the distance between the
        // two titles' left edges.
        int startX = qqMusicX + qqMusicWidth / 2 - sliderWidth / 2;
        int deltaX = fmX - qqMusicX;
        // Any page other than 0 starts one step over. Example: with startX 40, deltaX 200 and
        // offset 0.5, the slider goes to 140 on page 0 and 340 on page 1.
        if (curPageIdx != 0) {
            scrollSlider.setX(startX + (positionOffset + 1) * deltaX);
        } else {
            scrollSlider.setX(startX + positionOffset * deltaX);
        }
    }

    public String getUrl() {
        if (urls == null) return null;
        // List.get throws when selectedIndex is outside the urls list.
        return urls.get(selectedIndex);
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }
}
