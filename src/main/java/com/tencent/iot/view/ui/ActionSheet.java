/*
 * A bottom action menu run as a Fragment. onCreateView builds a dimmed backdrop and a button panel
 * in code and adds them straight to the activity's decor view, and onDestroyView removes them
 * again. The Builder writes the sheet's fields before show. A click dismisses the sheet through
 * the back stack and reports the item's index at once; the listener hears the dismissal later,
 * when the view is destroyed, with isCancel telling whether an item was chosen.
 */
package com.tencent.iot.view.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的操作菜单(Fragment)。其他按钮的下标从0开始；tipIndex处为提示行，warningStyle时最后一个按钮为红色。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
    private static final String TAG = "actionSheet";
    /**
     * Id of the cancel button. Item i gets id CANCEL_ID + i + 1, so onClick recovers i as id -
     * CANCEL_ID - 1; for example, id 103 gives index 2.
     */
    private static final int CANCEL_ID = 100;
    /**
     * Id of the backdrop. Item ids start at 101, so it cannot clash with them.
     */
    private static final int BG_VIEW_ID = 10;

    private String cancelTitle;
    private String[] otherTitles;
    private boolean tipClickable = true;
    private boolean warningStyle;
    private int tipIndex = -1;
    private boolean cancelableOnTouchOutside = true;
    private ActionSheetListener listener;
    /**
     * Starts true so the first show goes through. It then blocks a second show while the sheet is
     * up, and a second dismiss after it is gone.
     */
    private boolean dismissed = true;
    /**
     * Stays true unless an item is clicked, and is passed to onActionSheetDismiss.
     */
    private boolean isCancel = true;
    private ViewGroup group;
    /**
     * The decor view and the overlay frame are kept so onDestroyView can detach the overlay.
     */
    private View root;

    public interface ActionSheetListener {
        void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancel);

        void onActionSheetItemClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        // Does nothing while the sheet is already shown, or when the manager is destroyed.
        if (!dismissed || manager.isDestroyed()) {
            return;
        }
        dismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Putting the add on the back stack lets Back pop the fragment. That destroys its view and
        // so reports a cancel-style dismissal.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // If the fragment is no longer attached, only the flag changes.
        if (getFragmentManager() != null) {
            // Pops the transaction that show added. The explicit remove below also takes the
            // fragment out.
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        float d = activity.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(activity);
        View bg = new View(activity);
        // Black at alpha 136 of 255 (about 53%) dims the screen behind the panel.
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setId(BG_VIEW_ID);
        bg.setOnClickListener(this);
        frame.addView(bg, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * d);
        panel.setPadding(pad, pad, pad, pad);
        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++) {
                TextView item = makeButton(activity, otherTitles[i], d);
                item.setId(CANCEL_ID + i + 1);
                // The tip row is grey and smaller. It is clickable only if tipClickable is set,
                // and then it reports its index like any other item.
                if (i == tipIndex) {
                    item.setTextColor(Color.GRAY);
                    item.setTextSize(13);
                    if (tipClickable) item.setOnClickListener(this);
                } else {
                    item.setOnClickListener(this);
                    // The warning color applies only to the last item, and only when that item is
                    // not the tip row.
                    if (warningStyle && i == otherTitles.length - 1) item.setTextColor(Color.RED);
                }
                panel.addView(item, new LinearLayout.LayoutParams(-1, (int) (50 * d)));
            }
        }
        TextView cancel = makeButton(activity, cancelTitle, d);
        cancel.setId(CANCEL_ID);
        cancel.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, (int) (50 * d));
        lp.topMargin = pad;
        panel.addView(cancel, lp);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel spans the width and sits at
        // the bottom.
        frame.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        group = (ViewGroup) activity.getWindow().getDecorView();
        root = frame;
        // The overlay covers the whole window rather than the fragment's container, which is why
        // onDestroyView has to remove it by hand.
        group.addView(root);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private TextView makeButton(Context context, String text, float d) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(0xFF333333);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * d);
        tv.setBackground(bg);
        return tv;
    }

    /**
     * Runs for any way the fragment goes away, whether through dismiss or Back, so the overlay is
     * always removed and the dismiss callback fires once per view.
     */
    @Override
    public void onDestroyView() {
        if (group != null && root != null) {
            group.removeView(root);
        }
        if (listener != null) {
            listener.onActionSheetDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BG_VIEW_ID && !cancelableOnTouchOutside) {
            return;
        }
        // Fragment transactions are carried out later, so onDestroyView, and with it the dismiss
        // callback, runs after isCancel has been set to false below.
        dismiss();
        if (v.getId() != CANCEL_ID && v.getId() != BG_VIEW_ID) {
            if (listener != null) {
                // Converts the view id back to the item index; the tip row counts as an item.
                listener.onActionSheetItemClick(this, v.getId() - CANCEL_ID - 1);
            }
            isCancel = false;
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * Each builder owns one new sheet, and every setter writes straight into its fields.
         */
        private final ActionSheet sheet = new ActionSheet();

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setTipClickable(boolean clickable) {
            sheet.tipClickable = clickable;
            return this;
        }

        public Builder setWarningStyle(boolean warning) {
            sheet.warningStyle = warning;
            return this;
        }

        public Builder setTipIndex(int index) {
            sheet.tipIndex = index;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        /**
         * Shows the sheet under the fixed tag "actionSheet" and returns it so the caller can
         * dismiss it later.
         */
        public ActionSheet show() {
            sheet.show(fragmentManager, TAG);
            return sheet;
        }
    }
}
