package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.activities.LauncherActivity;
import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.EchbuyEditView;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.factories.signs.NormalSign;
import cc.lansatro.echbuy.service.factories.signs.SignService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;
import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;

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

    /** The shop server's lock: while a test holds it, requests wait, as on a slow network. */
    public static Object serverLock() throws Exception {
        Field running = ShopServer.class.getDeclaredField("running");
        running.setAccessible(true);
        return running.get(null);
    }

    /** Starts LauncherActivity (with an optional link) and returns the activity it opens. */
    public static Activity launch(android.net.Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setData(link);
        return startLauncher(intent);
    }

    /** Starts LauncherActivity with the intent and returns the activity it opens. */
    public static Activity startLauncher(Intent intent) throws Exception {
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
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits until a shown text holds the part. */
    public static void waitForTextContaining(Activity activity, String part) throws Exception {
        waitUntil("a text holding \"" + part + "\"", () -> {
            for (String shown : visibleTexts(root(activity))) {
                if (shown.contains(part)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Clicks the shown view carrying the text (or its nearest clickable parent). */
    public static void click(Activity activity, String text) throws Exception {
        waitForText(activity, text);
        clickIn(root(activity), text);
    }

    /** Clicks the shown view carrying the text inside the scope (or its nearest clickable parent). */
    public static void clickIn(View scope, String text) {
        View view = findText(scope, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Presses the Back key (DOWN and UP) on the activity. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Opens the sliding menu and picks the row with the text. */
    public static void openMenuRow(Activity main, String row) throws Exception {
        ((MainPane) main).showMenu();
        clickListRow(main, row);
    }

    /** Picks (item click) the list row that shows the text. */
    public static void clickListRow(Activity activity, String text) throws Exception {
        View row = listRow(activity, text);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Waits for the text and returns the ListView row that shows it. */
    public static View listRow(Activity activity, String text) throws Exception {
        View row = waitForText(activity, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The view with the id in the view or in its nearest parent that holds one. */
    public static View viewNear(View view, int id) {
        while (view.findViewById(id) == null) {
            if (!(view.getParent() instanceof View)) {
                throw new AssertionError("no view " + id + " near " + view);
            }
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The edit box of the shown form row (EchbuyEditView) with the label, or null. */
    public static EditText formField(View scope, String label) {
        for (EchbuyEditView row : shownViews(scope, EchbuyEditView.class)) {
            if (label.equals(row.getItemNameText().getText().toString())) {
                return row.getEditText();
            }
        }
        return null;
    }

    /** Waits until a toast with the text has been shown. */
    public static void waitForToast(String text) throws Exception {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * The activity started the picker (a wheel and 確定) for a result: turns its wheel to the
     * position, taps 確定 and hands the result back.
     */
    public static void pickOnWheel(Activity from, Class<? extends Activity> pickerClass, int position) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(pickerClass.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(pickerClass, request.intent).setup().get();
        waitUntil("the picker's wheel", () -> {
            WheelView wheel = shown(root(picker), WheelView.class);
            wheel.setCurrentItem(position);
            return wheel.getCurrentItem() == position;
        });
        click(picker, "確定");
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the date field and sets the date (month from 0) in the date picker it opens. */
    public static void pickDate(View field, int year, int month, int day) throws Exception {
        field.performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills in the login screen's account and password, taps 登入 and waits for the sign-in. */
    public static void signInOnLoginScreen(Activity activity, String username, String password) throws Exception {
        waitForText(activity, "帳號");
        formField(root(activity), "帳號").setText(username);
        formField(root(activity), "密碼").setText(password);
        click(activity, "登入");
        waitUntil("sign-in", () -> EchBuyService.getInstance().isLogin());
    }

    /** Signs the app in as the login screen's normal sign-in does, without the screen. */
    public static void signInThroughService(String username, String password) throws Exception {
        SignService.getInstance().sign("login_normal", NormalSign.packing(username, password));
    }

    /** The shop server's response code to signing in with the account and password. */
    public static int signInCode(String username, String password) throws Exception {
        return request("POST", "sign-in/", "username=" + username + "&password=" + password, null).getResponseCode();
    }

    /** Sends a request to the shop server's API (path below api/1.0/), with the token and the form if not null. */
    public static HttpURLConnection request(String method, String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(EchBuyService.SERVER_URL + "api/1.0/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Token " + token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    /** The body of a request to the shop server's API that must succeed. */
    public static String api(String method, String path, String form, String token) throws Exception {
        HttpURLConnection connection = request(method, path, form, token);
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        if (code >= 300) {
            throw new AssertionError(method + " " + path + " -> " + code + " " + body);
        }
        return body;
    }

    /** GETs the path from the shop server's API as the app's signed-in user; the JSON answer. */
    public static JSONObject userApi(String path) throws Exception {
        return new JSONObject(api("GET", path, null, EchBuyService.getInstance().getCurrentUser().getAccess_token()));
    }

    /** Taps the sort label, turns the wheel to the position, OK; the result goes back to the list. */
    public static void sortBy(Activity main, String label, int position) throws Exception {
        click(main, label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        pickOnWheel(main, SortActivity.class, position);
    }

    /** Scrolls the shown list on to its end until it shows more than so many products (and settles). */
    public static void scrollForMore(final Activity main, final int shown) throws Exception {
        waitUntil("more than " + shown + " products", () -> {
            drag(shownProductList(root(main)));
            return productNames(main).size() > shown;
        });
        Thread.sleep(500);
        drag(shownProductList(root(main)));
    }

    /** A finger drawn up the list, as a user scrolls to its end. */
    private static void drag(AbsListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 800, 0));
        idle();
    }

    /** The names of the products the shown product list holds, in order. */
    public static List<String> productNames(Activity activity) {
        AbsListView list = shownProductList(root(activity));
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && i < products(list).getCount(); i++) {
            names.add(((BasicProductAdpter.BindData) products(list).getItem(i)).getSubTitle());
        }
        return names;
    }

    /** The shown list of products that lies on the screen, or null. */
    public static AbsListView shownProductList(View view) {
        for (AbsListView list : shownViews(view, AbsListView.class)) {
            int[] at = new int[2];
            list.getLocationOnScreen(at);
            if (products(list) != null && at[0] >= 0 && at[0] < list.getResources().getDisplayMetrics().widthPixels) {
                return list;
            }
        }
        return null;
    }

    private static BasicProductAdpter products(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof BasicProductAdpter ? (BasicProductAdpter) adapter : null;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown views of the type under the view (itself included), in layout order. */
    public static <T extends View> List<T> shownViews(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (!view.isShown()) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shownViews(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first shown view of the type under the view, or null. */
    public static <T extends View> T shown(View view, Class<T> type) {
        List<T> found = shownViews(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first shown view with the id under the view, or null. */
    public static View shown(View view, int id) {
        for (View found : shownViews(view, View.class)) {
            if (found.getId() == id) {
                return found;
            }
        }
        return null;
    }

    /** The first shown TextView carrying the text, or null. */
    public static View findText(View view, String text) {
        for (TextView found : shownViews(view, TextView.class)) {
            if (text.equals(found.getText().toString())) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every shown TextView, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView found : shownViews(view, TextView.class)) {
            if (found.getText().length() > 0) {
                texts.add(found.getText().toString());
            }
        }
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

    /**
     * Draws the activity's window into a PNG file (needs native graphics). Views are laid out
     * afresh and finished page animations dropped first, as a device's next frames would.
     */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = root(activity);
        refresh(root);
        root.requestLayout();
        idle();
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
