/*
 * A configurable dialog whose title, message, two buttons and list rows are bound to views found
 * by id in setContentView. Each button setter either hides its button, or sets its text, an
 * accessibility description and a click handler. That handler calls the caller's listener with 0
 * for left or 1 for right and then dismisses the dialog. A BaseAdapter renders the items array,
 * shaping each row's background by position and routing row clicks through mapItemPosition.
 * Subclasses can change the row layout, remap positions and react to shown buttons through
 * protected hooks. Dismissal always notifies DialogRegistry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class CommonDialog extends Dialog {

    protected TextView titleView;
    protected TextView messageView;
    protected TextView countView;
    protected TextView leftButton;
    protected TextView rightButton;
    public ImageView framePreviewImage;
    View previewFrame;
    TextView previewImageLabel;
    TextView dummyPreviewImage;
    TextView editPicTag;
    TextView checkText;
    ProgressBar progressBar;
    CheckBox tosCheckBox;
    ListView listView;
    String[] items;
    DialogInterface.OnClickListener itemClickListener;
    LayoutInflater inflater;
    protected LinearLayout bodyLayout;
    
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters below dereference the views found here, so this must run first. Its layout needs
     * at least dialogLeftBtn and dialogRightBtn, or the hiding lines throw. Views such as the list
     * simply stay null when the layout lacks them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleView = (TextView) findViewById(R.id.dialogTitle);
        messageView = (TextView) findViewById(R.id.dialogText);
        countView = (TextView) findViewById(R.id.dialogCountText);
        dummyPreviewImage = (TextView) findViewById(R.id.dummyfirstpreviewImage);
        previewImageLabel = (TextView) findViewById(R.id.previewImage);
        framePreviewImage = (ImageView) findViewById(R.id.frame_preview_image);
        previewFrame = (View) findViewById(R.id.frame_preview);
        leftButton = (TextView) findViewById(R.id.dialogLeftBtn);
        rightButton = (TextView) findViewById(R.id.dialogRightBtn);
        editPicTag = (TextView) findViewById(R.id.dialogEditPicTag);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
        // Both buttons start hidden; only a setter given a non-null listener shows one.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
        tosCheckBox = (CheckBox) findViewById(R.id.tos_check);
        checkText = (TextView) findViewById(R.id.txt_check);
        listView = (ListView)findViewById(R.id.list);
        // Over-scroll is turned off only when the layout has a list and the platform is
        // Gingerbread or later, where setOverScrollMode exists.
        if (listView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * A null title hides the title view, while any other string, even an empty one, is shown. The
     * title also becomes the message view's content description, which a later setMessage with
     * text overwrites.
     */
    public CommonDialog setTitleText(String title) {
        if (title != null) {
            titleView.setText(title);
            messageView.setContentDescription(title);
            titleView.setVisibility(View.VISIBLE);
            if (items != null) {
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        messageView.setContentDescription(getContext().getString(titleId));
        titleView.setVisibility(View.VISIBLE);
    }

    public CommonDialog setMessage(CharSequence msg) {
        // Null or empty text hides the message view instead of showing a blank line.
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setContentDescription(msg);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * A null listener hides the button and leaves its text and any earlier click handler in place.
     * A non-null listener shows the button, with the text plus a button suffix as its content
     * description.
     */
    public CommonDialog setLeftButton(String text, android.content.DialogInterface.OnClickListener     listener) {
        if (listener == null) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(text);
            leftButton.setContentDescription(text + getContext().getString(com.tencent.iot.R.string.content_desc_button));
            leftButton.setVisibility(View.VISIBLE);
            final android.content.DialogInterface.OnClickListener clickListener = listener;
            this.leftButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The listener runs before the dialog is dismissed, so it can still read
                        // the dialog's views; which is 0 for the left button.
                        clickListener.onClick(CommonDialog.this, 0);
                    }
                    // Any exception from dismiss is swallowed, so a button click never propagates
                    // it.
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception exception) {

                    }
                }

            });
            // Lets subclasses react once a button becomes visible; it is not called when a button
            // is hidden.
            onButtonsChanged();
        }
        return this;
    }

    public CommonDialog setRightButton(String text, android.content.DialogInterface.OnClickListener listener) {
        if (listener == null)
            rightButton.setVisibility(View.GONE);
        else {
            rightButton.setText(text);
            rightButton.setContentDescription(text + getContext().getString(com.tencent.iot.R.string.content_desc_button));
            rightButton.setVisibility(View.VISIBLE);
            final android.content.DialogInterface.OnClickListener clickListener = listener;
            rightButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    if (clickListener != null) {
                        // Right-button clicks report which as 1, then dismiss the same way as the
                        // left button.
                        clickListener.onClick(CommonDialog.this, 1);
                    }
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception exception) {

                    }
                }
            });
            onButtonsChanged();
        }
        return this;
    }

    /**
     * Same as the string overload, but resolves the text and its description from a string
     * resource id.
     */
    public CommonDialog setLeftButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        if (listener == null) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(textId);
            leftButton.setContentDescription(getContext().getString(textId) + getContext().getString(com.tencent.iot.R.string.content_desc_button));
            leftButton.setVisibility(View.VISIBLE);
            final android.content.DialogInterface.OnClickListener clickListener = listener;
            leftButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(CommonDialog.this, 0);
                    }
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception exception) {

                    }
                }

            });
            onButtonsChanged();
        }
        return this;
    }

    public CommonDialog setRightButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        if (listener == null)
            rightButton.setVisibility(View.GONE);
        else {
            rightButton.setText(textId);
            // Here the content description is the resolved text alone, without the button suffix.
            rightButton.setContentDescription(getContext().getString(textId));
            rightButton.setVisibility(View.VISIBLE);
            final android.content.DialogInterface.OnClickListener clickListener = listener;
            rightButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(CommonDialog.this, 1);
                    }
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception exception) {

                    }
                }
            });
            onButtonsChanged();
        }
        return this;
    }

    /**
     * Stored as the row's tag, so getView finds the text view once per inflated row and can
     * restore its original background for middle rows.
     */
    class ItemViewHolder {
        TextView textView;
        Drawable defaultBackground;

        private ItemViewHolder() {}
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception exception) {

        } finally {
            // Runs in finally, so the registry is told even when super.dismiss throws.
            DialogRegistry.onDialogDismissed(this);
        }
    }

    /**
     * Each row gets its own listener holding the raw adapter position.
     */
    class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With no itemClickListener set, a row click does nothing and the dialog stays open.
            if (itemClickListener != null) {
                // The listener receives the mapped position; with the default mapItemPosition,
                // tapping row 2 reports 2.
                itemClickListener.onClick(CommonDialog.this, mapItemPosition(position));
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
            }
        }
    }

    protected int getItemLayoutId() {
        return R.layout.custom_dialog_list_item;
    }
    
    /**
     * Returns the row position unchanged by default; subclasses can override it to change the
     * value passed to itemClickListener.
     */
    protected int mapItemPosition(int raw) {
        return raw;
    }
    
    /**
     * Empty hook, called after either button is shown.
     */
    protected void onButtonsChanged() {}

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        // When the window state changes, a hint string is appended to the event's spoken text.
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().add(getContext().getString(R.string.content_desc_dialog_hint));
        }
        super.dispatchPopulateAccessibilityEvent(event);
        // The event is reported as a plain Dialog, and false is returned whatever super returned.
        event.setClassName(Dialog.class.getName());
        return false;

    }

    /**
     * Renders the items array and reports zero rows while items is null. getItem and getItemId
     * carry no data, so rows are told apart only by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (items != null) {
                return items.length;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is created on first use and kept in the shared field.
            if (inflater == null) {
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A row is inflated only when no recycled view is offered; its holder keeps the text
            // view's original background.
            if (convertView == null) {
                convertView = inflater.inflate(getItemLayoutId(), null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.item_text);
                if (holder.textView != null) {
                    holder.defaultBackground = holder.textView.getBackground();
                }
                convertView.setTag(holder);
            }

            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            if (holder.textView != null) {
                holder.textView.setText(items[position]);
                holder.textView.setOnClickListener(new ItemClickListener(position));
                // Padding is read before the background changes, because setting a background
                // drawable can reset it, and is put back afterwards.
                int paddingTop = holder.textView.getPaddingTop();
                int paddingLeft = holder.textView.getPaddingLeft();
                int paddingRight = holder.textView.getPaddingRight();
                int paddingBottom = holder.textView.getPaddingBottom();
                // With three items, row 0 gets the top-rounded background, row 2 the
                // bottom-rounded one and row 1 its saved original; a single item gets the fully
                // rounded one.
                if (items.length == 1) { // 只有一个Item，则background为absolute round background
                    holder.textView.setBackgroundResource(R.drawable.custom_dialog_list_item_single_bg_selector);
                } else {
                    if (position == 0) { // 如果是第一个item，则top被加上round corner
                        // 设置background为top round background
                        holder.textView.setBackgroundResource(R.drawable.custom_dialog_list_item_up_bg_selector);
                    } else if (position == (items.length - 1)) {// 如果是最后一个item，则bottom被加上round corner
                        // 设置background为bottom round background
                        holder.textView.setBackgroundResource(R.drawable.custom_dialog_list_item_down_bg_selector);
                    } else {
                        // A recycled view may still carry a rounded background from an earlier
                        // position, so middle rows restore the saved one explicitly.
                        holder.textView.setBackgroundDrawable(holder.defaultBackground);
                    }
                }
                holder.textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            return convertView;
        }
    };

}
