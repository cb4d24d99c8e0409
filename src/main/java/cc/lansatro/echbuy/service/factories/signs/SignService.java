/*
 * Tracks which sign-in method the user is signed in with. init must run first: it keeps the
 * context, opens private preferences and creates one instance of each registered method. sign
 * records a method's id only when its sign-in returns without throwing. signout clears that record
 * and signs out of every method.
 */
package cc.lansatro.echbuy.service.factories.signs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tw.com.eltafen.lib.commonforums_master.utils.StringUtils;

/**
 * 此類別管理所有登入方式的狀態，例如登入登出等等
 * <p>
 * 繼承自 AbstractSignMethod 的登入方法必須要可以被 SignFactory 產生其登入物件
 *
 */
public class SignService {
    public static final String TAG = "SignService";
    public static final String SIGN_TAG = "sign_tag";
    private final Map<String, AbstractSignMethod> signMethods;
    private static SignService service = new SignService();
    private Context context;
    /**
     * Holds at most the single key SIGN_TAG, so a non-empty file means some method is signed in.
     */
    private SharedPreferences preferences;

    private SignService() {
        this.signMethods = new HashMap<String, AbstractSignMethod>();
    }

    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        createAllAbstractSignMethod();
    }

    public static SignService getInstance() {
        return service;
    }

    /**
     * The asserts run only when assertions are enabled; otherwise an unknown id fails with a
     * NullPointerException. Signing in with another method overwrites the saved id.
     */
    public void sign(String extension_id, Map<String, Object> map)
            throws Exception {
        assert !StringUtils.isEmpty(extension_id);
        assert signMethods.containsKey(extension_id);
        AbstractSignMethod signMethod = signMethods.get(extension_id);
        signMethod.setArgValues(map);
        signMethod.sign(context);
        save(extension_id);
    }

    private void save(String extension_id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SIGN_TAG, extension_id);
        editor.commit();
    }

    /**
     * Unlike checkIsLogin, this asks the method itself, which may add its own checks, such as an
     * open Facebook session.
     */
    public boolean isLogin(String extension_id) {
        assert !StringUtils.isEmpty(extension_id);
        if (!signMethods.containsKey(extension_id))
            return false;
        else
            return signMethods.get(extension_id).isLogined(context);
    }

    public boolean checkIsLogin(String extension_id) {
        assert !StringUtils.isEmpty(extension_id);
        return extension_id.equals(preferences.getString(SIGN_TAG, ""));
    }

    public boolean isSomeLogin() {
        return (preferences.getAll() != null && !preferences.getAll().isEmpty());
    }

    /**
     * The preferences are cleared first, so the saved record is gone even if some method's signout
     * throws and stops the loop.
     */
    public void signout() throws Exception {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        for (Map.Entry<String, AbstractSignMethod> method : signMethods .entrySet()) {
            method.getValue().signout(context);
        }
    }

    /**
     * An id whose class cannot be instantiated is logged and left out, so isLogin returns false
     * for it.
     */
    private void createAllAbstractSignMethod() {
        Collection<String> ids = SignFactory.getInstance().getAllExtensionIdentifiers();
        for (String id : ids) {
            try {
                AbstractSignMethod signMethod = SignFactory.getInstance().createExtension(id, null);
                signMethods.put(id, signMethod);
            } catch (Exception e) {
                Log.e(TAG, "createAllAbstractSignMethod " + id + " failed", e);
            }
        }
    }
}
