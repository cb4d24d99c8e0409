/*
 * Builds a screen of remittance instructions: a description container whose content is a centred
 * column holding one text block from a raw template, with an empty horizontal row below it.
 * Subclasses choose the template through getMarkStyle and the id that fills it through
 * getAttributeId. getInfoView is static, so other screens can build the same block from only a
 * context.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.descroption_view.EchbuyDescription;
import cc.lansatro.echbuy.utils.StringUtils;

public abstract class AbstractRemittanceInfoFragment extends BasicSwitchFeatureFragment {



    protected abstract String getMarkStyle();

    protected abstract String getAttributeId();

    /**
     * Style values for getMarkStyle. Only MARK_ORDER_LIST is tested, so MARK_ORDER_REMITTANCE or
     * any other string selects the order template.
     */
    public static final String MARK_ORDER_LIST = "order_list";

    public static final String MARK_ORDER_REMITTANCE = "order_remittance";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EchbuyDescription overview = new EchbuyDescription(this.getActivity(), null, R.style.EchbuyEmptyRemittanceTheme);


        LinearLayout content = overview.getContent();
        content.setGravity(Gravity.CENTER);
        content.addView(getInfoView(getActivity(),getMarkStyle(), getAttributeId()));
        return overview;
    }

    public static View getInfoView(Context context, String markStyle, String id) {

        int padding = (int)context.getResources().getDimension(R.dimen.list_padding);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding,padding,padding,padding);

        TextView info = new TextView(context);
        info.setSingleLine(false);
        info.setGravity(Gravity.LEFT);
        info.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        String infoStr;
        // Called on the constant, so a null style compares false and falls through to the order
        // template.
        if(MARK_ORDER_LIST.equals(markStyle)){
            infoStr = StringUtils.readTxt(context, R.raw.remittance_checkout);
        }else {
            infoStr = StringUtils.readTxt(context, R.raw.remittance_order);
        }

        // The template's format specifiers receive the id and then the customer service phone
        // number; a specifier that needs a third argument would throw a
        // MissingFormatArgumentException.
        infoStr = String.format(infoStr, id, context.getString(R.string.customer_service_phone));
        Log.d("getInfoView",infoStr);
        // The result is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        info.setText(Html.fromHtml(infoStr));
        info.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout phoneLayout = new LinearLayout(context);
        phoneLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        phoneLayout.setGravity(Gravity.LEFT);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.addView(info);
        linearLayout.addView(phoneLayout);

        return linearLayout;
    }

}
