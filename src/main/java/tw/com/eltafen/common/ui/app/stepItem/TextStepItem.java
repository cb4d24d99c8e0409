/*
 * A StepItem whose indicator is a centred TextView showing the given name.
 */
package tw.com.eltafen.common.ui.app.stepItem;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字單位
 * 
 */
public class TextStepItem extends StepItem {
    /**
     * Field initializers run after super(context) returns, so textView already exists when the
     * constructor body passes it to setIndicator.
     */
    private TextView textView = new TextView(getContext());

    public TextStepItem(String name,Context context) {
        super(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(name);
        setIndicator(textView);
    }

}
