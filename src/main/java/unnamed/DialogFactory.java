/*
 * Builds the app's dialogs, all on the qZoneInputDialog style and all set to ignore taps outside
 * them. The CommonDialog factories load a layout, fill in the title and message, and bind two
 * buttons. createDialog and createDialogWithClicks pass fixed cancel and ok string resources to
 * createDialogWithButtons. createCenteredDialog builds on createDialogWithTexts and then restyles
 * its message views. The skill, no-vip and loading factories only set a layout or the
 * outside-touch rule.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

/**
 * Dialog 构造工厂
 */
public class DialogFactory {
    public static CommonDialog createDialog(final Context context, final int iconResId) {
        // Title, message and both listeners are null. The cancel text therefore lands on the left
        // button and ok on the right, and neither has a listener.
        return createDialogWithButtons(context, iconResId, null, null, R.string.cancel, R.string.ok, null, null);
    }

    public static CommonDialog createDialogWithClicks(final Context context, final int iconResId,
        final String title, final String message, final DialogInterface.OnClickListener rightClickListener,
        final DialogInterface.OnClickListener leftClickListener) {
        return createDialogWithButtons(context, iconResId, title, message, R.string.cancel, R.string.ok, rightClickListener, leftClickListener);
    }

    /**
     * The parameter named rightBtnText labels the dialog's left button, which fires
     * leftBtnListener. leftBtnText labels the right button, which fires rightBtnListener. Callers
     * must match their arguments to this wiring.
     */
    public static CommonDialog createDialogWithButtons(final Context context, final int iconResId, final String title,
        final String message, final int rightBtnText, final int leftBtnText, final DialogInterface.OnClickListener rightBtnListener, final DialogInterface.OnClickListener leftBtnListener) {
        CommonDialog dialog = new CommonDialog(context,
            R.style.qZoneInputDialog);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setLeftButton(rightBtnText, leftBtnListener);
        dialog.setRightButton(leftBtnText, rightBtnListener);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static SkillDialog createSkillDialog(final Context context) {
        SkillDialog dialog = new SkillDialog(context,
                R.style.qZoneInputDialog);
        dialog.setContentView(R.layout.discover_new_skill_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static VipDialog createNoVipDialog(final Context context) {
        VipDialog dialog = new VipDialog(context,
                R.style.qZoneInputDialog);
        dialog.setContentView(R.layout.device_no_vip_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static BleFindDeviceDialog createLoadingDialog(final Context context) {
        BleFindDeviceDialog dialog = new BleFindDeviceDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    /**
     * Takes plain strings for the button labels and uses the custom_dialog_temp layout. Here
     * rightBtnText and rightBtnListener both go to the left button, and the left pair both go to
     * the right button.
     */
    public static CommonDialog createDialogWithTexts(final Context context, final int iconResId, final String title,
                                                     final String message, final String rightBtnText, final String leftBtnText,
                                                     final DialogInterface.OnClickListener rightBtnListener,
                                                     final DialogInterface.OnClickListener leftBtnListener) {
        CommonDialog dialog = new CommonDialog(context,
                R.style.qZoneInputDialog);
        dialog.setContentView(R.layout.custom_dialog_temp);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setLeftButton(rightBtnText, rightBtnListener);
        dialog.setRightButton(leftBtnText, leftBtnListener);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static CommonDialog createCenteredDialog(final Activity activity, final String message, final String rightBtnText, final String leftBtnText, final android.content.DialogInterface.OnClickListener rightBtnListener,
                                                    final android.content.DialogInterface.OnClickListener leftBtnListener) {
        // The message goes through unchanged and the title is null. The two text and listener
        // pairs keep the same left and right wiring as createDialogWithTexts.
        CommonDialog dialog = createDialogWithTexts(activity, 230, null, message, rightBtnText, leftBtnText, rightBtnListener, leftBtnListener);
        if (dialog != null) {
            //移除倒数秒显示
            TextView msg2 = (TextView) dialog.findViewById(R.id.dialogCountText);
            msg2.setVisibility(View.GONE);
            TextView msg = (TextView) dialog.findViewById(R.id.dialogText);
            // The message view gets new wrap-content layout params, centred, so it is assumed to
            // sit inside a LinearLayout in custom_dialog_temp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            msg.setLayoutParams(layoutParams);
            // Gives the message a minimum height of 35 dp, converted to pixels for this activity,
            // so a one-line message still fills a fixed band.
            msg.setMinHeight(DisplayUtils.dpToPx(activity, 35.0F));
            msg.setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    /**
     * Adds a third button from the qav_pstn_recharge_dialog layout, next to the two that are set
     * the same way as in createDialogWithTexts.
     */
    public static CommonDialog createQavRechargeDialog(final Context context, final String title, final String message,
                                                       final String rightBtnText, final android.content.DialogInterface.OnClickListener rightBtnListener,
                                                       final String leftBtnText, final android.content.DialogInterface.OnClickListener leftBtnListener,
                                                       final String dismissBtnText, final android.content.DialogInterface.OnClickListener dismissBtnListener) {
        final CommonDialog dialog = new CommonDialog(context,
                R.style.qZoneInputDialog);
        dialog.setContentView(R.layout.qav_pstn_recharge_dialog);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setLeftButton(rightBtnText, rightBtnListener);
        dialog.setRightButton(leftBtnText, leftBtnListener);
        dialog.setCanceledOnTouchOutside(false);

        TextView dismissBtn = (TextView) dialog.findViewById(R.id.dialogDismissBtn);
        dismissBtn.setText(dismissBtnText);
        // The click only calls dismissBtnListener with this dialog and which set to 0. It does not
        // dismiss the dialog itself, and dismissBtnListener must be non-null or the click throws.
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBtnListener.onClick(dialog, 0);
            }
        });
        return dialog;
    }
}
