/*
 * Callback that GCMHandler runs with the Uri whose path matched.
 */
package cc.lansatro.echbuy.service.factories.switch_handle.handlers;

import android.net.Uri;

public interface UrlPerformListener {
    void perform(Uri uri);
}
