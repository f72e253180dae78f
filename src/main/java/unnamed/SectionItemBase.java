/*
 * Section base that stores an item position, and with the two-argument constructor a header
 * position plus hasHeader set to true. The header and footer binding and holder-creation methods
 * are final and only call Section's, so subclasses cannot change them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.iot.activities.adapter.Section;

public abstract class SectionItemBase extends Section {
    public SectionItemBase(int position) {
        this.position = position;
    }

    /**
     * Only this constructor sets hasHeader; the one-argument form leaves the header fields as
     * Section initialises them.
     */
    public SectionItemBase(int headerPosition, int position) {
        this(position);
        this.headerPosition = headerPosition;
        this.hasHeader = true;
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
    }

    @Override
    public final RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return super.getHeaderViewHolder(view);
    }

    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindFooterViewHolder(holder);
    }

    @Override
    public final RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return super.getFooterViewHolder(view);
    }
}
