package unnamed;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open dialogs: register when shown, onDialogDismissed when closed.
 */
public class DialogRegistry {
    private static final List<Dialog> dialogs = new ArrayList<>();

    public static synchronized void register(Dialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public static synchronized void onDialogDismissed(Dialog dialog) {
        dialogs.remove(dialog);
    }
}
