package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import cc.lansatro.echbuy.service.EchBuyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Favourites, as a user runs them: not signed in the tab asks for login; signed in, hearts on a
 * product list and a product page add and remove server favourites, the tab lists them, removes
 * one after confirmation, opens a favourite and puts it in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final String T_SHIRT = "純棉素面圓領T恤";
    private static final String SHIRT = "條紋長袖襯衫";
    private static final String JACKET = "連帽防風外套";
    /** A label only the product page shows; the page's heart sits in the same layout. */
    private static final String DETAIL = "商品編號";

    @Test
    public void favouritesFollowTheServerOnListsDetailsAndTheTab() throws Exception {
        AppDriver.startServer();
        final Activity main = AppDriver.launch(null);

        // Not signed in: lists show no heart, and the favourites tab leads to the login screen.
        assertEquals("hidden", heart(main, T_SHIRT));
        AppDriver.click(main, "我的收藏");
        AppDriver.waitForText(main, "登入／註冊");
        AppDriver.signInOnLoginScreen(main, "demo", "demo1234");
        AppDriver.waitForText(main, "您還沒有收藏任何商品");

        // From a list: categories -> 服飾 -> 上衣, in the thumbnail list that shows every row.
        openTops(main);
        assertEquals("off" + "off" + "off", heart(main, T_SHIRT) + heart(main, SHIRT) + heart(main, JACKET));
        tapHeart(main, T_SHIRT, "on", "1");

        // From a product page, and back on the list both hearts show it.
        AppDriver.click(main, SHIRT);
        AppDriver.waitForText(main, DETAIL);
        assertEquals("off", heart(main, DETAIL));
        // A tap while the network is down leaves it unmarked; the next tap marks it.
        String server = EchBuyService.SERVER_URL;
        EchBuyService.SERVER_URL = "http://127.0.0.1:1/";
        row(main, DETAIL, R.id.fav_btn).performClick();
        AppDriver.waitUntil("the failed tap", () -> ShadowLog.getLogsForTag("SwitchFeatureFragment").stream()
                .anyMatch(log -> "favorite update failed".equals(log.msg)));
        EchBuyService.SERVER_URL = server;
        assertEquals("off", heart(main, DETAIL));
        tapHeart(main, DETAIL, "on", "1,2");
        main.onBackPressed();
        waitForHeart(main, SHIRT, "on");
        assertEquals("on" + "off", heart(main, T_SHIRT) + heart(main, JACKET));

        // The tab lists both; removal asks first and happens only on confirm.
        AppDriver.click(main, "我的收藏");
        AppDriver.waitForText(main, SHIRT);
        AppDriver.waitForText(main, T_SHIRT);
        row(main, T_SHIRT, R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確定要將「" + T_SHIRT + "」從收藏移除嗎？", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1,2", serverFavorites());
        row(main, T_SHIRT, R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer("2");
        AppDriver.waitUntil("the removed row to go", new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.findText(AppDriver.root(main), T_SHIRT) == null;
            }
        });

        // The remaining favourite goes to the cart, though the tab is left before the server
        // answers: the notice still shows and nothing fails. Back on the tab, it opens its page,
        // where it is unmarked.
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        final Dialog shown = ShadowDialog.getLatestDialog();
        synchronized (AppDriver.serverLock()) {
            row(main, SHIRT, R.id.add_to_cart_btn).performClick();
            AppDriver.click(main, "首頁");
        }
        AppDriver.waitUntil("the notice", () -> !crashes.isEmpty() || ShadowDialog.getLatestDialog() != shown);
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals("2x1", serverCart());
        AppDriver.click(main, "我的收藏");
        AppDriver.click(main, SHIRT);
        AppDriver.waitForText(main, DETAIL);
        assertEquals("on", heart(main, DETAIL));
        tapHeart(main, DETAIL, "off", "");
        main.onBackPressed();
        AppDriver.waitForText(main, "您還沒有收藏任何商品");

        // A fresh list shows no heart on.
        openTops(main);
        assertEquals("off" + "off" + "off", heart(main, T_SHIRT) + heart(main, SHIRT) + heart(main, JACKET));
    }

    @Test
    public void aFavouriteIsKeptOnTheDeviceOnce() throws Exception {
        AppDriver.startServer();
        AppDriver.launch(null);
        AppDriver.signInThroughService("demo", "demo1234");
        String id = EchBuyService.getInstance().addProductsToFavorite("1").getId();
        EchBuyService.getInstance().addProductsToFavorite("1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("products.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ProductFavorites", "id = ?", new String[] {id}));
        db.close();
    }

    private static void openTops(Activity main) throws Exception {
        AppDriver.click(main, "商品分類");
        AppDriver.click(main, "服飾");
        AppDriver.click(main, "上衣");
        AppDriver.waitForText(main, T_SHIRT);
        AppDriver.root(main).findViewById(R.id.range3).performClick();
        AppDriver.waitForText(main, JACKET);
    }

    /** Taps the heart by the text, then waits for the heart and the server's favourite product ids. */
    private static void tapHeart(Activity main, String text, String heart, String ids) throws Exception {
        row(main, text, R.id.fav_btn).performClick();
        waitForServer(ids);
        waitForHeart(main, text, heart);
    }

    private static void waitForServer(final String ids) throws Exception {
        AppDriver.waitUntil("server favourites " + ids, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ids.equals(serverFavorites());
            }
        });
    }

    private static void waitForHeart(final Activity main, final String text, final String heart) throws Exception {
        AppDriver.waitUntil(text + "'s heart " + heart, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppDriver.findText(AppDriver.root(main), text) != null && heart.equals(heart(main, text));
            }
        });
    }

    /** The nearest button with the id around the shown text (the row's or the page's). */
    private static ImageButton row(Activity main, String text, int id) throws Exception {
        return (ImageButton) AppDriver.viewNear(AppDriver.waitForText(main, text), id);
    }

    private static String heart(Activity main, String text) throws Exception {
        ImageButton button = row(main, text, R.id.fav_btn);
        if (!button.isShown()) {
            return "hidden";
        }
        int icon = Shadows.shadowOf(button.getDrawable()).getCreatedFromResId();
        return icon == R.drawable.ic_favorite ? "on" : icon == R.drawable.ic_unfavorite ? "off" : "icon " + icon;
    }

    /** The signed-in user's favourite product ids on the server, sorted, comma-separated. */
    private static String serverFavorites() throws Exception {
        JSONArray rows = AppDriver.userApi("user/demo/favorite/").getJSONArray("results");
        TreeSet<String> ids = new TreeSet<String>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getJSONObject("product").getString("id"));
        }
        return String.join(",", ids);
    }

    /** The server's cart of the signed-in user as product x amount, comma-separated. */
    private static String serverCart() throws Exception {
        JSONArray items = AppDriver.userApi("cart/").getJSONArray("items");
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            lines.add(item.getJSONObject("product").getString("id") + "x" + item.getInt("amount"));
        }
        return String.join(",", lines);
    }
}
