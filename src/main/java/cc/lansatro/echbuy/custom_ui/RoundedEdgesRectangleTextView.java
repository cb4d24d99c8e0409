/*
 * Auto-resizing text view that paints a filled circle behind its text. onDraw takes
 * backgroundHeight as the diameter, draws the circle in color at the top-left corner, then lets
 * the text draw over it. The setters only store values, so changes show at the next draw.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public class RoundedEdgesRectangleTextView extends AutoResizeTextView {
    private int color = 0;
    private int backgroundHeight = 0;

    public RoundedEdgesRectangleTextView(Context context) {
        this(context, null);
    }

    public RoundedEdgesRectangleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedEdgesRectangleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height both use backgroundHeight, so the shape is always a circle. A value of
        // 40 gives centre (20,20) and radius 20; integer division turns 41 into radius 20 as well.
        int width = backgroundHeight;
        int height = backgroundHeight;
        int rx = height / 2;
        int ry = height / 2;
        Log.d("onDraw", "width : " + width);
        Log.d("onDraw", "height : " + height);

        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(rx, ry, height / 2, paint);
        super.onDraw(canvas);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }
}
