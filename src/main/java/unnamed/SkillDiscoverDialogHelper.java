/*
 * Drives one SkillDialog for an activity through a skill discovery flow. showDiscovering creates
 * the dialog on first use, shows it and sets a loading text. The no-network, success and failure
 * methods only change the dialog while it is showing, so before showDiscovering they do nothing.
 */
package unnamed;

import android.app.Activity;

import com.tencent.xiaowei.R;

public class SkillDiscoverDialogHelper {

    private Activity activity;

    public SkillDiscoverDialogHelper(Activity activity) {
        this.activity = activity;
    }

    private SkillDialog dialog;


    public void showDiscovering() {
        if (activity == null)
            return;

        if (dialog == null) {
            dialog = DialogFactory.createSkillDialog(activity);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // The loading text is set on every call, even when the dialog was already showing.
        dialog.showLoading(activity.getString(R.string.skill_discovering));
    }


    public void showNoNetwork() {
        if (activity == null)
            return;

        if (dialog != null && dialog.isShowing()) {
            dialog.showFailureBriefly(activity.getString(R.string.skill_discover_no_net));
        }
    }

    public void showDiscoverSuccess() {
        if (activity == null)
            return;

        if (dialog != null && dialog.isShowing()) {
            dialog.showSuccessThenDismiss(activity.getString(R.string.skill_discover_success), 1000L);
        }
    }

    public void showDiscoverFail() {
        if (activity == null)
            return;

        if (dialog != null && dialog.isShowing()) {
            dialog.showFailureBriefly(activity.getString(R.string.skill_discover_fail));
        }
    }
}
