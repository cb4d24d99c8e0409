/*
 * Runs the UI kit's demo activities and drives its widgets and HTTP helpers directly. The first
 * test reads the demo list's rows and clicks the first to reach the wheel demo. It then builds a
 * drag from raw motion events and checks the wheel's current item and the last change it reported.
 * It also checks that the blank activity's content is empty. The other tests use blankPage, a
 * vertical LinearLayout set as EmptyActivity's content, for ExpItem and ExpList layout cases. The
 * SD card tests cover a content URI with no row and a 404 download over an existing file.
 */
package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.excetions.ClientException;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.eltafen.common.ui.app.Items.ExpItem;
import tw.com.eltafen.common.ui.app.R;
import tw.com.eltafen.common.ui.app.listview.ExpList;
import tw.com.eltafen.common.ui.app.listview.ListViewDemoActivity;
import tw.com.eltafen.common.ui.app.wheel.demo.EmptyActivity;
import tw.com.eltafen.common.ui.app.wheel.widget.OnWheelChangedListener;
import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;
import tw.com.eltafen.lib.ezhttp.SDCardUtils;
import tw.com.eltafen.lib.ezhttp.services.ResponseService;

/**
 * The UI kit's demo activities: the demo list, the wheel demo and the blank page. Then the kit's
 * widgets and the HTTP helper driven directly, with inputs the app's screens do not give them.
 */
@RunWith(RobolectricTestRunner.class)
public class UiKitDemoTest {
    @Test
    public void demoListOpensTheWheelThatReportsTheChosenItem() throws Exception {
        Activity list = Robolectric.buildActivity(ListViewDemoActivity.class).setup().get();
        // The activity's content root holds the ListView as its first child.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("[Test, EmptyActivity]", AppDriver.visibleTexts(rows).toString());

        // Row 0 is the wheel demo; follow returns the activity that the click started.
        shadowOf(rows).performItemClick(0);
        Activity demo = AppDriver.follow(list);
        WheelView wheel = (WheelView) demo.findViewById(R.id.wheel);
        assertTrue(wheel.isShown());
        final List<Integer> reported = new ArrayList<Integer>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView view, int oldValue, int newValue) {
                reported.add(newValue);
            }
        });
        // A drag upwards by two items' height turns the wheel to the third test string.
        float step = wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves, 20 ms apart and half a step each, reach y minus two steps: for step 100
            // they are -50, -100, -150 and -200.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y - i * step / 2, 0));
        }
        // Held still before lifting, so the wheel does not fling on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - 2 * step, 0));
        // The finger lifts at the held point with no further movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 520, MotionEvent.ACTION_UP, x, y - 2 * step, 0));
        AppDriver.waitUntil("the wheel to settle", () -> true);
        // Item 2 is the third string, and it must also be the last value the listener reported.
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Integer.valueOf(2), reported.get(reported.size() - 1));

        Activity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ViewGroup content = (ViewGroup) empty.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // The blank page has one view in its content, and that view has no children.
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }

    @Test
    public void anExpItemMadeAfterAnotherWasLaidOutStartsWithItsArrowHidden() throws Exception {
        final LinearLayout rows = blankPage();
        rows.addView(new ExpItem(rows.getContext()));
        // Idling lays out the first item before the second is made, which is the case the test
        // name describes.
        AppDriver.idle();
        final ExpItem second = new ExpItem(rows.getContext());
        rows.addView(second);
        assertTrue(second.isHide());
        // The arrow slides out over time, so the test waits until its right edge reaches 0 or
        // less.
        AppDriver.waitUntil("the arrow slid out", () -> second.findViewById(R.id.arrow).getRight() <= 0);
    }

    @Test
    public void anExpListEmptiedAfterItemsLaysOutEmpty() throws Exception {
        LinearLayout page = blankPage();
        ExpList list = new ExpList(page.getContext());
        ExpList.ExpListAdapter adapter = new ExpList.ExpListAdapter(page.getContext());
        adapter.setExpList(list);
        list.setAdapter(adapter);
        page.addView(list);
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        items.add(ExpList.ExpListAdapter.packing("總金額", "840"));
        items.add(ExpList.ExpListAdapter.packing("運費", "60"));
        adapter.setItem(items);
        AppDriver.idle();
        // Two packed rows give the list a single child view.
        assertEquals(1, list.getChildCount());
        // Emptied, then laid out again lower down the page.
        adapter.setItem(new ArrayList<HashMap<String, String>>());
        // Inserting a view at index 0 moves the list lower and forces a new layout of the emptied
        // list.
        page.addView(new TextView(page.getContext()), 0);
        AppDriver.idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aContentUriWithNoRowGivesNoPath() {
        // Robolectric's content resolver has no row for this URI, so the lookup yields null.
        assertNull(SDCardUtils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void aFailedDownloadKeepsTheFileThere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file holds known bytes before the failed download, so they can be compared
        // afterwards.
        SDCardUtils.writeFile2SDCard("/echbuy/slip.jpg", "slip".getBytes());
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found");
        response.setEntity(new StringEntity("not found"));
        try {
            new ResponseService().validateDownLoadRequestToSDCard("/echbuy/slip.jpg", response, null);
            fail("a 404 is reported");
        } catch (ClientException e) {
            // The status code of the response is carried on the ClientException.
            assertEquals(404, e.getStatusCode());
        }
        // The file still holds the bytes written before the 404.
        assertEquals("slip", new String(SDCardUtils.loadFileFromSDCard("/echbuy/slip.jpg")));
    }

    /** A laid-out blank page to put views on. */
    private static LinearLayout blankPage() {
        Activity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // Setting the page as content before returning means views added later get laid out with
        // the activity.
        activity.setContentView(page);
        return page;
    }
}
