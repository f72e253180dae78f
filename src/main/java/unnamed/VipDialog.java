/*
 * Shows a popup with a close button and a tappable text. Both close the dialog, and the text then
 * passes a click event to CommonApplication.reportDcStatistics and opens LinkAccountWebActivity
 * with a page address in the linkurl extra. setContentView must run first to bind the views and
 * attach these listeners. Dismissal always notifies DialogRegistry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

public class VipDialog extends Dialog {

    private ImageView dismissButton;
    private TextView textView;
    private Context context;
    private RelativeLayout rootLayout;
    private Handler handler;

    public VipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootLayout = (RelativeLayout)findViewById(R.id.vip_root_rl);
        dismissButton = (ImageView)findViewById(R.id.vip_dismiss_btn);
        textView = (TextView)findViewById(R.id.vip_text);
        handler = new Handler(Looper.getMainLooper());
        setupClickListeners();
    }

    private void setupClickListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the activity starts, and a failing dismiss does not
                // stop the launch.
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
                CommonApplication.reportDcStatistics("my_qqmusic", "click", null, null);
                Intent intent = new Intent(context, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", "https://vip.example/media/music-vip.html");
                context.startActivity(intent);
            }
        });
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

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // When the window state changes, a hint string is appended to the event's spoken text.
            event.getText().add(getContext().getString(R.string.content_desc_dialog_hint));
        }
        super.dispatchPopulateAccessibilityEvent(event);
        // The event is reported as a plain Dialog, and false is returned whatever super returned.
        event.setClassName(Dialog.class.getName());
        return false;

    }
}
