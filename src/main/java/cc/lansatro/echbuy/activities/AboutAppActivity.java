/*
 * Builds the about screen in code instead of from a layout file: onCreate stacks a centered,
 * padded white column, and addText appends each gray line of text. addText returns the view it
 * adds, so onCreate can restyle the name and linkify the server URL after the common styling.
 */
package cc.lansatro.echbuy.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.AndroidUtils;

/**
 * About the app: logo, name and version, the shop and its address, the copyright. Back closes it.
 */
public class AboutAppActivity extends Activity {

    /**
     * Starts the given intent unchanged; it sets no target class and adds no extras, so the
     * caller's intent decides what opens.
     */
    public static void show(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_app);
        // getDimension gives pixels as a float, and the cast drops the fraction.
        int padding = (int) getResources().getDimension(R.dimen.list_padding);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        // The logo is a square a third of the screen width: a 1080px wide screen gives a 360x360
        // logo.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_echbuy);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(logo, new LinearLayout.LayoutParams(size, size));

        // The name is bolded and coloured orange after addText has applied the gray style that
        // every line gets.
        TextView name = addText(layout, getString(R.string.app_name), 22);
        name.setTypeface(null, Typeface.BOLD);
        name.setTextColor(getResources().getColor(R.color.echbuy_normal_orange));
        // version_ is a format string; it is filled with the versionName that AndroidUtils.getInfo
        // returns.
        addText(layout, getString(R.string.version_, AndroidUtils.getInfo(this).versionName), 16);
        addText(layout, getString(R.string.server_name), 16);
        TextView url = addText(layout, EchBuyService.SERVER_URL, 16);
        // Makes the server URL a tappable web link.
        Linkify.addLinks(url, Linkify.WEB_URLS);
        addText(layout, getString(R.string.copy_rights), 14);
        setContentView(layout);
    }

    private TextView addText(LinearLayout layout, String text, int sp) {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setText(text);
        // Half the list padding spaces the lines apart: a 16px list padding gives 8px under each
        // line.
        view.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.list_padding) / 2);
        // Each line fills the column width, so its centered gravity centers the text across the
        // screen.
        layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }
}
