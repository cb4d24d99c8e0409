/*
 * Builds a contact page as a vertical list of rounded, padded blocks. Each block pairs a title
 * with one tappable orange line of text, and the page reacts to taps on those lines. setupView
 * creates the LinearLayout and fills it through addBlockToView, which uses createLinkText for the
 * tappable line and stylePacking for the block background. Only then does it attach the list to
 * the description content. Each tappable line carries an int tag, and onClick uses the tag to
 * choose whether the line's own text is opened as a link or dialled as a phone number.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.Block;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;

public class ContactUsFragment extends AbstractDescriptionFragment implements View.OnClickListener {
    private LinearLayout ll;
    /**
     * Read once in setupView and reused for the outer layout, for the top and bottom of each block
     * container, and for each block's inner padding. It must be set before the first
     * addBlockToView call.
     */
    private int padding;

    /**
     * These tag values are stored on each link TextView and matched in onClick. They must stay
     * distinct, or phone numbers would be sent down the link branch.
     */
    private final int FB_TAG = 0;
    private final int PHONE_TAG = 1;

    @Override
    protected int getStyle() {
        return R.style.EchbuyContactUsTheme;
    }

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);

        // getDimension returns pixels as a float, and the cast truncates it, so 12.75 becomes 12.
        padding = (int) getResources().getDimension(R.dimen.list_padding);

        ll = new LinearLayout(getActivity());
        ll.setPadding(padding, padding, padding, padding);
        ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        // The order of these calls is the order of the blocks on screen. The contact entry also
        // uses FB_TAG, so its text is opened by the same link path as the two fb entries and is
        // not dialled.
        addBlockToView(R.string.fb_fans_, R.string.fb_fans_url, FB_TAG);
        addBlockToView(R.string.contact_, R.string.contact_url, FB_TAG);
        addBlockToView(R.string.fb_group_, R.string.fb_group_url, FB_TAG);
        addBlockToView(R.string.customer_service_phone_, R.string.customer_service_phone, PHONE_TAG);

        // The list is attached only after all four blocks are in it.
        getDescription().getContent().addView(ll);
    }

    /**
     * The string resource is both what the user sees and what onClick reads back as the URL or
     * phone number, so the resource must hold exactly that value.
     */
    private TextView createLinkText(int str_res, int tag) {
        TextView t = Block.getDefaultSubTextView(getActivity());
        t.setTag(tag);
        t.setSingleLine(true);
        t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.CENTER);
        t.setTextColor(getResources().getColor(R.color.echbuy_normal_orange));
        // The fragment itself is the listener, so every link from this method is routed to
        // onClick.
        t.setOnClickListener(this);
        t.setText(str_res);
        return t;
    }

    /**
     * Sets the rounded gray background and inner padding, then returns the same block so it can be
     * passed straight to addView.
     */
    private Block stylePacking(Block block) {
        block.setBackgroundResource(R.drawable.corner_style_gray1);
        block.setPadding(padding, padding, padding, padding);
        return block;
    }

    /**
     * Each block sits in a FrameLayout whose top and bottom padding spaces the blocks apart. With
     * padding p, neighbouring blocks end up 2p apart: p below one block plus p above the next.
     */
    private void addBlockToView(int title_str_res, int content_str_res, int tag) {
        FrameLayout block_container = new FrameLayout(getActivity());
        block_container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        block_container.setPadding(0, padding, 0, padding);

        Block block = EchbuyCommonUIFactory.createVerticalBlock(getActivity(),
                getString(title_str_res), createLinkText(content_str_res, tag));
        block.setGravity(Gravity.CENTER);
        block_container.addView(stylePacking(block));
        ll.addView(block_container);
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.contact_us);
    }

    @Override
    public void onClick(View v) {
        // The listener is set only on TextViews made by createLinkText, so for every view that
        // reaches here the cast holds and the tag unboxes to an int.
        TextView txt = (TextView) v;
        int tag = (int) v.getTag();
        switch (tag) {
            case FB_TAG:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + txt.getText().toString()));
                    startActivity(intent);
                } catch (Exception e) {
                    // fall back to opening the plain link
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((txt.getText()).toString())));
                }
                break;
            case PHONE_TAG: {
                String phone = txt.getText().toString();
                // ACTION_CALL places the call directly without showing the dialler. Android
                // requires the CALL_PHONE permission for it.
                Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(phone_intent);
                break;
            }
            default:
                break;

        }
    }
}
