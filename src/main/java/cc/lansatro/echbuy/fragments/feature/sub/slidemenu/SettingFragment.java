/*
 * Shows the settings screen: setupView inflates setting_layout once and onCreateView hands back
 * that same view, so onCreateView returns null if setup has not yet run.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;

public class SettingFragment extends BasicSwitchFeatureFragment {
    private View v=null;

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);
        v=View.inflate(getActivity(), R.layout.setting_layout,null);
    }


    @Override
    protected Bundle switchToPrevBundle() {
        // No bundle is supplied for either switch direction.
        return null;
    }

    @Override
    protected Bundle switchToNextBundle() {
        return null;
    }

    @Override
    public String getName() {
        return getString(R.string.setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater and container and returns the view already built in setupView.
        return v;
    }

}
