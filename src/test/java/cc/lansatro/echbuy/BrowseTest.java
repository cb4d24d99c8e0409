package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import cc.lansatro.echbuy.custom_ui.ImagePager;
import cc.lansatro.echbuy.service.EchBuyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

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
        // A quick second tap opens the sub-categories once: one back step leads to the root.
        AppDriver.waitForText(main, "服飾");
        synchronized (AppDriver.serverLock()) {
            AppDriver.clickIn(AppDriver.root(main), "服飾");
            AppDriver.clickIn(AppDriver.root(main), "服飾");
        }
        AppDriver.waitForText(main, "褲裝");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("服飾", "上衣", "褲裝")));
        AppDriver.click(main, "褲裝");
        AppDriver.waitForText(main, "彈性修身牛仔褲");
        AppDriver.waitForText(main, "褲裝");
        assertEquals(Arrays.asList("彈性修身牛仔褲", "休閒棉質短褲", "寬版西裝褲", "直筒工作褲", "運動棉褲"), AppDriver.productNames(main));
        AppDriver.waitForText(main, "NT$ 990");

        // View style: the thumbnail list with lines replaces the big list.
        AbsListView big = AppDriver.shownProductList(AppDriver.root(main));
        AppDriver.shown(AppDriver.root(main), R.id.range3).performClick();
        assertTrue(big.getVisibility() != View.VISIBLE && AppDriver.shownProductList(AppDriver.root(main)) != big);

        // Sort wheel: 價格遞增 reloads the list cheapest first and is remembered.
        AppDriver.sortBy(main, "新品排序", 1);
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitUntil("the sorted list", () -> AppDriver.productNames(main).indexOf("運動棉褲") == 0);
        assertEquals(Arrays.asList("運動棉褲", "休閒棉質短褲", "寬版西裝褲", "彈性修身牛仔褲", "燈芯絨長褲"), AppDriver.productNames(main));
        assertEquals(1, EchBuyService.getInstance().getLastOrdering());

        // Product detail, and back to the list.
        AppDriver.click(main, "休閒棉質短褲");
        AppDriver.waitForText(main, "商品介紹");
        List<String> detail = AppDriver.visibleTexts(AppDriver.root(main));
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("休閒棉質短褲", "NT$ 450", "現貨＋預購",
                "商品編號", "CL-2002", "材質", "純棉")));
        assertTrue(detail.toString(), !detail.contains("商品分類"));
        assertEquals(2, AppDriver.shown(AppDriver.root(main), ImagePager.class).getAdapter().getCount());
        assertTrue(shadowOf(AppDriver.shown(AppDriver.root(main), WebView.class)).getLastLoadDataWithBaseURL().data.contains("夏日必備的輕便短褲"));
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitForText(main, "休閒棉質短褲");

        // Scrolling to the end loads page 2 of the chosen order only.
        AppDriver.scrollForMore(main, 5);
        assertEquals(Arrays.asList("運動棉褲", "休閒棉質短褲", "寬版西裝褲", "彈性修身牛仔褲", "燈芯絨長褲", "直筒工作褲"), AppDriver.productNames(main));

        // Back through the screens to the tab.
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "上衣");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).contains("服飾"));
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "3C 電子");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("商品分類", "服飾", "3C 電子")));

        // News tab: a recommended category opens its goods list in the remembered order.
        AppDriver.click(main, "首頁");
        AppDriver.click(main, "3C 電子");
        AppDriver.waitForText(main, "價格遞增");
        AppDriver.waitUntil("the 3C list", () -> AppDriver.productNames(main).size() == 4);
        AppDriver.waitForText(main, "3C 電子");
        assertEquals(Arrays.asList("10000mAh 行動電源", "快充雙孔行動電源", "藍牙無線耳機", "頭戴式降噪耳機"), AppDriver.productNames(main));
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "上衣");

        // ... and a recommended product opens its detail.
        AppDriver.shown(AppDriver.root(main), ViewPager.class).setCurrentItem(1, false);
        AppDriver.waitUntil("the recommended products", () -> AppDriver.productNames(main).size() == 5);
        assertEquals(Arrays.asList("純棉素面圓領T恤", "10000mAh 行動電源", "陶瓷不沾平底鍋", "連帽防風外套", "藍牙無線耳機"), AppDriver.productNames(main));
        AppDriver.click(main, "純棉素面圓領T恤");
        AppDriver.waitForText(main, "商品介紹");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("NT$ 390", "CL-1001")));
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "首頁");
        AppDriver.waitForText(main, "純棉素面圓領T恤");
    }

    /** A classify page's load that ends after Back has left the page navigates no more. */
    @Test
    public void quickBackFromALoadingCategoryPageEndsOnTheRoot() throws Exception {
        AppDriver.startServer();
        final Activity main = AppDriver.launch(null);
        AppDriver.click(main, "商品分類");
        AppDriver.waitForText(main, "3C 電子");
        AppDriver.shownProductList(AppDriver.root(main)).setSelection(2);
        AppDriver.click(main, "居家生活");
        AppDriver.click(main, "寢具");
        AppDriver.click(main, "天絲雙人床包組");
        AppDriver.waitForText(main, "商品介紹");

        // Back three times without waiting for the pages' loads: the third press comes while the
        // 居家生活 page's load still waits out its start delay.
        AppDriver.pressBack(main);
        AppDriver.pressBack(main);
        AppDriver.waitUntil("the 居家生活 page's load to start", () -> Thread.getAllStackTraces().values().stream()
                .map(Arrays::toString).anyMatch(trace -> trace.contains("Thread.sleep") && trace.contains("LoadAsyncTask.doInBackground")));
        AppDriver.pressBack(main);
        AppDriver.waitUntil("the loads", () -> AppDriver.findText(AppDriver.root(main), "3C 電子") != null
                || AppDriver.findText(AppDriver.root(main), "沒有符合的商品") != null);
        List<String> shown = AppDriver.visibleTexts(AppDriver.root(main));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("商品分類", "服飾", "3C 電子")));
    }
}
