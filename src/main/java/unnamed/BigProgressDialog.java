/*
 * Shows a full-width, undimmed progress dialog built from a layout holding a progress image and a
 * message text. The constructor inflates the view and takes the image's drawable as an Animatable.
 * onCreate installs and positions the window, and onStart and onStop start and stop that
 * drawable's animation. Dismissal always reports to DialogRegistry, even when the underlying
 * dismiss fails.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class BigProgressDialog extends Dialog {

    private int yOffset = 0;

    private int gravity = Gravity.TOP;

    private View contentView;

    private Animatable animatable;

    private LayoutInflater inflater;

    private ImageView progressImage = null;

    private TextView messageView;

    /**
     * The layout must contain id_progress_iv with a drawable that implements Animatable, or the
     * cast below throws. It must also contain id_progress_tv for setMessage.
     */
    public BigProgressDialog(Context context, int yOffset, int contentLayoutId, int gravity) {
        super(context, R.style.XiaoWeiDialog);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(contentLayoutId, null);
        progressImage = (ImageView)contentView.findViewById(R.id.id_progress_iv);
        messageView = (TextView)contentView.findViewById(R.id.id_progress_tv);
        this.yOffset = yOffset;
        this.gravity = gravity;
        animatable = (Animatable)progressImage.getDrawable();
    }

    public BigProgressDialog(Context context){
        this(context, 0);
    }

    /**
     * Uses the default layout, centered, with y added to the window's vertical position.
     */
    public BigProgressDialog(Context context, int y) {
        this(context, y, R.layout.xw_big_progress_dialog, Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setContentView(contentView);
        // Clearing FLAG_DIM_BEHIND leaves the content behind the dialog undimmed.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        // The offset is added to the existing y rather than replacing it, so yOffset 40 shifts the
        // window 40 pixels from the position its gravity gives.
        params.y += yOffset;
        dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        if (animatable.isRunning()) {
            animatable.stop();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        // The start is posted through the image view to run 50 ms later, not called directly here.
        progressImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatable.start();
            }
        }, 50);
        super.onStart();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception exception) {

        } finally {
            // Runs in finally, so the registry hears of the dismissal even when super.dismiss
            // throws and the exception is swallowed.
            DialogRegistry.onDialogDismissed(this);
        }
    }

    public void setMessage(String msg) {
        this.messageView.setText(msg);
    }

    public void setIconResource(int resId) {
        if (progressImage != null) {
            progressImage.setImageResource(resId);
        }
    }

}
