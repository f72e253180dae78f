/*
 * Shows a popup that lists devices, with a check mark on the selected one. Builder collects a copy
 * of the items and a selected uin, and build() creates the popup, which fills the ListView and
 * wires dismissal. Tapping a row moves the check and reports that row's uin to the listener
 * without closing the popup. The finish button or a tap on popupView closes it, and resource slide
 * animations drive entering and leaving.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

public class DevicePickerPopup extends BasePopup{
    private ListView listView;
    private DeviceListAdapter adapter;
    private TextView finishButton;
    private OnDeviceSelectedListener listener;
    /**
     * Redraws the rows after the shared item list or the selection changes. It does nothing when
     * the popup was built with no items, because no adapter exists then.
     */
    public void refreshAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Private, so instances come only from Builder.build().
     */
    private DevicePickerPopup(Activity context) {
        super(context);
    }
    /**
     * finishButton has to be looked up before bindClickListeners attaches its handler.
     */
    private DevicePickerPopup(Activity context, Builder builder){
        this(context);
        listView = (ListView) findViewById(R.id.id_popup_list);
        finishButton = (TextView) findViewById(R.id.id_finish);
        setupList(context, builder);
        bindClickListeners();
    }

    private void bindClickListeners() {
        finishButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on popupView also dismisses, so tapping that area closes the picker just like the
        // finish button.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupList(Activity context, Builder builder){
        // With no items the adapter stays null and the list is left empty.
        if(builder.getItems()==null || builder.getItems().size()==0){
            return;
        }
        List<DeviceItem> items = builder.getItems();
        adapter = new DeviceListAdapter(context, items,builder.getSelectedId());
        listView.setAdapter(adapter);
        // 限制列表高度
        if(adapter.getCount()>5){
            // Caps the list at 5.5 rows, measured from row 0, once there are more than five; the
            // half row shows that more can scroll. For example, a 96px row gives 528px.
            // measure(0,0) passes UNSPECIFIED specs to get the row's natural height. The cast
            // requires the list's parent to be a RelativeLayout.
            View item = adapter.getView(0, null, listView);
            item.measure(0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            lp.height = (int)(item.getMeasuredHeight() * 5.5);
            listView.setLayoutParams(lp);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is by uin, so items that share a uin are all checked together. The
                // popup stays open after a pick.
                DeviceItem item = adapter.getItemAt(position);
                adapter.setSelectedId(item.uin);
                adapter.notifyDataSetChanged();
                if(DevicePickerPopup.this.listener!= null){
                    listener.onDeviceSelected(item.uin);
                }
            }
        });
    }


    @Override
    protected Animation createEnterAnimation() {
        return AnimationUtils.loadAnimation(
                getContext(), R.anim.translate_up);
    }

    @Override
    protected Animation createExitAnimation() {
        return AnimationUtils
                .loadAnimation(getContext(), R.anim.translate_down);
    }

    @Override
    public Animator createEnterAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(popupView, "rotationX", 90, 0)
                        .setDuration(400),
                ObjectAnimator.ofFloat(popupView, "translationY", 250, 0)
                        .setDuration(400),
                ObjectAnimator.ofFloat(popupView, "alpha", 0, 1).setDuration(600)
        );
        return null;
    }

    @Override
    public View getContentView() {
        return getRootView();
    }

    @Override
    public View getPopupLayout() {
        return inflateView(R.layout.clock_dev_popup_list);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    public Animator createExitAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(popupView, "rotationX", 0, 90)
                        .setDuration(400),
                ObjectAnimator.ofFloat(popupView, "translationY", 0,
                        250).setDuration(400),
                ObjectAnimator.ofFloat(popupView, "alpha", 1, 0).setDuration(600)
        );
        return null;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnDeviceSelectedListener{
        void onDeviceSelected(long id);
    }

    /**
     * Adapter over the builder's own item list. selectedId is the uin whose checkbox is ticked and
     * starts as the builder's value.
     */
    class DeviceListAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<DeviceItem> items;
        private long selectedId;

        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
        }

        public DeviceListAdapter(Context context,
                                 @NonNull List<DeviceItem> items, long selectedId) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.selectedId = selectedId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public DeviceItem getItemAt(int position){
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because items carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row inflates item_clock_dev_pop and caches its child views
            // in a ViewHolder tag, while a reused row reads that holder back. The checkbox and
            // offline label are set on every bind, so a recycled row never keeps a previous item's
            // state.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_clock_dev_pop, parent, false);
                holder.nameView = convertView.findViewById(R.id.item_device_name);
                holder.offlineView = convertView.findViewById(R.id.id_dev_offline);
                holder.vipView = convertView.findViewById(R.id.id_dev_vip);
                holder.checkBox = convertView.findViewById(R.id.id_clock_dev_check);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceItem item = getItemAt(position);
            holder.nameView.setText(item.name);
            if(item.uin == selectedId){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            if(item.offline){
                holder.offlineView.setVisibility(View.VISIBLE);
            }else{
                holder.offlineView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder{
            public TextView nameView;
            TextView offlineView;
            TextView vipView;
            CheckBox checkBox;
        }
    }

    //提供公用的实体实例来传递参数
    public static class DeviceItem{
        /**
         * uin identifies the device for selection and for the listener. name is the shown label,
         * and offline controls the offline marker.
         */
        public int id;
        public String name;
        public boolean offline;
        public long uin;
    }

    //构建器
    public static class Builder{
        /**
         * selectedId defaults to 0, which matches no item unless one has uin 0.
         */
        private Activity activity;
        private long selectedId;
        private List<DeviceItem> items = new ArrayList<>();

        public Builder(Activity act){
            this.activity = act;
        }

        public long getSelectedId() {
            return selectedId;
        }

        /**
         * Copies the given list into the builder's own list, replacing earlier items. Later
         * changes to the caller's list don't reach the popup, and a null argument throws.
         */
        public Builder setItems(List<DeviceItem> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder setSelectedId(long selectedId) {
            this.selectedId = selectedId;
            return this;
        }

        public List<DeviceItem> getItems() {
            return items;
        }

        /**
         * The adapter is given the builder's list itself. Popups built from one builder therefore
         * share it, and a later setItems changes what they show after refreshAdapter.
         */
        public DevicePickerPopup build() {
            return new DevicePickerPopup(activity, this);
        }
    }
}
