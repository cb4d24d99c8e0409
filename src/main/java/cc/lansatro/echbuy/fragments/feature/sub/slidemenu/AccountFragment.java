/*
 * Shows the signed-in user's account page: a header with display name, username and email, and a
 * grid of four buttons that each open an account-editing page. setupView creates the buttons into
 * the views list and then lays them out two per row with refleshFeature. onPostExecute fills the
 * header once a user is available. onClick reads the tapped button's tag and navigates, passing
 * the username in a Bundle, so the tags set in setupView and the switch in onClick must use the
 * same feature constants.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.factories.signs.SignService;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends AccountBasicFragment implements View.OnClickListener
{

    /**
     * Feature ids stored as each button's tag and matched in onClick; as final ints with constant
     * initialisers they are compile-time constants, which lets them serve as case labels.
     */
    private final int CHANGE_PASSWORD = 0;

    private final int CHANGE_USER_INFO = 1;

    private final int EDIT_TELE = 2;

    private final int EDIT_ADDRESS = 3;

    private View v;

    private DisplayMetrics metrics;

    /**
     * Feature buttons in the order they were added; refleshFeature places them into rows in this
     * same order, so the first two added share the top row.
     */
    private final List<View> views = new ArrayList<>();

    private LinearLayout features;


    @Override
    protected void setupView(Activity activity)
    {
        // The layout is inflated before super.setupView, so v, which getSuccessView returns, is
        // already set if the base class asks for it there.
        v = View.inflate(activity, R.layout.account, null);
        super.setupView(activity);
        addNeedFragment(getClass());
        addNeedFragment(ChangePasswordFragment.class);
        addNeedFragment(ChangeUserInfoFragment.class);
        addNeedFragment(EditTelephoneFragment.class);
        addNeedFragment(EditAddressFragment.class);
        // Kept for refleshFeature, which sizes the buttons from the screen width, so it has to be
        // read before the layout call at the end of this method.
        metrics = activity.getResources().getDisplayMetrics();

        features = (LinearLayout) v.findViewById(R.id.feature);
        addButton(R.drawable.ic_change_info, getResources().getString(R.string.change_information), this).setTag(CHANGE_USER_INFO);
        addButton(R.drawable.ic_change_tele, getResources().getString(R.string.edit_telephones), this).setTag(EDIT_TELE);
        addButton(R.drawable.ic_change_addresses, getResources().getString(R.string.edit_addresses), this).setTag(EDIT_ADDRESS);
        // The password button is added last, so with two per row it lands bottom right; its
        // enabled state is set after addButton, because addButton always enables the view.
        View view = addButton(R.drawable.ic_change_password, getResources().getString(R.string.change_password), this);
        view.setTag(CHANGE_PASSWORD);
        view.setEnabled(!SignService.getInstance().isLogin("login_facebook"));//facebook login disable this feature.
        // With four buttons and two columns this makes two rows.
        refleshFeature(2);
    }

    @Override
    public View getRightBtn(Context context)
    {
        return null;
    }

    @Override
    public String getName()
    {
        return getString(R.string.my_account);
    }

    @Override
    protected View getSuccessView()
    {
        return v;
    }

    @Override
    public void preLoad()
    {
    }

    @Override
    public void onPostExecute()
    {
        super.onPostExecute();
        EchUser user = getUser();
        if (user != null)
        {
            //set display name.
            TextView display_name = (TextView) v.findViewById(R.id.display_name);
            display_name.setText(user.getDisplay_name());
            //set username.
            TextView username = (TextView) v.findViewById(R.id.username);
            username.setText(user.getUsername());
            //set email
            TextView email = (TextView) v.findViewById(R.id.email);
            email.setText(user.getEmail());
            // Reports a page path built from the username, so user abc gives /user/abc/.
            EchBuyService.getInstance().sendTracker("/user/" + user.getUsername() + "/");
        }
    }

    @Override
    public void onCancel()
    {
    }

    /**
     * Inflates an icon-and-text button, wires the shared click listener and appends it to views;
     * the button is not attached to the screen here, since refleshFeature does that later.
     */
    private View addButton(int iconRes, String text, View.OnClickListener onClickListener)
    {
        View view = View.inflate(getActivity(), R.layout.image_text_button, null);
        view.setBackground(getResources().getDrawable(R.drawable.corner_white_line_orange_and_gray_selector));
        view.setEnabled(true);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(iconRes);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);
        view.setOnClickListener(onClickListener);
        views.add(view);
        return view;
    }

    private void refleshFeature(int size)
    {
        int padding = (int) getResources().getDimension(R.dimen.list_padding);
        // Each cell is split into four units, four wide and three high, giving a 4:3 box, and
        // integer division drops remainders. Example: a 1080 px wide screen with size 2 gives unit
        // 135, so each button is 540 by 405 px.
        int unit = metrics.widthPixels / size / 4;
        int width = unit * 4;
        int hight = unit * 3;
        LinearLayout linearLayout = null;
        for (int i = 0; i < views.size(); i++)
        {
            // A new horizontal row starts at every multiple of size. Since i starts at 0, the
            // first pass always creates a row, so linearLayout is never null when a view is added.
            // With size 2, rows open at i = 0 and i = 2.
            if ((i % size) == 0)
            {
                linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                features.addView(linearLayout);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, hight);
            params.setMargins(padding, padding, padding, padding);
            View v = views.get(i);
            TextView textView = (TextView) v.findViewById(R.id.text);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            v.setLayoutParams(new LinearLayout.LayoutParams(width, hight));
            linearLayout.addView(v);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the feature id set in setupView; a tag that matches no case leaves the page
        // unchanged.
        Integer feature = (Integer) v.getTag();
        Bundle bundle = new Bundle();
        // Every target page gets the current username under the key username.
        bundle.putString("username", getUsername());
        switch (feature)
        {
            case CHANGE_PASSWORD:
                toNext(ChangePasswordFragment.class, bundle);
                break;
            case CHANGE_USER_INFO:
                toNext(ChangeUserInfoFragment.class, bundle);
                break;
            case EDIT_TELE:
                toNext(EditTelephoneFragment.class, bundle);
                break;
            case EDIT_ADDRESS:
                toNext(EditAddressFragment.class, bundle);
                break;
        }
    }
}
