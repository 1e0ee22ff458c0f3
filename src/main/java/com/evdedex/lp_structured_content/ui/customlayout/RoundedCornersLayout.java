package com.evdedex.lp_structured_content.ui.customlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clips its content to rounded corners (each corner's radius, where that corner is rounded) and
 * draws a border of the width and colour given over it.
 */
public class RoundedCornersLayout extends FrameLayout {

    private final float[] radii = new float[4];
    private final boolean[] rounded = new boolean[4];
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    public RoundedCornersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    /**
     * Radii (px) of the top left, top right, bottom right and bottom left corners.
     */
    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        invalidate();
    }

    /**
     * Which corners are rounded, in the same order.
     */
    public void setCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        rounded[0] = topLeft;
        rounded[1] = topRight;
        rounded[2] = bottomRight;
        rounded[3] = bottomLeft;
        invalidate();
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        border.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float half = border.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        float[] corners = new float[8];
        for (int i = 0; i < 4; i++) {
            corners[2 * i] = corners[2 * i + 1] = rounded[i] ? radii[i] : 0f;
        }
        path.reset();
        path.addRoundRect(bounds, corners, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
        if (border.getStrokeWidth() > 0) {
            canvas.drawPath(path, border);
        }
    }
}
