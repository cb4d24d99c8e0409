/*
 * Contract for a sign-in method: sign in using arguments set beforehand, report whether it is
 * signed in, and sign out.
 */
package cc.lansatro.echbuy.service.factories.signs;

import android.content.Context;

import cc.lansatro.echbuy.data.AbstractHandlerAttribute;

public abstract class AbstractSignMethod extends AbstractHandlerAttribute{
    protected abstract String sign(Context context) throws Exception;
    public abstract boolean isLogined(Context context);
    protected abstract void signout(Context context) throws Exception;
}
