/*
 * Facebook sign-in method. It signs in by sending an access token to EchBuyService. It counts as
 * signed in only when a Facebook session is open and SignService recorded this method as the last
 * one used. It signs out by clearing and closing the active session.
 */
package cc.lansatro.echbuy.service.factories.signs;

import android.content.Context;
import android.util.Log;

import cc.lansatro.echbuy.service.EchBuyService;

import com.facebook.Session;

import java.util.Hashtable;
import java.util.Map;

public class FacebookSign extends AbstractSignMethod {
    public final static String EXTENSION_ID = "login_facebook";
    public final static String FB_ACCESS_TOKEN = "fb_access_token";
    public String getExtensionIdentifier() {
        return EXTENSION_ID;
    }

    @Override
    protected String sign(Context context) throws Exception {
        Map<String, Object> map = getArgValues();
        // The token comes from the map that packing builds. A missing entry is sent as the text
        // "null", because that is what String.valueOf gives for a null value.
        return EchBuyService.getInstance().fbSginIn(String.valueOf(map.get(FB_ACCESS_TOKEN)));
    }

    @Override
    protected void signout(Context context) throws Exception {
        Session session = getFacebookSession(context);
        if (session != null) {
            Log.d("sginOut", "session is not null");
            session.closeAndClearTokenInformation();
            session.close();
            // With no active session, a later getFacebookSession falls back to the token cache,
            // which was just cleared.
            Session.setActiveSession(null);
        } else {
            Log.d("sginOut", "session is null");
        }
    }


    @Override
    public boolean isLogined(Context context) {
        /**
         * 先判 session 是否有打開
         */
        boolean isLogin = false;
        Session session = getFacebookSession(context);
        if (session != null){
            isLogin = session.isOpened();
        }
        return isLogin && SignService.getInstance().checkIsLogin(EXTENSION_ID);

    }

    private Session getFacebookSession(Context context){
        Session session = Session.getActiveSession();
        if (session == null){
            // The session restored from the token cache may still be null.
            session = Session.openActiveSessionFromCache(context);
        }
        return session;
    }

    public static Map<String, Object> packing(String fb_access_token){
        Map<String, Object> map = new Hashtable<String, Object>();
        map.put(FB_ACCESS_TOKEN, fb_access_token);
        return map;
    }
}
