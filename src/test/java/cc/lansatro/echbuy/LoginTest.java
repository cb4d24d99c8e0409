package cc.lansatro.echbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.lansatro.echbuy.activities.MainPane;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.service.EchBuyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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
        AppDriver.openMenuRow(main, "登入／註冊");
        AppDriver.waitForText(main, "使用 Facebook 登入");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        AppDriver.waitUntil("the register page", () -> page(pager) != null && AppDriver.findText(page(pager), "確認密碼") != null);
        View register = page(pager);
        AppDriver.formField(register, "帳號").setText("newbie");
        AppDriver.formField(register, "密碼").setText("pass1234");
        AppDriver.formField(register, "確認密碼").setText("pass1234");
        AppDriver.formField(register, "電子郵件").setText("newbie@example.com");
        AppDriver.clickIn(register, "免費註冊");
        AppDriver.waitForToast("註冊成功");
        assertEquals(200, AppDriver.signInCode("newbie", "pass1234"));

        // Log in on the first page: an empty password and a wrong one are refused.
        pager.setCurrentItem(0);
        View login = page(pager);
        AppDriver.formField(login, "帳號").setText("newbie");
        AppDriver.clickIn(login, "登入");
        AppDriver.waitForToast("密碼 不可空白");
        AppDriver.formField(login, "密碼").setText("wrong");
        ShadowToast.reset();
        AppDriver.clickIn(login, "登入");
        AppDriver.waitForToast("登入失敗，請確認帳號密碼");
        assertFalse(service.isLogin());
        AppDriver.formField(login, "密碼").setText("pass1234");
        AppDriver.clickIn(login, "登入");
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
        AppDriver.openMenuRow(main, "登入／註冊");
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
        AppDriver.openMenuRow(main, "登出");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the sign-out", () -> !service.isLogin());
        AppDriver.waitForToast("已登出");
        main.showMenu();
        AppDriver.waitForText(main, "登入／註冊");
        assertTrue(AppDriver.findText(AppDriver.root(main), "登出") == null);
    }

    private static View page(ViewPager pager) {
        android.support.v4.app.Fragment page = ((ViewFragmentAdapter) pager.getAdapter()).getCurrentFragment();
        return page == null ? null : page.getView();
    }

    private static int userCode(String username, String token) throws Exception {
        return AppDriver.request("GET", "user/" + username + "/", null, token).getResponseCode();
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
