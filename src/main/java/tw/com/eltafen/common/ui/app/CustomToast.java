package tw.com.eltafen.common.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with its own view: a rounded dark box with white text, placed where gravity and the
 * offsets say (a plain text toast ignores its gravity on newer Android versions).
 */
public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration, int gravity,
            int xOffset, int yOffset) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xDD333333);
        background.setCornerRadius(8 * density);

        TextView view = new TextView(context);
        view.setBackgroundDrawable(background);
        view.setTextColor(Color.WHITE);
        view.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density),
                (int) (10 * density));
        view.setText(text);

        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        return toast;
    }
}
