package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

/**
 * A title with its value: vertical by default (title above the value), or title left and value
 * right after setOrientation(HORIZONTAL). The value is the given View, or a default sub TextView
 * holding the given text.
 */
public class Block extends LinearLayout {
    private final TextView title;
    private final View subView;

    public Block(Context context, String title, String value) {
        this(context, title, createSubTextView(context, value));
    }

    public Block(Context context, String title, View sub) {
        super(context);
        setOrientation(VERTICAL);
        this.title = new TextView(context);
        this.title.setText(title);
        this.title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        int padding = (int) getResources().getDimension(R.dimen.list_padding);
        this.title.setPadding(0, 0, padding, 0);
        this.subView = sub;
        // A value given with its own layout params keeps them; otherwise it takes the width left.
        if (sub.getLayoutParams() == null)
            sub.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1));
        addView(this.title);
        addView(sub);
    }

    private static TextView createSubTextView(Context context, String value) {
        TextView textView = getDefaultSubTextView(context);
        textView.setText(value);
        return textView;
    }

    public static TextView getDefaultSubTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setSingleLine(false);
        return textView;
    }

    public TextView getTitle() {
        return title;
    }

    public View getSubView() {
        return subView;
    }
}
