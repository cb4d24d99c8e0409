package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cc.lansatro.echbuy.activities.LauncherActivity;
import cc.lansatro.echbuy.activities.MainPane;

import com.rampo.updatechecker.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start, as Android's launcher runs it: splash, service init, main screen. Also the README's
 * run command: it prints what the main screen shows and draws it to target/screen-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensMainScreenWithNews() throws Exception {
        AppDriver.startServer();
        Activity main = AppDriver.launch(null);
        assertEquals(MainPane.class, main.getClass());

        // The news tab lists the seeded promoted categories and products.
        AppDriver.waitForText(main, "上衣");
        AppDriver.waitForText(main, "純棉素面圓領T恤");
        List<String> texts = AppDriver.visibleTexts(AppDriver.root(main));
        for (String tab : new String[] {"首頁", "我的收藏", "我的訂單", "商品分類"}) {
            assertTrue(tab + " in " + texts, texts.contains(tab));
        }
        System.out.println("Main screen shows: " + texts);
        AppDriver.screenshot(main, new File("target/screen-start.png"));
    }

    @Test
    public void storeUpdateFoundTwiceAsksToDownload() throws Exception {
        AppDriver.startServer();
        UpdateChecker.setStoreVersion("9.9");
        try {
            // The first check that finds the update still starts the app.
            assertEquals(MainPane.class, AppDriver.launch(null).getClass());
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            AppDriver.waitUntil("the download dialog", () -> ShadowDialog.getLatestDialog() != null);
            List<String> texts = AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains(launcher.getString(R.string.echbuy_have_new_version_etc)));
            assertTrue(texts.toString(), texts.contains(launcher.getString(R.string.download)));
            assertTrue(!launcher.isFinishing());
        } finally {
            UpdateChecker.setStoreVersion(null);
        }
    }
}
