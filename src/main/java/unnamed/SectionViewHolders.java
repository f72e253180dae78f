/*
 * Flattens an ordered list of sections into one adapter range and skips any section that is not
 * visible. locate maps each adapter position to a section and an offset inside it. getItemViewType
 * packs the section index together with the kind of row, so onCreateViewHolder can find the
 * section again from the type alone. onBindViewHolder repeats the lookup and calls the section's
 * header, footer or row binder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.iot.activities.adapter.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of {@link Section}s. Each visible section gives its header row
 * (if shown), its rows (or one loading/failed row) and its footer row (if shown); the layouts come
 * from the section's layout ids.
 */
public class SectionViewHolders extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds 0 to 4; TYPES is their count and is also the multiplier that packs the section
     * index into a view type.
     */
    private static final int HEADER = 0, FOOTER = 1, ITEM = 2, LOADING = 3, FAILED = 4, TYPES = 5;
    private final List<Section> sections = new ArrayList<>();

    /**
     * Appends only, so the indices of sections already added, and the view types built from them,
     * do not change; no adapter notification is sent here.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections) {
            if (s.isVisible()) count += s.getItemCount();
        }
        return count;
    }

    /** {section index, position inside the section} of an adapter position. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            if (!s.isVisible()) continue;
            int count = s.getItemCount();
            // Example: A is visible with 3 rows, B is hidden and C is visible with 4. Position 5
            // moves start past A to 3, skips B, and returns {2, 2}.
            if (position < start + count) return new int[]{i, position - start};
            start += count;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        Section s = sections.get(at[0]);
        int type;
        // The header is tested before the footer, so in a section with a single row and both
        // shown, that row is the header.
        if (s.isHeaderShown() && at[1] == 0) {
            type = HEADER;
        } else if (s.isFooterShown() && at[1] == s.getItemCount() - 1) {
            type = FOOTER;
        } else if (s.getState() == Section.State.LOADING) {
            type = LOADING;
        } else if (s.getState() == Section.State.FAILED) {
            type = FAILED;
        } else {
            type = ITEM;
        }
        // Section 2's footer gives 2 * 5 + 1 = 11, and onCreateViewHolder reads 11 / 5 = 2 and 11
        // % 5 = 1.
        return at[0] * TYPES + type;
    }

    private static View inflate(ViewGroup parent, Integer layoutId) {
        // With no layout id, an empty plain View is used, so the section still gets a holder.
        if (layoutId == null) return new View(parent.getContext());
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section s = sections.get(viewType / TYPES);
        switch (viewType % TYPES) {
            case HEADER:
                return s.getHeaderViewHolder(inflate(parent, s.getHeaderPosition()));
            case FOOTER:
                return s.getFooterViewHolder(inflate(parent, s.getFooterPosition()));
            case LOADING:
                return s.createEmptyViewHolder(inflate(parent, s.getEmptyPosition()));
            case FAILED:
                return s.createErrorViewHolder(inflate(parent, s.getErrorPosition()));
            default:
                return s.createLoadedViewHolder(inflate(parent, s.getPosition()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section s = sections.get(at[0]);
        switch (getItemViewType(position) % TYPES) {
            case HEADER:
                s.onBindHeaderViewHolder(holder);
                break;
            case FOOTER:
                s.onBindFooterViewHolder(holder);
                break;
            default:
                // Ordinary, loading and failed rows all get the offset minus one when a header is
                // shown, so the first row below the header is bound as 0.
                s.bindViewHolder(holder, at[1] - (s.isHeaderShown() ? 1 : 0));
                break;
        }
    }
}
