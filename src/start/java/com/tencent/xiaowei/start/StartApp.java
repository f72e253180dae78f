/*
 * Boots the app under Robolectric against local servers and an in-process virtual-speaker service,
 * then drives it as a user would. It opens a starting screen from an Intent built from system
 * properties. It keeps a stack of open Activities in step with the shadow application: follow
 * opens each newly started Activity and pops finished ones, delivering results to the screens that
 * asked for them. Taps from -Dtaps are matched by id name or text, in the latest dialog first, and
 * each tap is followed by a short wait. Each opened screen is rendered to a PNG, and the final one
 * is also printed as text.
 */
package com.tencent.xiaowei.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.device.shadows.DeviceSetupServer;
import com.tencent.device.shadows.FirmwareServer;
import com.tencent.standin.AppServer;
import com.tencent.standin.MusicAppService;
import com.tencent.standin.QQGraphServer;
import com.tencent.standin.WeChatTokenServer;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: the Application's onCreate, then the launcher screen (or the
 * screen named by -Dscreen=, with -Dextras=key=value,...), following the screens it opens. It prints
 * what the last screen shows and saves a PNG of each screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WeChatTokenServer.start(); // the backend's WeChat token exchange, on this machine
        QQGraphServer.start(); // QQ's profile API (WeChat's profile and refresh come with its token exchange)
        AppServer.start(); // the app's backend: smart home, hot skills, config
        DeviceSetupServer.start(); // a device's set-up server on its hotspot
        FirmwareServer.start(); // the products' firmware packages on ota.example
        // The virtual-speaker process answers the app's bindService with its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        MusicAppService.install(RuntimeEnvironment.getApplication()); // the music app and its API service
        // The property holds a fully qualified Activity class name, resolved later by
        // Class.forName in open.
        String screen = System.getProperty("screen", "com.tencent.iot.activities.WelcomeActivity");
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen));
        String extras = System.getProperty("extras", "");
        // An empty property splits to one empty string, which has no '=' and is skipped, as is any
        // pair without one; split with limit 2 keeps any later '=' inside the value.
        for (String pair : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                if (kv[0].endsWith(":int")) { // key:int=3 for a screen that reads an int
                    // The 4-character suffix is cut off: count:int=3 puts int 3 under count.
                    intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
                } else if (kv[0].endsWith(":str")) { // key:str=6001005 for a screen that reads digits as a string
                    intent.putExtra(kv[0].substring(0, kv[0].length() - 4), kv[1]);
                } else if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else if (kv[1].matches("-?\\d+")) {
                    // Bare digits become a long: id=42 puts 42L, which getIntExtra does not
                    // return, hence the :int suffix.
                    intent.putExtra(kv[0], Long.parseLong(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        List<Activity> shown = new ArrayList<>(); // the screens opened and not finished, last on top
        shown.add(open(intent));
        follow(shown);
        // -Dtaps=同意,is_read_cb,btn_goto_qq_bind: taps each view, by its id name or its text, on the screen then on top
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // Each tap acts on the screen on top at that moment, after earlier taps have been
            // followed.
            Activity top = shown.get(shown.size() - 1);
            System.out.println("=== tap " + tap);
            if (tap.equals("back")) { // the back key, on the screen on top
                top.onBackPressed();
            } else {
                View view = null;
                // Up to 40 tries 50 ms apart, about two seconds; the first try runs without
                // waiting.
                for (int i = 0; i < 40 && view == null; i++) { // waits for the view to show
                    if (i > 0) {
                        Thread.sleep(50);
                        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    }
                    Dialog dialog = ShadowDialog.getLatestDialog(); // a dialog shown over the screen comes first
                    view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), tap) : null;
                    view = view != null ? view : find(top.getWindow().getDecorView(), tap);
                }
                // A match that is not clickable, such as a label inside a row, is replaced by its
                // nearest clickable ancestor so the click reaches the view that handles it.
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    System.out.println("=== no view " + tap + " on " + top.getClass().getName());
                    // A view that cannot be found ends all remaining taps; the current screen is
                    // still saved and reported below.
                    break;
                }
                view.performClick();
            }
            // Waits up to about two seconds for the tap to take effect: the top screen finishing
            // or a new screen being started. peek leaves the Intent in place for follow to
            // consume.
            for (int i = 0; i < 40 && !top.isFinishing()
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50); // the stand-ins answer from their own threads
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            follow(shown);
        }
        Activity last = shown.get(shown.size() - 1);
        // Up to 1200 rounds of a 5 ms sleep and 50 ms of looper time, ending early once the last
        // screen finishes.
        for (int i = 0; i < 1200 && !last.isFinishing(); i++) {
            Thread.sleep(5); // the last screen's answers from the stand-ins, until it finishes
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Followed again so a screen that finished during the wait is popped and the one beneath
        // it is reported.
        follow(shown);
        Activity activity = shown.get(shown.size() - 1);
        save(activity);
        System.out.println("=== screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Maps each screen opened for a result to its request Intent, so the result can be delivered
     * to the screen beneath once it finishes.
     */
    private final Map<Activity, Intent> forResults = new HashMap<>();

    /** Opens the screens started meanwhile, and goes back under the screens that finished. */
    private void follow(List<Activity> shown) throws Exception {
        // At most five started screens per call, which bounds a chain of screens that each start
        // another.
        for (int hops = 0; hops < 5; hops++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            // Read from the current top before opening, since a for-result request is recorded on
            // the screen that made it.
            ShadowActivity.IntentForResult forResult = shadowOf(shown.get(shown.size() - 1)).getNextStartedActivityForResult();
            Activity opened = open(next);
            if (forResult != null) {
                forResults.put(opened, forResult.intent);
            }
            shown.add(opened);
        }
        // The bottom screen is never popped, so shown keeps at least one entry for the
        // shown.get(size - 1) calls.
        while (shown.size() > 1 && shown.get(shown.size() - 1).isFinishing()) {
            Activity done = shown.remove(shown.size() - 1);
            if (forResults.containsKey(done)) { // the screen beneath gets the answer it asked for
                shadowOf(shown.get(shown.size() - 1)).receiveResult(forResults.get(done),
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                ShadowLooper.idleMainLooper();
            }
            // The uncovered screen may start others once it has its result, so following starts
            // over.
            follow(shown);
        }
    }

    private View find(View view, String tap) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only views with a positive id are matched by name, and text must match exactly, so OK
        // does not match OK!. The search is depth-first, the first match wins, and hidden subtrees
        // are skipped.
        if (view.getId() > 0 && tap.equals(idName(view))
                || view instanceof TextView && tap.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tap);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, returning the first view of the type, the root included; unlike the tap search,
     * this one also looks inside views that are not visible.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry makes getResourceEntryName throw, and the null returned
            // then matches no tap.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Activity open(Intent intent) throws Exception {
        System.out.println("=== opening " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate and resume and makes the window visible; idling
        // then runs what those steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getWebViewClient() != null) {
            // Robolectric's WebView loads no page: its client hears that the page has loaded.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            ShadowLooper.idleMainLooper();
        }
        // Each screen is captured when it opens. The file is named by the simple class name, so a
        // later save of the same class, such as the final screen, overwrites it.
        save(activity);
        return activity;
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at a fixed 1080 by 1920 pixels, so every capture has the same size
        // whatever display is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof CompoundButton ? "[check " + ((CompoundButton) view).isChecked() + "] "
                    : view instanceof Button || view.isClickable() ? "[button] " : "";
            System.out.println(kind + ((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            System.out.println("[button] " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A clickable container with an id is listed as a button heading, with its children
            // printed beneath it.
            if (group.isClickable() && group.getId() != View.NO_ID) {
                System.out.println("[button] " + group.getResources().getResourceEntryName(group.getId()) + ":");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
