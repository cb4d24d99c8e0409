/*
 * Fills the parent's description layout with a shopping guide: raw guide text, with the customer
 * service phone filled in, rendered as HTML with tappable links.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.utils.StringUtils;

public class ShoppingGuideFragment extends AbstractDescriptionFragment {

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);
        LinearLayout linearLayout=getDescription().getContent();
        int padding= (int) getResources().getDimension(R.dimen.list_padding);
        TextView guide=new TextView(activity);
        // Multi-line so the whole guide wraps inside the full-width, padded view.
        guide.setSingleLine(false);
        guide.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        guide.setPadding(padding,padding,padding,padding);
        String string= StringUtils.readTxt(getActivity(),R.raw.guide);
        // The raw text is a format string: String.format puts the phone string into its
        // placeholder, then Html.fromHtml turns the markup into styled text.
        guide.setText(Html.fromHtml(String.format(string, getString(R.string.customer_service_phone))));
        // LinkMovementMethod makes the links in the converted HTML respond to taps.
        guide.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(guide);
    }

    @Override
    protected int getStyle() {
        return R.style.EchbuyShoppingGuideTheme;
    }

    @Override
    public String getName() {
        return getString(R.string.shopping_explanation);
    }
}
