package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cc.lansatro.echbuy.activities.AboutAppActivity;
import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The sliding menu's other pages (shopping guide, contact us, about), "back to home", and Back:
 * inside a flow, at a tab root, and on the news page.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
    @Test
    public void menuPagesHomeAndBack() throws Exception {
        AppDriver.startServer();
        MainPane main = (MainPane) AppDriver.launch(null);
        AppDriver.waitForText(main, "純棉素面圓領T恤");

        // The guide: the raw text with the shop's telephone filled in; the tab bar goes away.
        openMenuItem(main, "購物說明");
        assertFalse(main.getSlidingMenu().isMenuShowing());
        AppDriver.waitForTextContaining(main, "有任何問題請撥客服電話 02-1234-5678。");
        AppDriver.waitForTextContaining(main, "1. 瀏覽商品，把喜歡的商品加入購物車。");
        assertFalse(main.getTabController().isShowing());

        // Contact us: four blocks; links open the shop's page (the plain link while no app takes
        // the Facebook one) and call the shop. Only intents some app takes can start.
        openMenuItem(main, "聯絡我們");
        for (String text : new String[] {"Facebook 粉絲專頁", "聯絡表單", "Facebook 社團", "客服電話"}) {
            AppDriver.waitForText(main, text);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        takenByOtherApp(main, Intent.ACTION_VIEW, "https://shop.example/facebook/fans/");
        takenByOtherApp(main, Intent.ACTION_CALL, "tel:02-1234-5678");
        AppDriver.click(main, "https://shop.example/facebook/fans/");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/facebook/fans/", started.getDataString());
        // With an app for the Facebook link, that one is opened.
        String facebook = "fb://facewebmodal/f?href=https://shop.example/facebook/group/";
        takenByOtherApp(main, Intent.ACTION_VIEW, facebook);
        AppDriver.click(main, "https://shop.example/facebook/group/");
        assertEquals(facebook, shadowOf(main).getNextStartedActivity().getDataString());
        AppDriver.click(main, "02-1234-5678");
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:02-1234-5678", started.getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // About opens its own screen; the menu stays open.
        openMenuItem(main, "關於本程式");
        assertTrue(main.getSlidingMenu().isMenuShowing());
        Activity about = AppDriver.follow(main);
        assertEquals(AboutAppActivity.class, about.getClass());
        AppDriver.waitForText(about, "網路商城");
        AppDriver.waitForText(about, "版本 1.0");

        // Back to home: news with the tab bar, and the title bar's left button opens the menu.
        AppDriver.clickListRow(main, "回首頁");
        settle();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(LatestEventsFragment.class, main.getNowFragment().getClass());
        assertTrue(main.getTabController().isShowing());
        AppDriver.waitForText(main, "我的收藏");
        leftButton(main).performClick();
        assertTrue("the menu button opens the menu", main.getSlidingMenu().isMenuShowing());
        back(main);
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // Back inside a flow returns to the previous page, at a tab root to news.
        AppDriver.click(main, "商品分類");
        AppDriver.click(main, "服飾");
        AppDriver.waitForText(main, "褲裝");
        back(main);
        AppDriver.waitForText(main, "3C 電子");
        back(main);
        assertEquals(LatestEventsFragment.class, main.getNowFragment().getClass());
        AppDriver.waitForText(main, "純棉素面圓領T恤");

        // On news: the first Back asks for another within two seconds; a late one asks again.
        back(main);
        assertEquals("再按一次返回鍵退出應用程式", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2300);
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次返回鍵退出應用程式", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(200);
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void takenByOtherApp(Activity activity, String action, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action, Uri.parse(uri)), info);
    }

    private static View leftButton(MainPane main) {
        ViewGroup left = (ViewGroup) main.findViewById(tw.com.eltafen.lib.commonforums_master.R.id.left_layout);
        assertTrue(left.isShown());
        return left.getChildAt(0);
    }

    /** The title bar's menu button, then the menu row. */
    private static void openMenuItem(MainPane main, String row) throws Exception {
        leftButton(main).performClick();
        settle();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        AppDriver.clickListRow(main, row);
        settle();
    }

    /** Back, and the menu and page animations run to their end. */
    private static void back(Activity activity) {
        AppDriver.pressBack(activity);
        settle();
    }

    /** Lets the menu and page animations run to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
