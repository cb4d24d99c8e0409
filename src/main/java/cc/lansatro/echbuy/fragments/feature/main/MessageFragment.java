/*
 * Shows a notification-titled tab whose content is a plain list of the ten labels 0 through 9, and
 * keeps the tab host visible when the activity supports it. setupView builds and fills the
 * ListView, and onCreateView returns that same view, which is null until setupView has run.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatFragment;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;

public class MessageFragment extends AbstractShoppingCatFragment {
    private ListView listView = null;

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);
        if (getActivity() instanceof ITabHostControl) {
            ITabHostControl tabHostControl = (ITabHostControl) getActivity();
            tabHostControl.tabHostShow();
        }

        listView = new ListView(getActivity());
        // Builds the text 0,1,...,9 and splits it on commas, giving ten one-digit strings for the
        // adapter.
        StringBuilder listItems = new StringBuilder("0");
        for (int i = 1; i < 10; i++)
            listItems.append("," + String.valueOf(i));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_expandable_list_item_1,
                        listItems.toString().split(","));
        listView.setAdapter(arrayAdapter);
    }

    @Override
    protected Bundle switchToPrevBundle() {
        return null;
    }

    @Override
    protected Bundle switchToNextBundle() {
        return null;
    }

    @Override
    public String getName() {
        return getString(R.string.message_notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Creates no view here; the list built in setupView is returned as it is.
        return listView;
    }
}
