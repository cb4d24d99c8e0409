/*
 * Drives the shop app under Robolectric against a server started through AppDriver, checking order
 * flows on screen and on the server. The UI scenarios seed their data with makeTwoOrders, which
 * signs in as demo over the API, keeps the token in the static field, and checks out two carts
 * that the tests expect to become orders 100001 and 100002. Every later server check goes through
 * http with that token, so makeTwoOrders must run first in such a test. The remaining tests check
 * status labels, fractional totals and date formatting without driving the UI.
 */
package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.modals.EchOrder;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.CalendarUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Orders as a signed-in user runs them: two orders made at checkout (through the server's API),
 * the "my orders" tab after signing in on the app's login screen, an order's pages, the remittance
 * slip from the list (date picker, amount, account digits) and among the payments, cancelling an
 * unpaid order; and the slip screen opened from a push link, refusing empty required fields.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Set by makeTwoOrders and sent by every http call; static so the helpers and anonymous
     * callbacks share it.
     */
    private static String token;

    @Test
    public void ordersListDetailRemittanceSlipAndCancel() throws Exception {
        makeTwoOrders();
        final Activity main = AppDriver.launch(null);
        // The orders tab, opened while signed out, shows the login screen, and signing in there
        // lands on the list.
        AppDriver.click(main, "我的訂單");
        AppDriver.signInOnLoginScreen(main, "demo", "demo1234");

        // The list: newest first, short number, date tile (local date of the order), status.
        AppDriver.waitForText(main, "... 100002");
        List<String> texts = AppDriver.visibleTexts(AppDriver.root(main));
        // Newest first means 100002 comes earlier in the visible text order; the list of texts is
        // the failure message.
        assertTrue(texts.toString(), texts.indexOf("... 100002") < texts.indexOf("... 100001"));
        // The expected date tile comes from the server's UTC order_date printed in the default
        // time zone, e.g. 2024-05-01T23:30:00Z in Taipei (UTC+8) gives 2024, 05, 02.
        Date ordered = utc().parse(new JSONObject(http("GET", "user/demo/order/100001", null)).getString("order_date"));
        // The three date tiles sit just before the short number and the status just after it, so
        // the slice from index-3 to index+2 (exclusive) holds five texts.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy").format(ordered), new SimpleDateFormat("MM").format(ordered),
                new SimpleDateFormat("dd").format(ordered), "... 100001", "未付款"),
                texts.subList(texts.indexOf("... 100001") - 3, texts.indexOf("... 100001") + 2));

        // Order 100001: info page, then the items page (with the totals), then the payments page.
        AppDriver.click(main, "... 100001");
        AppDriver.waitForText(main, "宅配到府");
        // At least one shown ScrollView must stretch its content to fill the viewport.
        assertTrue(AppDriver.shownViews(AppDriver.root(main), ScrollView.class).stream().anyMatch(ScrollView::isFillViewport));
        texts = AppDriver.visibleTexts(AppDriver.root(main));
        for (String shown : new String[] {"... 100001", "未付款", "王小明", "0912-345-678", "台北市信義區市府路1號", "下午送達"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        showPage(main, 1);
        AppDriver.click(main, "總金額");
        texts = AppDriver.visibleTexts(AppDriver.root(main));
        // One product at 390 ordered twice gives 780, plus 100 shipping gives 880; the amounts
        // show with one decimal.
        for (String shown : new String[] {"純棉素面圓領T恤", "NT$ 390", "2", "商品金額", "780.0", "運費", "100.0", "總金額", "880.0"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // An ordered item opens its product.
        AppDriver.click(main, "純棉素面圓領T恤");
        // CL-1001 appears only on the product's page, so finding it shows the item opened its
        // product.
        AppDriver.waitForText(main, "CL-1001");
        main.onBackPressed();
        showPage(main, 2);
        AppDriver.waitForTextContaining(main, "訂單 100001 還沒有匯款紀錄。");
        AppDriver.waitForText(main, "已付金額");
        main.onBackPressed();

        // The remittance slip from the list: date picker, amount, account digits, remark.
        AppDriver.clickIn(AppDriver.listRow(main, "... 100001"), "填寫匯款單");
        AppDriver.waitForText(main, "收件人姓名");
        // The shown EditTexts are taken by position: 0 date, 1 account digits, 2 amount, 3 to 5
        // name, telephone and address filled from the order, 6 remark.
        List<EditText> fields = AppDriver.shownViews(AppDriver.root(main), EditText.class);
        assertEquals("王小明", fields.get(3).getText().toString());
        assertEquals("0912-345-678", fields.get(4).getText().toString());
        assertEquals("台北市信義區市府路1號", fields.get(5).getText().toString());
        Calendar payDay = Calendar.getInstance();
        // Two days back keeps the pay date in the past; Calendar's zero-based month is passed as
        // it comes, and field 0 must then show it as yyyy-MM-dd.
        payDay.add(Calendar.DAY_OF_MONTH, -2);
        AppDriver.pickDate(fields.get(0), payDay.get(Calendar.YEAR), payDay.get(Calendar.MONTH), payDay.get(Calendar.DAY_OF_MONTH));
        String payDate = new SimpleDateFormat("yyyy-MM-dd").format(payDay.getTime());
        assertEquals(payDate, fields.get(0).getText().toString());
        fields.get(1).setText("12345");
        fields.get(2).setText("880");
        fields.get(6).setText("臨櫃轉帳");
        AppDriver.click(main, "送出");
        // After sending, the screen returns to the list, where 100002 shows again.
        AppDriver.waitForText(main, "... 100002");

        // The server holds the slip as a payment of order 100001, which is now paid.
        JSONObject order = new JSONObject(http("GET", "user/demo/order/100001", null));
        // A status of 1 is what the server holds once the slip is recorded.
        assertEquals(1, order.getInt("status"));
        JSONObject payment = order.getJSONArray("payments").getJSONObject(0);
        assertEquals(880, payment.getInt("pay_total"));
        assertEquals("12345", payment.getString("recipient_no"));
        assertEquals("王小明", payment.getString("recipient_name"));
        assertEquals("0912-345-678", payment.getString("recipient_telephone"));
        assertEquals("台北市信義區市府路1號", payment.getString("recipient_address"));
        assertEquals("臨櫃轉帳", payment.getString("remark"));
        // pay_time is stored in UTC; parsed and printed in the default zone it must give back the
        // picked local date.
        assertEquals(payDate, new SimpleDateFormat("yyyy-MM-dd").format(utc().parse(payment.getString("pay_time"))));

        // ... the list shows it paid with its forecast shipping date, and its payments page shows the slip.
        AppDriver.waitForText(main, "已付款");
        AppDriver.waitForText(main, "預計出貨");
        TextView shipping = (TextView) AppDriver.waitForText(main, new SimpleDateFormat("yyyy-MM-dd").format(utc().parse(order.getString("estimate_shipping_date"))));
        // Masking drops the vertical bits, so only the horizontal alignment is compared.
        assertEquals(Gravity.RIGHT, shipping.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        AppDriver.click(main, "... 100001");
        AppDriver.waitForText(main, "已付款");
        showPage(main, 2);
        AppDriver.waitForText(main, "確認中");
        // The payment row is collapsed until its toggle is pressed; only then are the slip's
        // details visible.
        AppDriver.listRow(main, "確認中").findViewById(R.id.expandable_toggle_button).performClick();
        texts = AppDriver.visibleTexts(AppDriver.root(main));
        for (String shown : new String[] {payDate, "12345", "NT$ 880", "臨櫃轉帳", "已付金額"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        main.onBackPressed();

        // The unpaid order 100002 is cancelled after confirmation and leaves the list.
        assertFalse(AppDriver.listRow(main, "... 100001").findViewById(R.id.cancel).isEnabled());
        AppDriver.clickIn(AppDriver.listRow(main, "... 100002"), "取消訂單");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定要取消訂單 ... 100002 嗎？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("order 100002 to leave the list", new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.findText(AppDriver.root(main), "... 100002") == null;
            }
        });
        AppDriver.waitForText(main, "... 100001");
        // The server now lists only order 100001.
        JSONArray left = new JSONObject(http("GET", "user/demo/order", null)).getJSONArray("results");
        assertEquals(1, left.length());
        assertEquals(100001, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void statusOutsideTheKnownOnesShowsNoLabel() {
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        // UNPAID first puts a label in the view, so the following unknown status must clear it to
        // empty rather than leave the old text.
        OrdersListFragment.setStatus(status.getContext(), status, OrdersListFragment.UNPAID);
        OrdersListFragment.setStatus(status.getContext(), status, 2);
        assertEquals("", status.getText().toString());
    }

    @Test
    public void pushLinkOpensSlipWhichRefusesEmptyRequiredFields() throws Exception {
        makeTwoOrders();
        AppDriver.launch(null);
        AppDriver.signInThroughService("demo", "demo1234");
        // The link names order 100002 in its query, and launching with it opens the slip screen
        // for that order.
        Activity pushed = AppDriver.launch(Uri.parse(EchBuyService.SERVER_URL + "remittance-slip/?order=100002"));
        AppDriver.waitForText(pushed, "收件人姓名");
        List<EditText> fields = AppDriver.shownViews(AppDriver.root(pushed), EditText.class);
        fields.get(1).setText("54321");
        fields.get(2).setText("750");

        // Name, telephone and address left empty are each refused with the field's warning.
        String[] warnings = {"收件人姓名 不可空白", "收件人電話 不可空白", "收件地址 不可空白"};
        // Each pass empties one of fields 3 to 5, submits, and restores the text, so exactly one
        // required field is empty per submission.
        for (int i = 0; i < warnings.length; i++) {
            EditText field = fields.get(3 + i);
            CharSequence kept = field.getText().toString();
            field.setText("");
            // A new toast is detected by the count rising, since the latest toast's text alone
            // still shows the previous warning until another appears.
            final int toasts = ShadowToast.shownToastCount();
            AppDriver.click(pushed, "送出");
            AppDriver.waitUntil("a warning", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
            assertEquals(warnings[i], ShadowToast.getTextOfLatestToast());
            field.setText(kept);
        }
        // Six account digits: the server refuses the slip and the user is told.
        fields.get(1).setText("654321");
        AppDriver.click(pushed, "送出");
        AppDriver.waitForToast("送出失敗，請確認資料後再試");
        fields.get(1).setText("54321");
        assertEquals(0, new JSONObject(http("GET", "user/demo/order/100002", null)).getJSONArray("payments").length());

        // Filled in, the slip goes to the order the link named.
        AppDriver.click(pushed, "送出");
        AppDriver.waitUntil("the slip on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONObject(http("GET", "user/demo/order/100002", null)).getJSONArray("payments").length() == 1;
            }
        });
        JSONObject payment = new JSONObject(http("GET", "user/demo/order/100002", null)).getJSONArray("payments").getJSONObject(0);
        assertEquals(750, payment.getInt("pay_total"));
        assertEquals("54321", payment.getString("recipient_no"));
        // Sent, the pushed screen closes onto the main screen.
        final Activity closing = pushed;
        AppDriver.waitUntil("the push screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        // Closing starts the main screen as the next activity.
        assertEquals(MainPane.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fractionalOrderTotalsKeepTheirFraction() throws Exception {
        // Halves are exact in float, so 880.5, 60.5 and 10.5 compare equal after conversion; the
        // null dates must not break parsing.
        EchOrder order = new EchOrder(new JSONObject().put("id", 100001).put("status", 0).put("order_date", "2024-05-01T07:05:00Z")
                .put("estimate_shipping_date", JSONObject.NULL).put("shipping_date", JSONObject.NULL)
                .put("incoming_total", 880.5).put("shipping_total", 60.5).put("discount_total", 10.5));
        assertEquals(Arrays.asList(880.5f, 60.5f, 10.5f), Arrays.asList(order.getIncoming_total(), order.getShipping_total(), order.getDiscount_total()));
    }

    @Test
    public void timesPrintOnTheTwentyFourHourClockAndUtcInTaipei() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for the process, so it is restored in finally to keep other
        // tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Calendar afternoon = new GregorianCalendar(2024, Calendar.MAY, 1, 15, 5);
            // 15:05 must print as 15:05, not 03:05.
            assertEquals("2024-05-01 15:05", CalendarUtils.getStrDate(afternoon));
            // Taipei is UTC+8, so 15:05 local is 07:05 UTC.
            assertEquals("2024-05-01T07:05:00Z", CalendarUtils.UTC_FORMAT.format(afternoon.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    private static void makeTwoOrders() throws Exception {
        AppDriver.startServer();
        // Cleared first so the sign-in request carries no token left over from an earlier test.
        token = null;
        token = new JSONObject(http("POST", "sign-in", "username=demo&password=demo1234")).getString("token");
        // Two of product 1 form the first order, with home delivery (shipping_type 1) and the
        // remark shown on the info page.
        http("PUT", "cart", "product=1&op=set&amount=2");
        http("POST", "cart/checkout", "shipping_type=1&real_name=" + enc("王小明") + "&telephone=0912-345-678&remark=" + enc("下午送達"));
        // One of product 9 with shipping_type 2 and an empty remark forms the second, unpaid
        // order.
        http("PUT", "cart", "product=9&op=set&amount=1");
        http("POST", "cart/checkout", "shipping_type=2&real_name=" + enc("王小明") + "&telephone=0912-345-678&remark=");
    }

    private static void showPage(Activity activity, int page) throws Exception {
        for (ViewPager pager : AppDriver.shownViews(AppDriver.root(activity), ViewPager.class)) {
            // Only the order screen's pager has four pages; it is switched without animation, then
            // the main looper is idled so the page's views exist.
            if (pager.getAdapter() != null && pager.getAdapter().getCount() == 4) {
                pager.setCurrentItem(page, false);
            }
        }
        AppDriver.idle();
    }

    private static SimpleDateFormat utc() {
        // A fresh format per call parses and prints the server's timestamps such as
        // 2024-05-01T07:05:00Z, with Z as a literal and UTC as the zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String enc(String s) throws Exception {
        // Form values are URL-encoded as UTF-8 so the Chinese name and remark survive in the
        // request body.
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** Calls the shop server's API as demo and returns the body. */
    private static String http(String method, String path, String form) throws Exception {
        // A trailing slash is always appended, so callers pass paths without one, e.g. "cart"
        // becomes "cart/".
        return AppDriver.api(method, path + "/", form, token);
    }
}
