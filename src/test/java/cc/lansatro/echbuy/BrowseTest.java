package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.ImagePager;
import cc.lansatro.echbuy.service.EchBuyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;
import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;

/**
 * Categories tab → sub-categories → product list (paging, view style, sort wheel) → product
 * detail and back; then the news tab's recommended category and product lead to the same screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void browseSortAndOpenProducts() throws Exception {
        AppDriver.startServer();
        // Three more trousers make 褲裝 six products: two pages of the list's five.
        ShopServer.copyProduct("4", 15, "直筒工作褲", 1190);
        ShopServer.copyProduct("5", 16, "運動棉褲", 350);
        ShopServer.copyProduct("4", 17, "燈芯絨長褲", 1090);
        final Activity main = AppDriver.launch(null);
        AppDriver.waitForText(main, "純棉素面圓領T恤");

        AppDriver.click(main, "商品分類");
        AppDriver.click(main, "服飾");
        AppDriver.waitForText(main, "褲裝");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("服飾", "上衣", "褲裝")));
        AppDriver.click(main, "褲裝");
        AppDriver.waitForText(main, "彈性修身牛仔褲");
        AppDriver.waitForText(main, "褲裝");
        assertEquals(Arrays.asList("彈性修身牛仔褲", "休閒棉質短褲", "寬版西裝褲", "直筒工作褲", "運動棉褲"), names(main));
        AppDriver.waitForText(main, "NT$ 990");

        // View style: the thumbnail list with lines replaces the big list.
        AbsListView big = shownList(AppDriver.root(main));
        shown(AppDriver.root(main), R.id.range3).performClick();
        assertTrue(big.getVisibility() != View.VISIBLE && shownList(AppDriver.root(main)) != big);

        // Sort wheel: 價格遞增 reloads the list cheapest first and is remembered.
        sortBy(main, "新品排序", 1);
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitUntil("the sorted list", () -> names(main).indexOf("運動棉褲") == 0);
        assertEquals(Arrays.asList("運動棉褲", "休閒棉質短褲", "寬版西裝褲", "彈性修身牛仔褲", "燈芯絨長褲"), names(main));
        assertEquals(1, EchBuyService.getInstance().getLastOrdering());

        // Product detail, and back to the list.
        AppDriver.click(main, "休閒棉質短褲");
        AppDriver.waitForText(main, "商品介紹");
        List<String> detail = AppDriver.visibleTexts(AppDriver.root(main));
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("休閒棉質短褲", "NT$ 450", "現貨＋預購",
                "商品編號", "CL-2002", "材質", "純棉")));
        assertTrue(detail.toString(), !detail.contains("商品分類"));
        List<View> views = new ArrayList<View>();
        collect(AppDriver.root(main), ImagePager.class, views);
        collect(AppDriver.root(main), WebView.class, views);
        assertEquals(2, ((ImagePager) views.get(0)).getAdapter().getCount());
        assertTrue(shadowOf((WebView) views.get(1)).getLastLoadDataWithBaseURL().data.contains("夏日必備的輕便短褲"));
        back(main);
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitForText(main, "休閒棉質短褲");

        // Scrolling to the end loads page 2 of the chosen order only.
        scrollForMore(main, 5);
        assertEquals(Arrays.asList("運動棉褲", "休閒棉質短褲", "寬版西裝褲", "彈性修身牛仔褲", "燈芯絨長褲", "直筒工作褲"), names(main));

        // Back through the screens to the tab.
        back(main);
        AppDriver.waitForText(main, "上衣");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).contains("服飾"));
        back(main);
        AppDriver.waitForText(main, "3C 電子");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("商品分類", "服飾", "3C 電子")));

        // News tab: a recommended category opens its goods list in the remembered order.
        AppDriver.click(main, "首頁");
        AppDriver.click(main, "3C 電子");
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitUntil("the 3C list", () -> names(main).size() == 4);
        AppDriver.waitForText(main, "3C 電子");
        assertEquals(Arrays.asList("10000mAh 行動電源", "快充雙孔行動電源", "藍牙無線耳機", "頭戴式降噪耳機"), names(main));
        back(main);
        AppDriver.waitForText(main, "上衣");

        // ... and a recommended product opens its detail.
        pager(AppDriver.root(main)).setCurrentItem(1, false);
        AppDriver.waitUntil("the recommended products", () -> names(main).size() == 5);
        assertEquals(Arrays.asList("純棉素面圓領T恤", "10000mAh 行動電源", "陶瓷不沾平底鍋", "連帽防風外套", "藍牙無線耳機"), names(main));
        AppDriver.click(main, "純棉素面圓領T恤");
        AppDriver.waitForText(main, "商品介紹");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("NT$ 390", "CL-1001")));
        back(main);
        AppDriver.waitForText(main, "首頁");
        AppDriver.waitForText(main, "純棉素面圓領T恤");
    }

    /** Taps the sort label, turns the wheel to the position, OK; the result goes back to the list. */
    static void sortBy(Activity main, String label, int position) throws Exception {
        AppDriver.click(main, label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        while (!picker.intent.getComponent().getClassName().equals(SortActivity.class.getName())) {
            picker = shadowOf(main).getNextStartedActivityForResult();
        }
        Activity sort = Robolectric.buildActivity(SortActivity.class, picker.intent).setup().get();
        wheel(AppDriver.root(sort)).setCurrentItem(position);
        AppDriver.click(sort, "確定");
        shadowOf(main).receiveResult(picker.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the shown list on to its end until it shows more than so many products (and settles). */
    static void scrollForMore(final Activity main, final int shown) throws Exception {
        AppDriver.waitUntil("more than " + shown + " products", () -> {
            drag(shownList(AppDriver.root(main)));
            return names(main).size() > shown;
        });
        Thread.sleep(500);
        drag(shownList(AppDriver.root(main)));
    }

    /** A finger drawn up the list, as a user scrolls to its end. */
    static void drag(AbsListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 800, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the products the shown list holds, in order. */
    static List<String> names(Activity activity) {
        AbsListView list = shownList(AppDriver.root(activity));
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && i < products(list).getCount(); i++) {
            names.add(((BasicProductAdpter.BindData) products(list).getItem(i)).getSubTitle());
        }
        return names;
    }

    static AbsListView shownList(View view) {
        List<View> found = new ArrayList<View>();
        collect(view, AbsListView.class, found);
        for (View list : found) {
            if (products((AbsListView) list) != null && isOnScreen(list)) {
                return (AbsListView) list;
            }
        }
        return null;
    }

    private static boolean isOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] >= 0 && at[0] < view.getResources().getDisplayMetrics().widthPixels;
    }

    static BasicProductAdpter products(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof BasicProductAdpter ? (BasicProductAdpter) adapter : null;
    }

    static View shown(View root, int id) {
        List<View> found = new ArrayList<View>();
        collect(root, View.class, found);
        for (View view : found) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    private static WheelView wheel(View root) {
        List<View> found = new ArrayList<View>();
        collect(root, WheelView.class, found);
        return (WheelView) found.get(0);
    }

    private static ViewPager pager(View root) {
        List<View> found = new ArrayList<View>();
        collect(root, ViewPager.class, found);
        return (ViewPager) found.get(0);
    }

    /** Shown views of the type, in layout order. */
    static void collect(View view, Class<?> type, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
