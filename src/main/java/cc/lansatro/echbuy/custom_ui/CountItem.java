package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.Gravity;

/**
 * The UI kit's count badge item whose label (the kit layout's msg_number) is a
 * RoundedEdgesRectangleTextView, so the badge draws its own circle.
 */
public class CountItem extends tw.com.eltafen.common.ui.app.Items.CountItem {

    public CountItem(Context context) {
        super(context);
        setTextGravity(Gravity.CENTER);
    }

    @Override
    public RoundedEdgesRectangleTextView getText() {
        return (RoundedEdgesRectangleTextView) super.getText();
    }
}
