/*
 * An abstract BasePopup that lists three operations (add skill, create group, refresh list), each
 * with an icon and a label from resources, and slides in and out with translate animations. The
 * constructor looks up its views, fills the item list, then wires listeners. A tap on a list row
 * maps that item's OperaType to one of three abstract callbacks that the subclass supplies. The
 * finish button and a click on popupView both dismiss the popup. An inner BaseAdapter with a view
 * holder renders each row.
 */
package com.tencent.iot.view;

import android.animation.Animator;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasePopup;

public abstract class SmartHomePopup extends BasePopup {

    enum OperaType {
        ADD_SMART_HOME_SKILL, CREATE_GROUP, REFRESH_LIST
    }
    /**
     * The adapter keeps this same list reference rather than a copy, so items must be filled
     * before the adapter is created and its count checked.
     */
    private ArrayList<OperationItem> items = new ArrayList<>();
    private ListView listView;
    private OperationAdapter adapter;
    private TextView finishButton;

    public SmartHomePopup(Activity context) {
        super(context);
        // The views are looked up right after super(context), so the content from
        // getPopupLayout must already be in place by then.
        listView = (ListView) findViewById(R.id.id_popup_list);
        finishButton = (TextView) findViewById(R.id.id_finish);
        // loadOperations must run before setupListeners, because the adapter built there reads the
        // list's size immediately.
        loadOperations();
        setupListeners(context);
    }
    
    private void setupListeners(Context context) {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // popupView comes from BasePopup; a click on it closes the popup the same way the finish
        // button does.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        adapter = new OperationAdapter(context, items);
        listView.setAdapter(adapter);
        // With the three items loadOperations adds, this branch does not run. With eight rows of
        // 60 px, the height would become (int)(60 * 5.5) = 330 px: five full rows and half of the
        // sixth.
        if (adapter.getCount() > 5) {
            // Show every operation when there are at most 5. Otherwise
            // limit the list to 5.5 item heights and let the rest scroll.
            View item = adapter.getView(0, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so the row reports its
            // natural height. The cast on the next line requires the list's parent to be a
            // RelativeLayout.
            item.measure(0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
            params.height = (int) (item.getMeasuredHeight() * 5.5);
            listView.setLayoutParams(params);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OperationItem operation = adapter.getOperation(position);
                // Dispatch goes by each item's type, not its position, so reordering
                // loadOperations keeps every row wired to the right callback.
                switch (operation.type){
                    case ADD_SMART_HOME_SKILL:
                        onAddSkillClicked();
                        break;
                    case CREATE_GROUP:
                        onCreateGroupClicked();
                        break;
                    case REFRESH_LIST:
                        onRefreshClicked();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public abstract void onAddSkillClicked();

    public abstract void onCreateGroupClicked();

    public abstract void onRefreshClicked();

    /**
     * Clearing first means a repeated call rebuilds the three entries instead of appending
     * duplicates. Labels are read through the application context.
     */
    private void loadOperations() {
        items.clear();
        items.add(new OperationItem(R.drawable.add_smart_home_skill, CommonApplication.getAppContext().getResources().getString(R.string.add_smart_home_skill), OperaType.ADD_SMART_HOME_SKILL));
        items.add(new OperationItem(R.drawable.create_smart_group, CommonApplication.getAppContext().getResources().getString(R.string.create_smart_home_group), OperaType.CREATE_GROUP));
        items.add(new OperationItem(R.drawable.refresh_smart_list, CommonApplication.getAppContext().getResources().getString(R.string.refresh_smart_home_list), OperaType.REFRESH_LIST));
    }

    @Override
    public Animation createEnterAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.translate_up);
    }

    /**
     * Returns null for the Animator form, while createEnterAnimation supplies translate_up.
     * createExitAnimator likewise returns null beside translate_down.
     */
    @Override
    public Animator createEnterAnimator() {
        return null;
    }

    @Override
    public Animation createExitAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.translate_down);
    }

    @Override
    public Animator createExitAnimator() {
        return null;
    }

    @Override
    public View getContentView() {
        return this.getRootView();
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    /**
     * Supplies the layout that holds id_popup_list, id_finish and popup_anima, which the
     * constructor and getAnimaView look up.
     */
    @Override
    public View getPopupLayout() {
        return inflateView(R.layout.smart_home_popup_list);
    }

    /**
     * A plain holder for one row: an icon resource id, a label, and the OperaType used for
     * dispatch.
     */
    class OperationItem{

        public int iconRes;
        public String label;
        public OperaType type;

        public OperationItem(int iconRes, String label, OperaType oper) {
            this.iconRes = iconRes;
            this.label = label;
            this.type = oper;
        }
    }

    class OperationAdapter extends BaseAdapter{

        private List<OperationItem> items;
        private LayoutInflater inflater;

        public OperationAdapter(Context context, @NonNull List<OperationItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getOperation(i);
        }

        public OperationItem getOperation(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is given; otherwise it inflates a
         * row with attachToRoot false and caches the two child views in the tag. Label and icon
         * are rebound on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_smart_home_pop, viewGroup, false);
                holder.label = view.findViewById(R.id.id_smart_home_operation_tv);
                holder.icon = view.findViewById(R.id.id_smart_home_opera_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            OperationItem item = getOperation(position);
            holder.label.setText(item.label);
            holder.icon.setImageResource(item.iconRes);
            return view;
        }

        class ViewHolder {

            TextView label;
            ImageView icon;
        }
    }
}
