/*
 * Draws a filled triangle pointing down, with its base along the top edge of a view sized to the
 * triangle. Size and colour come from the constructor or the setters, which also set FrameLayout
 * layout params of the same size. The invalidate override skips redraws until width, height and
 * colour are all non-zero.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class Triangle extends View {
    private int triangleWidth = 0;
    private int triangleHeight = 0;
    private int triangleColor = 0;

    public Triangle(Context context) {
        super(context);
    }

    public Triangle(Context context, int x, int y, int color) {
        super(context);
        triangleWidth = x;
        triangleHeight = y;
        triangleColor = color;
        setLayoutParams(new FrameLayout.LayoutParams(x, y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int stat_x = 0;
        final int stat_y = 0;
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(triangleColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        int right = stat_x + triangleWidth;
        int bottom = stat_y + triangleHeight;
        Point origin_point = new Point(stat_x,stat_y);
        Point right_point = new Point(right,stat_y);
        // For a 20 by 10 triangle the vertices are (0,0), (20,0) and (10,10).
        Point tip_point = new Point(right/2,bottom);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // A new Path starts at (0,0), so the first lineTo draws the top edge from origin_point.
        path.lineTo(right_point.x,right_point.y);
        path.lineTo(tip_point.x,tip_point.y);
        path.lineTo(origin_point.x,origin_point.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    public int getTriangleWidth() {
        return triangleWidth;
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    public void setTriangleSize(int x, int y) {
        triangleWidth = x;
        triangleHeight = y;
        setLayoutParams(new FrameLayout.LayoutParams(x, y));
        invalidate();
    }

    public int getTriangleColor() {
        return triangleColor;
    }

    public void setTriangleColor(int triangleColor) {
        this.triangleColor = triangleColor;
        invalidate();
    }

    @Override
    public void invalidate() {
        // A colour of 0 counts as unset here, like a zero size; the one-argument constructor
        // leaves all three at 0.
        if(triangleWidth == 0 || triangleHeight == 0 || triangleColor == 0) return;
        super.invalidate();
    }
}
