/*
 * Shows one list row whose content strip slides sideways to reveal an edit icon on the left and a
 * delete button on the right. Each slide first renders the strip into its drawing cache and puts
 * that bitmap in the overlay im, which a TranslateAnimation then moves. Meanwhile the real strip
 * jumps to its new left margin when the animation starts, and the overlay is cleared when it ends.
 * The slide distances are static fields measured in onWindowFocusChanged. switchEdit toggles edit
 * mode, the icon click reveals the delete button and the delete click slides the row away and
 * tells the DeleteListener.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

public class EditItem extends FrameLayout implements View.OnClickListener {
    /**
     * asset
     **/
    private View view;
    /**
     * Overlay that holds the strip's snapshot during each slide; it is set back to a transparent
     * colour at the end so only the real views show.
     */
    private ImageView im;
    /**
     * The strip that slides; its left margin picks what is on screen: -offest_left hides the icon,
     * 0 shows it, and -offest_right shows the delete button.
     */
    private LinearLayout item;
    private ImageButton delete_btn1;
    private LinearLayout delete_btn1_layout;
    /**
     * Delete button revealed on the right after the icon is clicked; its width plus offest_left
     * gives offest_right.
     */
    private Button delete_btn2;
    private TextView name_text;
    /**
     * control
     **/
    public static final int DELETE_ICON_TAG = 0;
    public static final int DELETE_BTN_TAG = 1;
    private final int anim_time = 250;
    /**
     * These are static, so one measurement in onWindowFocusChanged serves every instance; until
     * then all three are 0 and every slide moves zero pixels.
     */
    public static int width = 0;
    public static int offest_left = 0; //左邊按鈕
    public static int offest_right = 0; //右邊按鈕
    /**
     * True while the delete button is revealed; switchEdit(false) reads it to start the slide from
     * -offest_right and to fade the button out first.
     */
    private boolean ic_on = false;
    private boolean on = false;
    /**
     * call backs
     **/
    private DeleteListener deleteListener = null;

    /**
     * prepare is called after the icon click, once the delete button is in place, and gets the
     * icon; delete is called after the row has slid out and gets the delete button.
     */
    public interface DeleteListener {
        void prepare(View v);

        void delete(View v);
    }

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public EditItem(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        // Passing this as root attaches the inflated layout to this FrameLayout, so findViewById
        // in findView finds its children.
        view = LayoutInflater.from(context).inflate(R.layout.edit_item3, this);
        findView();
    }

    /**
     * 找UI元件
     */
    private void findView() {
        im = (ImageView) findViewById(R.id.im);
        item = (LinearLayout) findViewById(R.id.item);
        name_text = (TextView) findViewById(R.id.name_text);
        delete_btn1_layout = (LinearLayout) findViewById(R.id.delete_btn1_layout);
        delete_btn2 = (Button) findViewById(R.id.delete_btn2);
        delete_btn1 = (ImageButton) findViewById(R.id.delete_btn1);
        delete_btn1.setTag(DELETE_ICON_TAG);
        delete_btn1.setOnClickListener(this);
        delete_btn2.setTag(DELETE_BTN_TAG);
        delete_btn2.setOnClickListener(this);
    }

    public void setDeleteListener(DeleteListener dl) {
        deleteListener = dl;
    }

    @Override
    public void onClick(View v) {
        // A view with no tag maps to -1, which matches no case; the switch unboxes the Integer
        // tag.
        Integer tag = v.getTag() == null ? -1 : (Integer) v.getTag();
        switch (tag) {
            // Reveals the delete button: the strip moves from margin 0 to -offest_right. With
            // offest_left 60 and a 100-pixel button, the snapshot slides 160 pixels left.
            case DELETE_ICON_TAG:
                ic_on = true;
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(-offest_right, 0, 0, 0);

                TranslateAnimation a = new TranslateAnimation(0f, -offest_right, 0f, 0f);
                a.setDuration(anim_time);
                a.setRepeatCount(0);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        item.setLayoutParams(layoutParams);
                        delete_btn1_layout.setVisibility(View.INVISIBLE);
                        name_text.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        im.setImageResource(android.R.color.transparent);
                        delete_btn2.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnim.setDuration(anim_time);
                        alphaAnim.setRepeatCount(0);
                        delete_btn2.setAnimation(alphaAnim);
                        name_text.setVisibility(View.VISIBLE);
                        item.setDrawingCacheEnabled(false);
                        if (deleteListener != null) deleteListener.prepare(delete_btn1);
                    }
                });
                // The cache has to be on before getDrawingCache returns a bitmap to snapshot.
                item.setDrawingCacheEnabled(true);
                im.setImageBitmap(item.getDrawingCache());
                im.setAnimation(a);
                break;
            // Removes the row: the snapshot slides from the revealed position -offest_right to
            // +width, past the right edge, while the real strip stays hidden.
            case DELETE_BTN_TAG:
                TranslateAnimation bb = new TranslateAnimation(-offest_right, width, 0, 0f);
                bb.setDuration(anim_time);
                bb.setRepeatCount(0);
                bb.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        item.setVisibility(View.INVISIBLE);
                        delete_btn2.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        im.setImageResource(android.R.color.transparent);
                        item.setDrawingCacheEnabled(false);
                        // The listener runs before the strip and icon are shown again, so the row
                        // is still blank when it acts.
                        if (deleteListener != null) deleteListener.delete(delete_btn2);
                        item.setVisibility(View.VISIBLE);
                        delete_btn1_layout.setVisibility(View.VISIBLE);
                    }
                });
                delete_btn1_layout.setVisibility(View.INVISIBLE);
                item.setDrawingCacheEnabled(true);
                im.setImageBitmap(item.getDrawingCache());
                im.setAnimation(bb);
                break;
        }
    }

    /**
     * Turning edit mode on slides the snapshot from -offest_left to 0 so the icon comes into view;
     * turning it off moves the strip back to margin -offest_left.
     */
    public void switchEdit(boolean on) {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.on = on;
        Animation am = null;
        if (on) {
            layoutParams.setMargins(0, 0, 0, 0);
            am = new TranslateAnimation(-offest_left, 0, 0, 0);
            am.setDuration(anim_time);
            am.setRepeatCount(0);
            am.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    delete_btn1_layout.setVisibility(View.INVISIBLE);
                    item.setLayoutParams(layoutParams);
                    name_text.setVisibility(View.INVISIBLE);
                    delete_btn2.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im.setImageResource(android.R.color.transparent);
                    delete_btn1_layout.setVisibility(View.VISIBLE);
                    delete_btn1.setVisibility(View.VISIBLE);
                    name_text.setVisibility(View.VISIBLE);
                    item.setDrawingCacheEnabled(false);
                }
            });
            item.setDrawingCacheEnabled(true);
            im.setImageBitmap(item.getDrawingCache());
            im.setAnimation(am);
        } else {
            layoutParams.setMargins(-offest_left, 0, 0, 0);
            name_text.setDrawingCacheEnabled(true);
            item.setDrawingCacheEnabled(true);
            AlphaAnimation aa = null;
            final Animation isa;
            // The start matches the current margin: -offest_right if the delete button is out,
            // else 0. With offest_left 60 and offest_right 160, the slide runs from -160 to -60.
            if (ic_on) {
                isa = new TranslateAnimation(-offest_right, -offest_left, 0, 0);
            } else {
                isa = new TranslateAnimation(0, -offest_left, 0, 0);
            }
            final Bitmap icons = item.getDrawingCache();
            isa.setDuration(anim_time);
            isa.setRepeatCount(0);
            isa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    item.setLayoutParams(layoutParams);
                    delete_btn1_layout.setVisibility(View.INVISIBLE);
                    name_text.setVisibility(View.INVISIBLE);
                    delete_btn2.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im.setImageResource(android.R.color.transparent);
                    delete_btn1_layout.setVisibility(View.VISIBLE);
                    name_text.setVisibility(View.VISIBLE);
                    name_text.setDrawingCacheEnabled(false);
                    item.setDrawingCacheEnabled(false);
                    ic_on = false;
                }
            });
            // Used only when the delete button is out: the button fades over 300 ms, and this
            // listener's end starts the slide, so the fade and the slide run one after the other.
            aa = new AlphaAnimation(1f, 0.0f);
            aa.setDuration(300);
            aa.setRepeatCount(0);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im.setImageBitmap(icons);
                    im.setAnimation(isa);
                }
            });
            if (ic_on) delete_btn2.setAnimation(aa);
            else {
                im.setImageBitmap(icons);
                im.setAnimation(isa);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on both gaining and losing focus and reads the laid-out sizes. Each run re-measures
        // and calls recover, which drops any edit or delete state.
        offest_left = delete_btn1_layout.getRight();
        offest_right = offest_left + delete_btn2.getWidth();
        width = item.getWidth();
        recover();
    }

    /**
     * Sets the edit-mode layout with no animation. On shows the delete button with the strip at
     * -offest_right; off shows the icon with the strip at margin 0.
     */
    public void setIconBtn(boolean on) {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (on) {
            layoutParams.setMargins(-offest_right, 0, 0, 0);
            delete_btn2.setVisibility(View.VISIBLE);
            name_text.setVisibility(View.VISIBLE);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            delete_btn1_layout.setVisibility(View.VISIBLE);
            delete_btn2.setVisibility(View.INVISIBLE);
            name_text.setVisibility(View.VISIBLE);
        }
        item.setLayoutParams(layoutParams);
    }

    /**
     * Normal state without animation: the icon is hidden at -offest_left, the delete button is
     * invisible and edit mode is off.
     */
    public void recover() {
        on = false;
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(-offest_left, 0, 0, 0);
        delete_btn2.setVisibility(View.INVISIBLE);
        item.setLayoutParams(layoutParams);
        ic_on = false;
    }

    /**
     * Collapses the root view to zero height and GONE so the row takes no space. Clearing ic_on
     * makes a later switchEdit(false) start from margin 0.
     */
    public void hide() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        view.setLayoutParams(layoutParams);
        view.setVisibility(GONE);
        ic_on = false;
    }

    /**
     * Restores a stored state with no animation. On calls setIconBtn(ic_on); off calls recover,
     * which clears both flags again.
     */
    public void show(boolean on, boolean ic_on) {
        this.on = on;
        this.ic_on = ic_on;
        if (on) setIconBtn(ic_on);
        else recover();
    }

    public void setText(String str) {
        name_text.setText(str);
    }

    public boolean isOn() {
        return on;
    }

}
