package cc.lansatro.echbuy;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs aside instead of putting their indicators in
 * the TabWidget; these empty shadows (registered in robolectric.properties) let the framework's
 * TabHost and TabSpec run as they do on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
