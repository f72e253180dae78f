/*
 * Dialog shown when a BLE scan finds a device, with the device name, an image loaded from a URL, a
 * bind button and a close icon. The constructor inflates the layout and caches the views.
 * setDeviceInfo fills them and wires the bind button. Every dismissal path goes through the
 * overridden dismiss, which always notifies DialogRegistry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.xiaowei.R;

import java.util.List;

/**
 * 蓝牙扫描到合法的设备后弹出的提示框
 */

public class BleFindDeviceDialog extends Dialog {

    private Context context;

    private ImageView imageView;

    private TextView nameView;

    private Button bindButton;

    private ImageView dismissButton;

    public BleFindDeviceDialog(Context context) {
        this(context, R.style.qZoneInputDialog);
    }

    /**
     * setContentView must run before the findViewById calls, or they would find no views.
     */
    public BleFindDeviceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.setContentView(R.layout.add_device_find_ble_dialog);
        nameView = (TextView) this.findViewById(R.id.add_device_name);
        imageView = (ImageView) this.findViewById(R.id.add_device_img);
        bindButton = (Button) this.findViewById(R.id.add_device_bind);
        dismissButton = (ImageView)this.findViewById(R.id.add_device_dismiss_btn);
        setupDismissButton();
    }

    /**
     * Picasso loads the image asynchronously, so the image may appear after the dialog is shown.
     * The listener must be non-null, because it is called without a check.
     */
    public void setDeviceInfo(String name, String imageUrl, final View.OnClickListener onClickListener) {
        nameView.setText(name);
        Picasso.with(context).load(imageUrl).into(imageView);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog is dismissed before the caller's listener runs, so the listener
                    // sees it already closed; any exception from dismissing is swallowed.
                    if (BleFindDeviceDialog.this.isShowing()) BleFindDeviceDialog.this.dismiss();
                } catch (Exception e) {
                }
                onClickListener.onClick(view);
            }
        });
    }

    private void setupDismissButton() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (BleFindDeviceDialog.this.isShowing()) BleFindDeviceDialog.this.dismiss();
                } catch (Exception e) {
                    
                }
            }
        });
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        } finally {
            DialogRegistry.onDialogDismissed(BleFindDeviceDialog.this);
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Only when the window state changes is the hint string added to the event text, ahead of
        // the text that super adds.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            List<CharSequence> text = event.getText();
            String dialogHint = this.getContext().getString(R.string.content_desc_dialog_hint);
            text.add(dialogHint);
        }
        super.dispatchPopulateAccessibilityEvent(event);
        // The class name is set after super fills the event, so it overrides whatever super put
        // there.
        event.setClassName(Dialog.class.getName());
        return false;
    }
}
