/*
 * Username-and-password sign-in method. It signs in through EchBuyService with the two values that
 * packing stores. It counts as signed in whenever SignService recorded it as the last method used.
 */
package cc.lansatro.echbuy.service.factories.signs;

import android.content.Context;

import cc.lansatro.echbuy.service.EchBuyService;

import java.util.Hashtable;
import java.util.Map;

public class NormalSign extends AbstractSignMethod {
    public final static String EXTENSION_ID = "login_normal";
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
    public String getExtensionIdentifier() {
        return EXTENSION_ID;
    }

    @Override
    public String sign(Context context) throws Exception {
        Map<String, Object> map = getArgValues();
        // A missing username or password reaches EchBuyService as the text "null".
        return EchBuyService.getInstance().sginIn(String.valueOf(map.get(USERNAME)), String.valueOf(map.get(PASSWORD)));
    }

    @Override
    public boolean isLogined(Context context) {
        return SignService.getInstance().checkIsLogin(EXTENSION_ID);
    }

    @Override
    protected void signout(Context context) throws Exception {
    }

    public static Map<String, Object> packing(String username, String password){
        Map<String, Object> map = new Hashtable<String, Object>();
        map.put(USERNAME, username);
        map.put(PASSWORD, password);
        return map;
    }
}
