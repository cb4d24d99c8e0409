/*
 * Base for screens that edit one value along with a remark. setupView inflates edit_detail and
 * reads the item id and the previous value from the arguments. It then adds to the forms group a
 * line, the item field labelled by the subclass's resource, a line, a remark field and a closing
 * line. The getters expose both fields and the id to subclasses.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;

public abstract class AbstractEditDetailFragment extends AccountBasicFragment
{

    public static final String LAST_DATA = "last_data";
    public static final String ID = "id";
    private String changeItemId;
    private String last_data;
    protected EditText remark;
    protected EditText changeItem;
    protected View v;

    @Override
    protected void setupView(Activity a)
    {
        // v is inflated before super.setupView, so it already exists if the parent's setup uses
        // it.
        v = View.inflate(a, R.layout.edit_detail, null);
        super.setupView(a);
        // Arguments must be set; with none, getArguments returns null and this call throws.
        changeItemId = getArguments().getString(ID);
        last_data = getArguments().getString(LAST_DATA);
        ViewGroup viewGroup = (ViewGroup) v.findViewById(R.id.forms);
        int nameRes;
        EchbuyCommonUIFactory
                .addHorizontalLine(a, viewGroup);
        nameRes = getChangeItemNameRes(a);
        // The subclass's string resource is passed for both of the factory's resource arguments.
        changeItem = EchbuyCommonUIFactory
                .addSimpleEditView(a, nameRes, nameRes, viewGroup).getEditText();
        // A null or empty previous value leaves the field empty; a previous value such as "abc" is
        // prefilled.
        changeItem.setText((!"".equals(last_data) && last_data != null) ? last_data
                : "");
        EchbuyCommonUIFactory.addHorizontalLine(a,
                viewGroup);
        remark = EchbuyCommonUIFactory.addSimpleEditView(a,
                R.string.remark, R.string.remark, viewGroup).getEditText();
        EchbuyCommonUIFactory
                .addHorizontalLine(a, viewGroup);
    }

    protected abstract int getChangeItemNameRes(Context context);

    public EditText getChangeItem()
    {
        return changeItem;
    }

    public EditText getRemark()
    {
        return remark;
    }

    public String getChangeItemId()
    {
        return changeItemId;
    }

}
