/*
 * Backs a single-choice RecyclerView list of shortcut items; each row has a radio button, a title
 * and, for type 1, a description line. selectedPosition holds the checked row and lastSelected the
 * row last marked checked. Tapping a row checks its radio button, whose listener moves the
 * selection and re-binds the old row so it unchecks. Items come from setItems or
 * setItemsWithSelection, and createDefaultItems can build them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter {

    private List<ShortcutItem> items;
    /**
     * After each change this equals selectedPosition; it marks the row to redraw on the next
     * selection change.
     */
    private int lastSelected = 0;
    private int selectedPosition = 0;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindItem((ShortcutViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ShortcutAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ShortcutItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setItemsWithSelection(List<ShortcutItem> items, int selectedValue) {
        this.items = items;

        // The last matching index wins. If nothing matches, the old selection is kept, even if it
        // is out of range for the new list.
        if (this.items != null && !this.items.isEmpty()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).type == selectedValue) {
                    this.selectedPosition = i;
                    this.lastSelected = i;
                }
            }
        }

        this.notifyDataSetChanged();
    }

    public ShortcutItem getSelectedItem() {
        // Needs a non-null list with selectedPosition in range; otherwise the call throws.
        return items.get(selectedPosition);
    }

    public ShortcutViewHolder inflateViewHolder(ViewGroup parent, int i) {
        return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.item_earphone_shortcut, parent, false));
    }

    public void bindItem(final ShortcutViewHolder holder, final int i) {

        // The listener is cleared before bind so that setChecked on a recycled holder does not
        // fire the listener of the row it showed before.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.bind(items.get(i), i, selectedPosition);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row goes through the radio button, so both tap targets reach the
                // same listener.
                holder.radioButton.setChecked(true);
            }
        });

        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // i is the position captured when the row was bound.
                    setSelectedPosition(i);
                }
            }
        });
    }

    private void setSelectedPosition(int position) {
        if (lastSelected != position) {
            selectedPosition = position;
            // Only the old row is re-bound to uncheck; the tapped row already shows checked.
            notifyItemChanged(lastSelected);
            lastSelected = selectedPosition;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 生成默认的快捷方式
     *
     * @param items 指定的类型
     * @return 默认快捷方式
     */
    public static List<ShortcutItem> createDefaultItems(int[] items) {
        List<ShortcutItem> list = new ArrayList<>();
        // Values other than 1 and 2 are skipped; null or empty input gives types 1 and 2 in that
        // order.
        if (items != null && items.length > 0) {
            for (int item : items) {
                if (item == 1) {
                    list.add(new ShortcutItem(item, "设置为腾讯云小微"));
                } else if (item == 2) {
                    list.add(new ShortcutItem(item, "耳机默认设置"));
                }
            }
        } else {
            list.add(new ShortcutItem(1, "设置为腾讯云小微"));
            list.add(new ShortcutItem(2, "耳机默认设置"));
        }
        return list;
    }

    static class ShortcutViewHolder extends RecyclerView.ViewHolder {

        private ShortcutItem item;
        private int position;
        private RadioButton radioButton;
        private TextView titleView;
        private TextView contentView;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.shortcut_radiobutton);
            titleView = (TextView) itemView.findViewById(R.id.shortcut_title);
            contentView = (TextView) itemView.findViewById(R.id.shortcut_content);
        }

        public void bind(ShortcutItem item, int i, int selectedPosition) {
            this.item = item;
            this.position = i;
            titleView.setText(item.label);

            // Both states are set because a recycled holder keeps its previous checked state.
            if (i == selectedPosition) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            if (item.type == 1) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText("腾讯云小微助手，语音定义您的新生活");
            } else {
                // GONE hides the description, which a recycled type-1 holder would otherwise still
                // show.
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 快捷方式
     */
    public static class ShortcutItem {

        // 类型：1—语音助手；2—耳机默认设置
        public int type;
        /**
         * Shown as the row title.
         */
        public String label;

        public ShortcutItem(int type, String label) {
            this.type = type;
            this.label = label;
        }
    }
}
