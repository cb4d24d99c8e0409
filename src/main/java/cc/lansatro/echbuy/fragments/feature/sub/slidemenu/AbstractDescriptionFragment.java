/*
 * Base for fragments whose success content is an EchbuyDescription view styled by the subclass
 * through getStyle. setupView builds that view, and the load, pre-load, post-execute and cancel
 * hooks do nothing here.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cc.lansatro.echbuy.custom_ui.descroption_view.EchbuyDescription;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;

public abstract class AbstractDescriptionFragment extends
        AbstractShoppingCatWebFragment
{
    private EchbuyDescription description;

    protected abstract int getStyle();

    @Override
    protected void load_data() throws Exception
    {

    }

    @Override
    protected View getSuccessView()
    {
        return description;
    }

    @Override
    public void preLoad()
    {
    };

    @Override
    protected void setupView(Activity a)
    {
        // The view is built before super.setupView runs, so getSuccessView already returns it if
        // the parent's setup asks for it.
        description = new EchbuyDescription(getActivity(), null, getStyle());
        super.setupView(a);
    }

    @Override
    public void onPostExecute()
    {
    };

    @Override
    public View getRightBtn(Context context)
    {
        return null;
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // description stays null when setupView never ran, so recycle is called only on a built
        // view.
        if (description != null)
        {
            description.recycle();
        }
    }

    public EchbuyDescription getDescription()
    {
        return description;
    }
}
