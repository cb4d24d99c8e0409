/*
 * Drives the app end to end through AppDriver against a test server started by the test: opens my
 * account, signs in, edits the profile with both pickers, changes the password, then edits
 * telephones and addresses through editRows and leaveWhileSaving. After each save it reads the
 * stored data back through userApi and also checks what the screen shows on returning. Steps
 * depend on earlier ones, such as the new password and the rows left in each list. Saves made
 * while holding AppDriver.serverLock() are used to leave a page before its reply is seen.
 */
package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cc.lansatro.echbuy.activities.ChooseSexActivity;
import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.AccountFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My account, as a new user reaches it from the menu: log in, then profile (gender picker,
 * birthday picker), password, telephones and addresses, each change checked on the server and
 * on coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Compared with the latest toast's text in full, so it must match the server's wording
     * character for character.
     */
    private static final String PHONE_ERROR = "請輸入有效的電話號碼：7 到 15 位數字，可用 - 或空格分隔，開頭可有 +。";

    @Test
    public void profilePasswordTelephonesAddresses() throws Exception {
        AppDriver.startServer();
        final MainPane main = (MainPane) AppDriver.launch(null);

        // Not signed in yet: my account asks for the login first, then shows the account.
        AppDriver.openMenuRow(main, "我的帳戶");
        AppDriver.waitForText(main, "使用 Facebook 登入");
        AppDriver.signInOnLoginScreen(main, "demo", "demo1234");
        AppDriver.waitUntil("the account", () -> main.getNowFragment() instanceof AccountFragment);
        AppDriver.waitForText(main, "示範會員");
        AppDriver.waitForText(main, "demo@example.com");

        // Profile: real name, e-mail, about me, gender by the picker, birthday by the date picker.
        AppDriver.click(main, "修改個人資料");
        AppDriver.waitForText(main, "王小明");
        View form = screen(main);
        // The form starts with a divider line, as the other account forms do.
        assertEquals(View.class, ((ViewGroup) form.findViewById(R.id.forms)).getChildAt(0).getClass());
        AppDriver.formField(form, "真實姓名").setText("王大明");
        AppDriver.formField(form, "電子郵件").setText("daming@example.com");
        AppDriver.formField(form, "自我介紹").setText("喜歡逛街");
        AppDriver.formField(form, "性別").performClick();
        // Row 1 of the gender wheel, which the checks below expect as "女" on screen and "f" on the
        // server.
        AppDriver.pickOnWheel(main, ChooseSexActivity.class, 1);
        AppDriver.waitForText(main, "女");
        // The month is zero-based here, as the date shown below, 1990-05-20, confirms.
        AppDriver.pickDate(AppDriver.formField(form, "生日"), 1990, 4, 20);
        AppDriver.waitForText(main, "1990-05-20");
        save(main);
        AppDriver.waitForToast("更新成功");
        AppDriver.waitForText(main, "daming@example.com");
        JSONObject user = user();
        assertEquals("王大明", user.getString("real_name"));
        assertEquals("f", user.getString("gender"));
        assertEquals("喜歡逛街", user.getString("about_me"));
        // Only the date prefix is compared, and the full stored value is the failure message.
        assertTrue(user.getString("date_of_birth"), user.getString("date_of_birth").startsWith("1990-05-20"));
        AppDriver.click(main, "修改個人資料");
        AppDriver.waitForText(main, "王大明");
        AppDriver.waitForText(main, "1990-05-20");
        AppDriver.waitForText(main, "女");
        main.onBackPressed();

        // Password: a wrong old one and a mismatched new one are refused.
        AppDriver.click(main, "修改密碼");
        AppDriver.waitForText(main, "舊密碼");
        form = screen(main);
        AppDriver.formField(form, "舊密碼").setText("wrong");
        AppDriver.formField(form, "新密碼").setText("newpass1");
        AppDriver.formField(form, "確認密碼").setText("newpass2");
        // With both a wrong old password and mismatched new ones, the mismatch message is expected
        // first.
        save(main);
        AppDriver.waitForToast("兩次輸入的新密碼不同");
        AppDriver.formField(form, "確認密碼").setText("newpass1");
        // ... also when the page is left before the server answers.
        synchronized (AppDriver.serverLock()) {
            save(main);
            main.onBackPressed();
            AppDriver.idle();
        }
        AppDriver.waitForToast("密碼錯誤");
        AppDriver.click(main, "修改密碼");
        AppDriver.waitForText(main, "舊密碼");
        form = screen(main);
        AppDriver.formField(form, "新密碼").setText("newpass1");
        AppDriver.formField(form, "確認密碼").setText("newpass1");
        AppDriver.formField(form, "舊密碼").setText("demo1234");
        save(main);
        AppDriver.waitForToast("修改成功");
        AppDriver.waitUntil("the account", () -> main.getNowFragment() instanceof AccountFragment);
        // The server's status for signing in with the new password; 200 confirms the change was
        // stored.
        assertEquals(200, AppDriver.signInCode("demo", "newpass1"));

        // Telephones: add, edit (an invalid number is refused with the server's message), delete.
        AppDriver.click(main, "編輯聯絡電話");
        AppDriver.waitForText(main, "0912-345-678");
        // Runs before editRows, so the existing row must still show unchanged after the refused
        // save.
        leaveWhileSaving(main, "0912-345-678", "abc", PHONE_ERROR);
        editRows(main, "telephone", "02-2345-6789", "abc", PHONE_ERROR, "02-2345-0000", "0912-345-678");
        main.onBackPressed();
        AppDriver.waitUntil("the account", () -> main.getNowFragment() instanceof AccountFragment);

        // Addresses: the same, and deleting one deletes that address.
        AppDriver.click(main, "編輯聯絡地址");
        AppDriver.waitForText(main, "台北市信義區市府路1號");
        // For an address the refused value is an empty text, with the server's message for a blank
        // field.
        leaveWhileSaving(main, "台北市信義區市府路1號", "", "此欄位不可為空白。");
        editRows(main, "address", "新北市板橋區文化路1號", "", "此欄位不可為空白。", "新北市板橋區文化路2號", "台北市信義區市府路1號");
        // The address steps leave the telephone list alone, so the one telephone kept earlier is
        // still its only row.
        assertEquals(1, rows("telephone").length());
    }

    /** On the list screen: add a row, edit it (first refused), delete it; the kept row stays. */
    private static void editRows(final MainPane main, String kind, String added, String bad, String error,
            final String edited, String kept) throws Exception {
        // The second child of the edit bar holds the add button first and the delete-mode button
        // second.
        ViewGroup bar = (ViewGroup) ((ViewGroup) screen(main).findViewById(R.id.edit_btn_layout)).getChildAt(1);
        bar.getChildAt(0).performClick();
        // Adding opens an AlertDialog whose shown EditText takes the new text.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.shown(add.getWindow().getDecorView(), EditText.class).setText(added);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the new row on screen before the server's list is checked.
        View row = row(main, added);
        assertTrue(rows(kind).toString(), rows(kind).toString().contains(added));

        row.findViewById(R.id.edit_btn).performClick();
        AppDriver.waitForText(main, "備註");
        View form = screen(main);
        EditText field = AppDriver.shown(form, EditText.class);
        field.setText(bad);
        save(main);
        AppDriver.waitForToast(error);
        field.setText(edited);
        AppDriver.formField(form, "備註").setText("公司");
        save(main);
        row(main, edited);
        // The added row is expected second in the server's results, after the kept one.
        JSONObject saved = rows(kind).getJSONObject(1);
        assertEquals(edited, saved.getString(kind));
        assertEquals("公司", saved.getString("remark"));

        bar = (ViewGroup) ((ViewGroup) screen(main).findViewById(R.id.edit_btn_layout)).getChildAt(1);
        bar.getChildAt(1).performClick();
        AppDriver.waitUntil("the delete icons", () -> row(main, edited).findViewById(R.id.delete_btn1).isShown());
        // Deleting takes two taps: the row's first delete icon, then its confirm button.
        row(main, edited).findViewById(R.id.delete_btn1).performClick();
        row(main, edited).findViewById(R.id.delete_btn2).performClick();
        // Waits until the server holds one row, then checks it is the kept one.
        AppDriver.waitUntil("the delete on the server", () -> rows(kind).length() == 1);
        assertEquals(kept, rows(kind).getJSONObject(0).getString(kind));
        AppDriver.waitUntil("the row to go", () -> AppDriver.findText(screen(main), edited) == null);
        AppDriver.waitForText(main, kept);
    }

    /** Saves a row's edit on a slow network and leaves the page; the server's refusal comes after. */
    private static void leaveWhileSaving(MainPane main, String kept, String bad, String error) throws Exception {
        row(main, kept).findViewById(R.id.edit_btn).performClick();
        AppDriver.waitForText(main, "備註");
        AppDriver.shown(screen(main), EditText.class).setText(bad);
        // Counted first, so a toast shown later can be told apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        synchronized (AppDriver.serverLock()) {
            save(main);
            // Closes the dialog shown by the save so the back press reaches the page.
            ShadowDialog.getLatestDialog().cancel();
            main.onBackPressed();
            AppDriver.idle();
        }
        // Waits until the list screen shows the kept row again, unchanged.
        row(main, kept);
        AppDriver.waitUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    private static View screen(MainPane main) {
        return main.getNowFragment().getView();
    }

    /** The list row showing the text, on the current screen. */
    private static View row(final MainPane main, final String text) throws Exception {
        // An array so the lambda can hand the row out; when several children match, the last one
        // wins.
        final View[] row = new View[1];
        AppDriver.waitUntil("a row \"" + text + "\"", () -> {
            ListView list = AppDriver.shown(screen(main), ListView.class);
            // The list may not be shown yet, in which case the wait tries again.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (AppDriver.findText(list.getChildAt(i), text) != null) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void save(MainPane main) {
        // The save button is the first child of the title bar's right-hand layout, an id from the
        // library's resources.
        ViewGroup right = (ViewGroup) main.findViewById(tw.com.eltafen.lib.commonforums_master.R.id.right_layout);
        right.getChildAt(0).performClick();
    }

    private static JSONObject user() throws Exception {
        return AppDriver.userApi("user/demo/");
    }

    private static JSONArray rows(String kind) throws Exception {
        // List replies hold their rows in "results", as EchPagable reads them.
        return AppDriver.userApi("user/demo/" + kind + "/").getJSONArray("results");
    }
}
