package cc.lansatro.echbuy;

import tw.com.eltafen.lib.commonforums_master.fragments.SwitchFeatureFragment;

/**
 * Base of the shop's pages. The navigation (stack, title bar, switching) is SwitchFeatureFragment's;
 * every concrete page names itself through getName().
 */
public abstract class BasicSwitchFeatureFragment extends SwitchFeatureFragment {

    /**
     * What an activity implements to hear which page is shown: getTag gives the path it keeps for
     * a page class, and switched is told the class with that tag.
     */
    public interface SwitchBasicCallBacks {
        String getTag(Class<?> cls);

        void switched(Class<?> cls, String tag);
    }
}
