/*
 * Shows a help screen of example phrases, grouped into collapsible sections in a RecyclerView.
 * onCreate pairs each title with the string-array resource at the same index, skips arrays that
 * have no entries, and adds one ExpandableSection per remaining pair to the section adapter. Only
 * index 0 starts expanded. Each section supplies a header holder and item holders and reports zero
 * items while collapsed, so a header tap flips its flag and a full adapter refresh shows or hides
 * its phrases.
 */
package com.tencent.iot.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionItemBase;
import unnamed.SectionViewHolders;

public class HelperActivity extends BaseActivity {

    private SectionViewHolders sectionAdapter;
    /**
     * Parallel to sectionArrayIds: entry i titles the phrases in array i. The loop is bounded by
     * this array, so both must keep the same length and order.
     */
    private String[] sectionTitles = {
            "播放歌曲",
            "天气",
            "闹钟",
            "时间日期",
            "计算器",
            "百科",
            "电台",
            "热门节目"
    };
    private int[] sectionArrayIds = {
            R.array.play_songs,
            R.array.weather,
            R.array.alarms,
            R.array.date_time,
            R.array.calculate,
            R.array.baike,
            R.array.fm,
            R.array.hot
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        sectionAdapter = new SectionViewHolders();
        // If the first array is empty it is skipped, and then no section starts expanded, because
        // the check below tests the array index, not how many sections were added.
        for (int i = 0; i < sectionTitles.length; i++) {
            List<String> arr = loadStringArray(sectionArrayIds[i]);
            if (arr.size() <= 0) continue;
            if (i == 0) {
                // Only the first title opens expanded; the rest show just their headers.
                sectionAdapter.addSection(new ExpandableSection(sectionTitles[i], arr, true));
            } else {
                sectionAdapter.addSection(new ExpandableSection(sectionTitles[i], arr, false));
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tip_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(sectionAdapter);
    }

    @Override
    public void clearContentViews() {
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & 0x000000));
        setActionBarTitle("试试这些", String.format("#%06X", 0xFFFFFF & 0x000000));

        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                HelperActivity.this.finish();
            }
        });
    }

    /**
     * Copies the resource array into a mutable list. An array with no entries yields an empty
     * list, which onCreate skips.
     */
    private List<String> loadStringArray(int arrayId) {
        List<String> ret = new ArrayList<>();
        String[] arr = getResources().getStringArray(arrayId);
        for (String str : arr) ret.add(str);
        return ret;
    }

    /**
     * The View argument is ignored; the call just goes to the normal back handling.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Row for a single phrase, built by ExpandableSection.createLoadedViewHolder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.tvItem);
        }
    }

    /**
     * Section header row, holding the title and an arrow that shows whether the section is
     * expanded.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView titleView;
        private final ImageView arrowView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            arrowView = (ImageView) itemView.findViewById(R.id.imgArrow);
        }
    }

    class ExpandableSection extends SectionItemBase {
        String title;
        List<String> items;
        /**
         * Read by both the item count and the header, and changed only by a header tap.
         */
        boolean expanded;

        public ExpandableSection(String title, List<String> items, boolean expanded) {
            super(R.layout.section_expandable_header, R.layout.section_expandable_item);
            this.title = title;
            this.items = items;
            this.expanded = expanded;
        }

        @Override
        public int getLoadedItemCount() {
            // Reporting zero while collapsed is what hides the phrases. For example, a section of
            // 5 phrases contributes 5 item rows when expanded and none when collapsed.
            return expanded ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder createLoadedViewHolder(View inflated) {
            return new ItemViewHolder(inflated);
        }

        @Override
        public void bindLoadedItem(RecyclerView.ViewHolder item, int loadedItemPosition) {
            final ItemViewHolder holder = (ItemViewHolder) item;
            // Indexes this section's own list, within the count returned above.
            final String text = items.get(loadedItemPosition);
            holder.textView.setText(text);
        }

        @Override
        public RecyclerView.ViewHolder createLoadingViewHolder(View inflated) {
            // Header rows come from this factory, and onViewAttached relies on that when it casts
            // to HeaderViewHolder.
            return new HeaderViewHolder(inflated);
        }

        @Override
        public void onViewAttached(RecyclerView.ViewHolder item) {
            // The cast holds only for header holders; an item holder here would throw
            // ClassCastException.
            final HeaderViewHolder holder = (HeaderViewHolder) item;
            holder.titleView.setText(title);
            // The arrow points up when expanded and down when collapsed. It is set on every
            // attach, so a recycled header matches this section's state.
            holder.arrowView.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up : R.drawable.ic_keyboard_arrow_down);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updates the arrow directly and refreshes the whole adapter, because this
                    // section's item count has just gone from 0 to items.size() or back.
                    expanded = !expanded;
                    holder.arrowView.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up : R.drawable.ic_keyboard_arrow_down);
                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
