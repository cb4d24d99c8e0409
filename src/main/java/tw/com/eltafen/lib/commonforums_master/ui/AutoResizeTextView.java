package tw.com.eltafen.lib.commonforums_master.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view (its width, a fixed height and its line
 * limit), never below the minimum text size. The size set in XML or by setTextSize is the largest.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is a style attribute, a style resource (SlideMenuView passes one) or 0 for the
     * theme's text view style.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, styleAttr(context, defStyle), styleAttr(context, defStyle) == 0 ? defStyle : 0);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    private static int styleAttr(Context context, int defStyle) {
        if (defStyle == 0) {
            return android.R.attr.textViewStyle;
        }
        return "style".equals(context.getResources().getResourceTypeName(defStyle)) ? 0 : defStyle;
    }

    /**
     * @param minTextSize in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A view of fixed size is not laid out again for new text, so ask for it.
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            resizeText();
        }
    }

    private void resizeText() {
        needsResize = false;
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A height that follows the text is no limit.
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = Integer.MAX_VALUE;
        }
        float size = maxTextSize;
        if (width > 0 && height > 0 && getText().length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize && !fits(paint, size, width, height)) {
                size = Math.max(minTextSize, size - 1);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
