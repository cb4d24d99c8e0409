package cc.lansatro.echbuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.lansatro.echbuy.activities.LauncherActivity;
import cc.lansatro.echbuy.service.EchBuyService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Drives the app under Robolectric as a user would: the shop-server replacement on 127.0.0.1,
 * LauncherActivity started as the launcher does, the next activity followed, the screen read.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts a freshly seeded shop server and points the app at it. */
    public static void startServer() throws Exception {
        EchBuyService.SERVER_URL = ShopServer.start();
    }

    /** Starts LauncherActivity (with an optional link) and returns the activity it opens. */
    public static Activity launch(android.net.Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setData(link);
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        waitUntil("the splash to open the next screen", new Callable<Boolean>() {
            public Boolean call() {
                return launcher.isFinishing();
            }
        });
        return follow(launcher);
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the main looper and waits for background work until the condition holds (20 s at most). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a shown view carries the text. */
    public static View waitForText(final Activity activity, final String text) throws Exception {
        waitUntil("\"" + text + "\" on screen", new Callable<Boolean>() {
            public Boolean call() {
                return findText(root(activity), text) != null;
            }
        });
        return findText(root(activity), text);
    }

    /** Clicks the shown view carrying the text (or its nearest clickable parent). */
    public static void click(Activity activity, String text) throws Exception {
        View view = waitForText(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every shown TextView, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void refresh(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                refresh(group.getChildAt(i));
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file (needs native graphics). Views are laid out
     * afresh and finished page animations dropped first, as a device's next frames would.
     */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = root(activity);
        refresh(root);
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
