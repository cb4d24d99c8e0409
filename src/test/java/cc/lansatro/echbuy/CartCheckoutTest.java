package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import cc.lansatro.echbuy.activities.ChooseShoppingTypeActivity;
import cc.lansatro.echbuy.custom_ui.CountItem;
import cc.lansatro.echbuy.custom_ui.NonSwipeableViewPager;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.custom_ui.style1.EditItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Cart and checkout as a user runs it: the cart asks for a login (401) and comes back, two
 * products go in from a list and a detail screen, amounts change, a shipping type is picked,
 * personal info and a remark are filled in, and confirming creates the order on the server. A
 * second checkout checks what is kept (the shipping type) and what is not (the remark).
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    @Test
    public void signInAddTwoProductsEditAndCheckOutTwice() throws Exception {
        AppDriver.startServer();
        final Activity main = AppDriver.launch(null);
        AppDriver.waitForText(main, "純棉素面圓領T恤");

        // Not signed in: the cart badge leads to the login screen; signing in comes back to the cart.
        badge(main).performClick();
        AppDriver.signInOnLoginScreen(main, "demo", "demo1234");
        AppDriver.waitForText(main, "購物車裡還沒有商品");
        AppDriver.pressBack(main);

        // One product from the recommended products list, another from its detail screen.
        View view = AppDriver.viewNear(AppDriver.waitForText(main, "純棉素面圓領T恤"), R.id.add_to_cart_btn);
        view.performClick();
        waitForBadge(main, "1");
        while (!(view instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        ((AbsListView) view).setSelection(2);
        AppDriver.click(main, "連帽防風外套");
        AppDriver.waitForText(main, "NT$ 1280");
        AppDriver.shown(AppDriver.root(main), R.id.add_to_cart_btn).performClick();
        waitForBadge(main, "2");
        assertEquals("{1=1, 3=1}", cartOnServer());

        // The cart screen lists both with prices and totals.
        badge(main).performClick();
        AppDriver.waitUntil("the cart", pageHas(main, "商品金額"));
        List<String> texts = AppDriver.visibleTexts(page(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("純棉素面圓領T恤", "NT$ 390", "X 1", "連帽防風外套", "NT$ 1280", "NT$ 1670")));

        // Edit: two more T-shirts, one fewer, the jacket removed.
        AppDriver.clickIn(page(main), "編輯");
        cartRow(main, "純棉素面圓領T恤").findViewById(R.id.plus).performClick();
        waitForServerCart("{1=2, 3=1}");
        cartRow(main, "純棉素面圓領T恤").findViewById(R.id.plus).performClick();
        waitForServerCart("{1=3, 3=1}");
        cartRow(main, "純棉素面圓領T恤").findViewById(R.id.minus).performClick();
        waitForServerCart("{1=2, 3=1}");
        cartRow(main, "連帽防風外套").findViewById(R.id.delete).performClick();
        waitForServerCart("{1=2}");
        AppDriver.clickIn(page(main), "完成");
        AppDriver.waitUntil("new totals", pageHas(main, "NT$ 780"));
        texts = AppDriver.visibleTexts(page(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("X 2", "2", "件")) && !texts.contains("連帽防風外套"));

        // A heart tapped in edit mode stays on as 完成 binds the rows again (server still busy).
        AppDriver.clickIn(page(main), "編輯");
        synchronized (AppDriver.serverLock()) {
            cartRow(main, "純棉素面圓領T恤").findViewById(R.id.favorite).performClick();
            AppDriver.clickIn(page(main), "完成");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(((EditItem) cartRow(main, "純棉素面圓領T恤")).isFavorite());
        }

        // Shipping type 超商取貨 (60) from its picker.
        pickShipping(main, 1);
        AppDriver.waitUntil("the shipping type", pageHas(main, "超商取貨"));
        texts = AppDriver.visibleTexts(page(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("運費", "NT$ 60", "NT$ 840")));

        // Personal info, prefilled from the account; an empty name is refused.
        AppDriver.clickIn(page(main), "下一步");
        AppDriver.waitUntil("personal info", pageHas(main, "真實姓名"));
        assertEquals("王小明", AppDriver.formField(page(main), "真實姓名").getText().toString());
        assertEquals("0912-345-678", AppDriver.formField(page(main), "聯絡電話").getText().toString());
        AppDriver.formField(page(main), "真實姓名").setText("");
        AppDriver.clickIn(page(main), "下一步");
        assertEquals("資料不可空白", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.formField(page(main), "真實姓名"));
        AppDriver.formField(page(main), "真實姓名").setText("陳美玲");
        AppDriver.formField(page(main), "聯絡電話").setText("02-2345-6789");
        AppDriver.clickIn(page(main), "下一步");

        // Confirmation: the items, shipping cost and amount due (the totals open on a tap); a remark.
        AppDriver.waitUntil("confirmation", pageHas(main, "備註"));
        AppDriver.clickIn(page(main), "總金額");
        texts = AppDriver.visibleTexts(page(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("純棉素面圓領T恤", "X 2", "NT$ 390", "商品金額", "NT$ 780", "運費", "NT$ 60", "總金額", "NT$ 840")));
        AppDriver.shown(page(main), EditText.class).setText("請下午送達");
        texts = confirm(main);

        // The order on the server, the cart emptied, the remittance instructions and the amount due.
        JSONObject order = AppDriver.userApi("user/demo/order/").getJSONArray("results").getJSONObject(0);
        assertEquals(100001, order.getInt("id"));
        assertEquals(2, order.getJSONObject("shipping_type").getInt("id"));
        assertEquals("陳美玲", order.getString("recipient_name"));
        assertEquals("02-2345-6789", order.getString("recipient_telephone"));
        assertEquals("請下午送達", order.getString("remark"));
        assertEquals(840, order.getInt("receivable_total"));
        assertEquals(1, order.getJSONArray("order_items").length());
        assertEquals(2, order.getJSONArray("order_items").getJSONObject(0).getInt("amount"));
        assertEquals(390, order.getJSONArray("order_items").getJSONObject(0).getInt("price"));
        assertEquals("{}", cartOnServer());
        assertTrue(texts.toString(), texts.get(0).startsWith("demo 您好，感謝您的訂購！") && texts.get(0).contains("02-1234-5678"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("應付金額", "840")));

        // My orders lists the new order; the cart badge is empty again.
        AppDriver.clickIn(page(main), "查看我的訂單");
        AppDriver.waitForTextContaining(main, "100001");
        assertTrue(!badge(main).getText().isShown());

        // Next time the shipping type is remembered. A free one (門市自取) still shows the amount
        // due, and the earlier remark is not sent again.
        assertEquals("2", main.getSharedPreferences("EchBuyService", 0).getString("last_shopping_type", null));
        AppDriver.click(main, "首頁");
        AppDriver.waitUntil("a list row", () -> AppDriver.shown(AppDriver.root(main), R.id.add_to_cart_btn) != null);
        AppDriver.shown(AppDriver.root(main), R.id.add_to_cart_btn).performClick();
        waitForBadge(main, "1");
        badge(main).performClick();
        AppDriver.waitUntil("the remembered shipping type", pageHas(main, "超商取貨"));
        pickShipping(main, 2);
        AppDriver.waitUntil("the free shipping type", pageHas(main, "門市自取"));
        AppDriver.clickIn(page(main), "下一步");
        AppDriver.waitUntil("personal info", pageHas(main, "真實姓名"));
        AppDriver.clickIn(page(main), "下一步");
        AppDriver.waitUntil("confirmation", pageHas(main, "備註"));
        texts = confirm(main);
        order = AppDriver.userApi("user/demo/order/").getJSONArray("results").getJSONObject(0);
        assertEquals(100002, order.getInt("id"));
        assertEquals(3, order.getJSONObject("shipping_type").getInt("id"));
        assertEquals("王小明", order.getString("recipient_name"));
        assertEquals("", order.getString("remark"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("應付金額", order.getInt("receivable_total") + "")));
    }

    // ---- helpers ----

    /** Picks the shipping type at the wheel position through the cart page's picker. */
    private static void pickShipping(Activity main, int position) throws Exception {
        AppDriver.clickIn(page(main), "運送方式");
        AppDriver.pickOnWheel(main, ChooseShoppingTypeActivity.class, position);
    }

    /** Taps 完成 on the confirmation step, confirms, and returns the texts of the completed step. */
    private static List<String> confirm(Activity main) throws Exception {
        AppDriver.clickIn(page(main), "完成");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("order complete", pageHas(main, "查看我的訂單"));
        return AppDriver.visibleTexts(page(main));
    }

    private static View cartRow(Activity main, String name) {
        View view = AppDriver.findText(page(main), name);
        while (!(view instanceof EditItem)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void waitForServerCart(final String cart) throws Exception {
        AppDriver.waitUntil("server cart " + cart, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cart.equals(cartOnServer());
            }
        });
    }

    private static Callable<Boolean> pageHas(final Activity main, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View page = page(main);
                return page != null && AppDriver.findText(page, text) != null;
            }
        };
    }

    private static CountItem badge(Activity main) {
        return AppDriver.shown(AppDriver.root(main), CountItem.class);
    }

    private static void waitForBadge(final Activity main, final String count) throws Exception {
        AppDriver.waitUntil("cart badge " + count, new Callable<Boolean>() {
            public Boolean call() {
                CountItem item = badge(main);
                return item != null && item.getText().isShown() && count.equals(item.getText().getText().toString());
            }
        });
    }

    /** The view of the checkout step now shown. */
    private static View page(Activity main) {
        NonSwipeableViewPager pager = AppDriver.shown(AppDriver.root(main), NonSwipeableViewPager.class);
        Fragment current = pager == null ? null : ((ViewFragmentAdapter) pager.getAdapter()).getCurrentFragment();
        return current == null ? null : current.getView();
    }

    /** The server cart as {product=amount, ...}. */
    private static String cartOnServer() throws Exception {
        JSONArray items = AppDriver.userApi("cart/").getJSONArray("items");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            text.append(i == 0 ? "" : ", ").append(item.getJSONObject("product").get("id")).append('=').append(item.get("amount"));
        }
        return "{" + text + "}";
    }
}
