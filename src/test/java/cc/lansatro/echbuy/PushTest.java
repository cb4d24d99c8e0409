/*
 * Drives push messages end to end against the local shop server. messageLinksOpenTheirScreens
 * first checks that the registration id stored at launch is the token of the server's only device,
 * then sends several shop links through openPush and checks which fragment GcmLauncherActivity
 * shows and what it loads. openPush walks each message through the broadcast, the started
 * GcmIntentService, the posted notification and LauncherActivity. The orders and cart links depend
 * on the earlier sign-in, checkout and cart steps, so those steps must stay before them. The other
 * tests check that an unregistered pattern reaches no listener, and that a product page opened
 * before a pushed one still adds its own product.
 */
package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.lansatro.echbuy.activities.GcmLauncherActivity;
import cc.lansatro.echbuy.activities.LauncherActivity;
import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsDetailFragment;
import cc.lansatro.echbuy.fragments.feature.sub.shopping_car.MainShoppingCarFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ContactUsFragment;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.GcmIntentService;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.GCMHandler;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.UrlPerformListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/**
 * Push: the registration id goes with the device registration; a GCM message with a shop link
 * becomes a notification whose opening leads through the launcher to the link's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messageLinksOpenTheirScreens() throws Exception {
        // The server starts before launch because launch registers the device; the size check
        // below expects exactly one device once launch returns.
        AppDriver.startServer();
        AppDriver.launch(null);
        // The default is the empty string, so a missing id fails the prefix check and the
        // assertion message is the empty id.
        String registrationId = app().getSharedPreferences("GcmIntentService", Context.MODE_PRIVATE)
                .getString(GcmIntentService.PROPERTY_REG_ID, "");
        assertTrue(registrationId, registrationId.startsWith("local-"));
        Map<String, Map<String, String>> devices = ShopServer.getDevices();
        assertEquals(1, devices.size());
        assertEquals(registrationId, devices.values().iterator().next().get("notification_token"));

        // A product link opens the product's detail; Back leaves for the main screen.
        Activity screen = openPush("product/7/");
        assertEquals(GoodsDetailFragment.class, ((GcmLauncherActivity) screen).getNowFragment().getClass());
        AppDriver.waitForText(screen, "藍牙無線耳機");
        AppDriver.pressBack(screen);
        assertTrue(screen.isFinishing());
        assertEquals(MainPane.class, AppDriver.follow(screen).getClass());

        // Signed in, with one order and a product in the cart: the orders and cart links.
        EchBuyService service = EchBuyService.getInstance();
        AppDriver.signInThroughService("demo", "demo1234");
        service.shoppingCarUpdate("9", EchBuyService.ShoppingCarUpdateOperation.ADD, 1);
        service.shoppingCarCheckout("1", "王小明", "0912-345-678", "", null);
        // Product 12 is added after the checkout, so the cart link has something to show besides
        // the order from product 9.
        service.shoppingCarUpdate("12", EchBuyService.ShoppingCarUpdateOperation.ADD, 2);
        screen = openPush("user/demo/order/");
        assertEquals(OrdersListFragment.class, ((GcmLauncherActivity) screen).getNowFragment().getClass());
        AppDriver.waitForText(screen, "... 100001");
        screen = openPush("cart/");
        assertEquals(MainShoppingCarFragment.class, ((GcmLauncherActivity) screen).getNowFragment().getClass());
        AppDriver.waitForText(screen, "陶瓷不沾平底鍋");
        screen = openPush("page/about/");
        assertEquals(ContactUsFragment.class, ((GcmLauncherActivity) screen).getNowFragment().getClass());
        AppDriver.waitForText(screen, "聯絡表單");
        // A leaf category's page gives way to the category's goods list.
        screen = openPush("product-category/32/");
        AppDriver.waitForText(screen, "天絲雙人床包組");
    }

    @Test
    public void anUnregisteredLinkPatternOpensNothing() {
        final List<Uri> opened = new ArrayList<Uri>();
        GCMHandler handler = new GCMHandler();
        handler.register(GCMHandler.PRODUCT_BY_PRODUCT_ID, new UrlPerformListener() {
            public void perform(Uri uri) {
                opened.add(uri);
            }
        });
        // Unregistering removes the listener registered just above, so perform below finds no
        // match and the list stays empty.
        handler.unregister(GCMHandler.PRODUCT_BY_PRODUCT_ID);
        handler.perform(GCMHandler.packageData(Uri.parse(EchBuyService.SERVER_URL + "product/7/")));
        assertEquals(0, opened.size());
    }

    @Test
    public void addToCartOnAProductPageAfterAPushedProduct() throws Exception {
        AppDriver.startServer();
        Activity main = AppDriver.launch(null);
        AppDriver.signInThroughService("demo", "demo1234");

        // A product page is open when a link opens another product; back on the first, add it.
        AppDriver.click(main, "純棉素面圓領T恤");
        AppDriver.waitForText(main, "CL-1001");
        // The pushed product opens in its own activity while main keeps the first product's page
        // underneath.
        Activity screen = openPush("product/7/");
        AppDriver.waitForText(screen, "藍牙無線耳機");
        AppDriver.pressBack(screen);
        AppDriver.shown(AppDriver.root(main), R.id.add_to_cart_btn).performClick();
        AppDriver.waitUntil("a product in the cart", () -> AppDriver.userApi("cart/").getJSONArray("items").length() > 0);
        // The cart item must be the product opened first (id 1), not the pushed product 7, which
        // shows that Back returned to the right page.
        assertEquals("1", AppDriver.userApi("cart/").getJSONArray("items").getJSONObject(0).getJSONObject("product").getString("id"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A GCM message carrying the shop link: the receiver starts GcmIntentService, which posts a
     * notification; opening it starts LauncherActivity, which opens GcmLauncherActivity.
     */
    private static Activity openPush(String path) throws Exception {
        // The same link must come back as the data of the LauncherActivity intent, as checked
        // below.
        String link = EchBuyService.SERVER_URL + path;
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("uri", link));
        // Idling runs the broadcast receiver. Robolectric only records the service it starts, so
        // the test builds GcmIntentService with that intent and runs startCommand itself.
        AppDriver.idle();
        Intent received = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), received.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, received).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is awaited. The cancelAll below clears it, so the next openPush
        // call counts only its own.
        AppDriver.waitUntil("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();

        // Sending the PendingIntent only records an activity start; startLauncher then runs
        // LauncherActivity with the recorded intent and returns the screen it opened.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getDataString());
        Activity screen = AppDriver.startLauncher(opened);
        assertEquals(GcmLauncherActivity.class, screen.getClass());
        return screen;
    }
}
