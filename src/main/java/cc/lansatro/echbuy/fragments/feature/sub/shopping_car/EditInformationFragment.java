/*
 * Shows the fill-in-the-information form: setupView inflates the layout, sizes it to fill its
 * parent and keeps it, onCreateView hands back that same view, and getName supplies the title from
 * a string resource.
 */
package cc.lansatro.echbuy.fragments.feature.sub.shopping_car;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;

public class EditInformationFragment extends BasicSwitchFeatureFragment
  {
	private View v;
    @Override
	protected void setupView(Activity activity)
    {
		super.setupView(activity);
		// setupView builds the view and onCreateView returns it, so setupView must run first. The
		// view fills the parent in both directions.
		v=View.inflate(getActivity(), R.layout.fill_in_the_information_layout, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		Button b=(Button) v.findViewById(R.id.submit_btn);
		
    }
	
	@Override
    public String getName()
    {
	   return this.getString(R.string.fill_in_the_information);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
	    // Returns the stored view rather than inflating through the given inflater, so the result
	    // is null if setupView has not run.
	    return v;
    }
  }
