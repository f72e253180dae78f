/*
 * Shows a full-width progress dialog, top-aligned by default, built from a layout with a message
 * text, a tips image and a progress image whose drawable is animated. Construction inflates the
 * layout and captures that drawable, and onCreate installs and positions the window. The start and
 * stop callbacks drive the animation through one shared Runnable. A back press closes the dialog
 * as usual and then notifies an optional listener, and dismissal always notifies DialogRegistry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class TipsProgressDialog extends Dialog {

    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private ImageView tipsImage = null;

	public interface BackPressListener {
		public void onBack();
	}

	private Animatable animatable;
	/**
	 * A single instance is kept so that onStop can cancel exactly the start that onStart posted.
	 */
	private final Runnable startAnimation = new Runnable() {
		@Override
		public void run() {
			animatable.start();
		}
	};
    private ImageView progressImage = null;
	private int yOffset = 0;
	private int gravity = Gravity.TOP;
	private TextView messageView;
	private float density;
	String message;
	private BackPressListener backPressListener;

	public TipsProgressDialog(Context context) {
		this(context, 0);
	}

	public TipsProgressDialog(Context context, int y) {
		this(context, y, R.layout.qq_progress_dialog, Gravity.TOP);
	}

	/**
	 * The layout's tipsprogerss_show image must hold an Animatable drawable, or the cast below
	 * throws.
	 */
	public TipsProgressDialog(Context context,  int y, int contentLayoutId,
			int gravity) {
		super(context, R.style.qZoneInputDialog);
        this.context = context;
		inflater = LayoutInflater.from(context);
		density = this.context.getResources().getDisplayMetrics().density;
		contentView = inflater.inflate(contentLayoutId, null);
		messageView = (TextView) contentView.findViewById(R.id.msgTextView);
		this.yOffset = y;
		this.gravity = gravity;
		tipsImage = (ImageView) this.contentView.findViewById(R.id.tipsimage_show);
		progressImage = (ImageView) this.contentView.findViewById(R.id.tipsprogerss_show);
        animatable = (Animatable) progressImage.getDrawable();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		dialogWindow.setContentView(contentView);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = gravity;
		// y is added to the window's current offset; with the default TOP gravity and y 100, the
		// window sits 100 pixels lower.
		params.y += yOffset;
		dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStop() {
		progressImage.removeCallbacks(startAnimation);
		if (animatable.isRunning()) {
			animatable.stop();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
			// The animation starts 50 ms after onStart, posted through the image view. onStop
			// cancels a pending start and stops the animation while it is running.
			progressImage.postDelayed(startAnimation, 50);
		super.onStart();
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
        // With no message, normal accessibility population runs; with a non-empty message, the
        // event is reported as handled and nothing is added to it.
        if (TextUtils.isEmpty(message)) {
            return super.dispatchPopulateAccessibilityEvent(event);
        } else {
            return true;
        }
    }

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and only then is the listener notified.
		super.onBackPressed();
		if (backPressListener != null) {
			backPressListener.onBack();
		}
	}

}
