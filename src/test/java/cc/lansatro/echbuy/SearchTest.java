package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shopserver.ShopServer;

/**
 * Search from the sliding menu: a typed word lists the matching products (paging, sort, detail);
 * a word that matches nothing shows the empty view; an empty search shows the search picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchFromTheMenu() throws Exception {
        AppDriver.startServer();
        // Nine more earphones make eleven matches of 耳機: two pages of the search's ten.
        for (int i = 1; i <= 9; i++) {
            ShopServer.copyProduct("7", 14 + i, "運動耳機 " + i, 100 * i + 5);
        }
        final Activity main = AppDriver.launch(null);
        AppDriver.waitForText(main, "純棉素面圓領T恤");
        AppDriver.openMenuRow(main, "搜尋");
        AppDriver.waitUntil("the search bar", () -> searchField(main) != null);
        assertEquals("請輸入關鍵字", searchField(main).getHint().toString());
        AppDriver.waitUntil("the search picture", () -> searchPictureShown(main));

        search(main, "耳機");
        AppDriver.waitUntil("the matches", () -> AppDriver.productNames(main).size() == 10);
        assertEquals(Arrays.asList("藍牙無線耳機", "頭戴式降噪耳機", "運動耳機 1", "運動耳機 2", "運動耳機 3", "運動耳機 4",
                "運動耳機 5", "運動耳機 6", "運動耳機 7", "運動耳機 8"), AppDriver.productNames(main));
        assertTrue(!searchPictureShown(main));

        // The sort wheel reorders them; scrolling adds page 2 of that order only.
        AppDriver.sortBy(main, "新品排序", 2);
        AppDriver.waitForText(main, "價格遞減");
        AppDriver.waitUntil("the sorted matches", () -> AppDriver.productNames(main).indexOf("頭戴式降噪耳機") == 0);
        AppDriver.scrollForMore(main, 10);
        assertEquals(Arrays.asList("頭戴式降噪耳機", "藍牙無線耳機", "運動耳機 9", "運動耳機 8", "運動耳機 7", "運動耳機 6",
                "運動耳機 5", "運動耳機 4", "運動耳機 3", "運動耳機 2", "運動耳機 1"), AppDriver.productNames(main));

        // A product opens its detail; back returns to the matches.
        AppDriver.shownProductList(AppDriver.root(main)).setSelection(0);
        AppDriver.click(main, "頭戴式降噪耳機");
        AppDriver.waitForText(main, "商品介紹");
        assertTrue(AppDriver.visibleTexts(AppDriver.root(main)).containsAll(Arrays.asList("NT$ 3290", "預購", "EL-1002")));
        AppDriver.pressBack(main);
        AppDriver.waitForText(main, "搜尋");
        AppDriver.waitUntil("the matches again", () -> AppDriver.productNames(main).size() == 11);

        // No match: the empty view. Empty text: the search picture, no message.
        search(main, "沒有這個");
        AppDriver.waitForText(main, "沒有符合的商品");
        assertNull(AppDriver.shownProductList(AppDriver.root(main)));
        search(main, "");
        AppDriver.waitUntil("the search picture", () -> searchPictureShown(main));
        assertNull(AppDriver.findText(AppDriver.root(main), "沒有符合的商品"));
        assertNull(AppDriver.shownProductList(AppDriver.root(main)));
    }

    /** Types the word into the search bar and presses Enter. */
    private static void search(Activity main, String word) throws Exception {
        EditText field = searchField(main);
        field.setText(word);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.idle();
    }

    /** The view for no keyword: the search picture. */
    private static boolean searchPictureShown(Activity main) {
        for (ImageView view : AppDriver.shownViews(AppDriver.root(main), ImageView.class)) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() == R.drawable.search_img) {
                return true;
            }
        }
        return false;
    }

    private static EditText searchField(Activity main) {
        return AppDriver.shown(AppDriver.root(main), EditText.class);
    }
}
