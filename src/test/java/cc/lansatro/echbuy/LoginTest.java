package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.custom_ui.EchbuyEditView;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.service.EchBuyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Register, log in (also with Facebook), sign out, and the last user back after a restart, as a
 * new user runs them from the sliding menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final EchBuyService service = EchBuyService.getInstance();

    @Test
    public void registerLoginFacebookSignOutAndRestart() throws Exception {
        AppDriver.startServer();
        final MainPane main = (MainPane) AppDriver.launch(null);
        assertFalse(service.isLogin());

        // Register a new account on the pager's second page.
        menu(main, "登入／註冊");
        AppDriver.waitForText(main, "使用 Facebook 登入");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        AppDriver.waitUntil("the register page", () -> page(pager) != null && text(page(pager), "確認密碼") != null);
        View register = page(pager);
        field(register, "帳號").setText("newbie");
        field(register, "密碼").setText("pass1234");
        field(register, "確認密碼").setText("pass1234");
        field(register, "電子郵件").setText("newbie@example.com");
        clickIn(register, "免費註冊");
        waitToast("註冊成功");
        assertEquals(200, signInCode("newbie", "pass1234"));

        // Log in on the first page: an empty password and a wrong one are refused.
        pager.setCurrentItem(0);
        View login = page(pager);
        field(login, "帳號").setText("newbie");
        clickIn(login, "登入");
        waitToast("密碼 不可空白");
        field(login, "密碼").setText("wrong");
        ShadowToast.reset();
        clickIn(login, "登入");
        waitToast("登入失敗，請確認帳號密碼");
        assertFalse(service.isLogin());
        field(login, "密碼").setText("pass1234");
        clickIn(login, "登入");
        AppDriver.waitUntil("the login", () -> service.isLogin() && main.getNowFragment() instanceof LatestEventsFragment);
        assertEquals("newbie", service.getUsername());
        String token = service.getCurrentUser().getAccess_token();
        assertEquals(200, userCode("newbie", token));
        main.showMenu();
        AppDriver.waitForText(main, "登出");

        // Sign out: confirm, the server drops the token, the menu offers login again.
        signOut(main);
        assertEquals(401, userCode("newbie", token));
        assertFalse(service.isLogin());

        // Facebook: the stand-in's button signs in through fbSginIn to a shop account.
        menu(main, "登入／註冊");
        AppDriver.click(main, "使用 Facebook 登入");
        AppDriver.waitUntil("the Facebook login", () -> service.isLogin() && main.getNowFragment() instanceof LatestEventsFragment);
        assertEquals("fb_fbuser", service.getUsername());
        assertEquals(200, userCode("fb_fbuser", service.getCurrentUser().getAccess_token()));

        // A restart: the process's memory is gone, the saved user is signed in again.
        forgetUserInMemory();
        assertFalse(service.isLogin());
        final MainPane again = (MainPane) AppDriver.launch(null);
        assertTrue(service.isLogin());
        assertEquals("fb_fbuser", service.getUsername());
        again.showMenu();
        AppDriver.waitForText(again, "登出");
        signOut(again);
    }

    private static void signOut(final MainPane main) throws Exception {
        ShadowToast.reset();
        menu(main, "登出");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the sign-out", () -> !service.isLogin());
        waitToast("已登出");
        main.showMenu();
        AppDriver.waitForText(main, "登入／註冊");
        assertTrue(AppDriver.findText(AppDriver.root(main), "登出") == null);
    }

    /** Opens the sliding menu and picks the row with this text. */
    static void menu(Activity main, String row) throws Exception {
        ((MainPane) main).showMenu();
        View text = AppDriver.waitForText(main, row);
        View parent = text;
        while (!(parent.getParent() instanceof ListView)) {
            parent = (View) parent.getParent();
        }
        ListView list = (ListView) parent.getParent();
        list.performItemClick(parent, list.getPositionForView(parent), 0);
    }

    static View page(ViewPager pager) {
        android.support.v4.app.Fragment page = ((ViewFragmentAdapter) pager.getAdapter()).getCurrentFragment();
        return page == null ? null : page.getView();
    }

    static View text(View scope, String text) {
        return AppDriver.findText(scope, text);
    }

    /** The edit box of the form row labelled so. */
    static EditText field(View scope, String label) {
        View view = AppDriver.findText(scope, label);
        while (!(view instanceof EchbuyEditView)) {
            view = (View) view.getParent();
        }
        return ((EchbuyEditView) view).getEditText();
    }

    static void clickIn(View scope, String text) {
        AppDriver.findText(scope, text).performClick();
    }

    static void waitToast(final String text) throws Exception {
        AppDriver.waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    private static int signInCode(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(EchBuyService.SERVER_URL + "api/1.0/sign-in/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        return c.getResponseCode();
    }

    static int userCode(String username, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(EchBuyService.SERVER_URL + "api/1.0/user/" + username + "/").openConnection();
        c.setRequestProperty("Authorization", "Token " + token);
        return c.getResponseCode();
    }

    /** What a new process starts with: no user in memory (the preferences stay). */
    private static void forgetUserInMemory() throws Exception {
        Object self = service.getCurrentUser();
        for (String name : new String[] {"user", "username", "access_token"}) {
            Field field = self.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(self, null);
        }
    }
}
